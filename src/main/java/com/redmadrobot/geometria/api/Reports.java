/*
 * Models a reports response read from JSON by Jackson: a top-level data wrapper that carries
 * either one report item or an array of items with a total count. Each report item holds
 * announcement details, nested place, cover, picture and promo-group objects, and counters. It
 * adapts them to the list-cell interfaces by flattening nested values into single strings or
 * arrays for display. The subtitle and image accessors return null when a nested object is
 * missing.
 */
package com.redmadrobot.geometria.api;

import com.redmadrobot.geometria.api.interfaces.IAnnouncementCell;
import com.redmadrobot.geometria.api.interfaces.IArrayObject;
import com.redmadrobot.geometria.api.interfaces.IDataObject;
import com.redmadrobot.geometria.api.interfaces.ISimpleCell;

import java.util.Arrays;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/** Class stores list of announcements reports. */
public class Reports implements IDataObject {
    private ReportData data;

    public ReportData getData() {
        return data;
    }
    
    public String toString() {
        return "{Report "
          +":"
          +"[data:"+data+"]"
        +"}";
    }

    /**
     * Holds either one report in item or an array in items together with totalCount; fields absent
     * from the JSON keep their defaults, null or 0.
     */
    public static class ReportData implements IArrayObject {
        private ReportItem item;
        private ReportItem[] items;
        private int totalCount;

        public ReportItem[] getItems() {
            return items;
        }
        public int getTotalCount() {
            return totalCount;
        }
        public ReportItem getItem() {
            return item;
        }
        
        public String toString() {
            return "{ReportData "
                    +":"
                    +"[items:"+Arrays.toString(items)+", totalCount:"+totalCount+", item:"+item+"]"
                +"}";
        }
    }

    /**
     * Unknown JSON properties are ignored, so extra fields from the server do not fail the mapping
     * of a report.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ReportItem implements IAnnouncementCell, ISimpleCell {
        private int id;
        private int announcementId;
        private Date date;
        private String title;
        private Image cover;
        private Place.PlaceData place;
        private Picture.PictureData randomPictures;
        /**
         * The annotation pins the JSON name; under Jackson's bean rules the getter isRecommended()
         * alone would map the property as recommended.
         */
        @JsonProperty("isRecommended")
        private boolean isRecommended;
        private PromoGroup.PromoGroupData promoGroup;
        private int votes;
        private boolean voteOnlyLike;
        private int currentUserVote;
        private int attendersCount;
        private int picturesCount;
        private int viewsCount;
        private int commentsCount;
        private String url;

        public int getId() {
            return id;
        }
        public int getAnnouncementId() {
            return announcementId;
        }
        public Date getDate() {
            return date;
        }
        public String getTitle() {
            return title;
        }
        public Picture.PictureData getRandomPictures() {
            return randomPictures;
        }
        public Image getCover() {
          return cover;
        }
        public Place.PlaceData getPlace() {
            return place;
        }
        public PromoGroup.PromoGroupData getPromoGroup() {
            return promoGroup;
        }
        public boolean isRecommended() {
            return isRecommended;
        }
        public int getVotes() {
            return votes;
        }
        public boolean isVoteOnlyLike() {
            return voteOnlyLike;
        }
        public int getPicturesCount() {
            return picturesCount;
        }
        public int getViewsCount() {
            return viewsCount;
        }
        public int getCommentsCount() {
            return commentsCount;
        }
        /**
         * Builds one thumbnail URL per random picture, in the same order; for example, two picture
         * items give a two-element array of their thumbnail URLs. A missing picture wrapper or
         * item array yields an empty array, not null.
         */
        public String[] getThumbnails() {
            String[] result;
            if ((randomPictures == null) || (randomPictures.getItems() == null))
                result = new String[] {};
            else {
                result = new String[randomPictures.getItems().length];
                Picture.PictureItem[] items = randomPictures.getItems();
                for (int i = 0; i < items.length; ++i)
                    result[i] = items[i].getImages().getThumbnail().getUrl();
            }
            return result;
        }
        public String getUrl() {
            return url;
        }
        public int getCurrentUserVote() {
            return currentUserVote;
        }
        
        public String toString() {
            return "{ReportItem "
                    +":"
                    +"[id:"+id+", announcementId:"+announcementId+", date:"+date+", title:"+title+", cover:"+cover+", place:"+place+", randomPictures:"+randomPictures+", promoGroup:"+promoGroup+", isRecommended:"+isRecommended+", votes:"+votes+", voteOnlyLike:"+voteOnlyLike+", attendersCount:"+attendersCount+", picturesCount:"+picturesCount+", viewsCount:"+viewsCount+", commentsCount:"+commentsCount+", url:"+url+"]"
                +"}";
        }
        @Override
        public int getAttendersCount() {
            return attendersCount;
        }
        /**
         * Report items have no friend attendance field, so the cell always shows 0.
         */
        @Override
        public int getFriendAttendersCount() {
            return 0;
        }
        /**
         * Uses the place title as the subtitle; if place or its item is absent, the
         * NullPointerException is swallowed and null is returned.
         */
        @Override
        public String getSubtitle() {
            String res = null;
            try {
                res = place.getItem().getTitle();
            } catch (NullPointerException e) {
                ;
            }
            return res;
        }
        /**
         * Returns the cover's thumbnail URL, or null when the cover or its thumbnail is missing,
         * through the same swallowed NullPointerException.
         */
        @Override
        public String getImageUrl() {
            String res = null;
            try {
                res = cover.getThumbnail().getUrl();
            } catch (NullPointerException e) {
                ;
            }
            return res;
        }
        /**
         * Only recommended reports ask the cell to show a cover.
         */
        @Override
        public boolean showCover() {
            return isRecommended;
        }
        /**
         * Reports have no distance, so the cell interface gets a constant 0.
         */
        @Override
        public int getDistance() {
            return 0;
        }
    }
}
