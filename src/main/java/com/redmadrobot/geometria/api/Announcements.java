/*
 * Jackson-bound model for announcement responses. Announcements wraps an AnnouncementData, which
 * carries either a single AnnouncementItem or an array of items with a total count. Each
 * AnnouncementItem holds the parsed event fields, and a few values (notified flag, user link,
 * thumbnail URL) also have setters. It derives its list-cell subtitle and image from its nested
 * place and cover, returning null when a link in that chain is missing.
 */
package com.redmadrobot.geometria.api;

import com.redmadrobot.geometria.api.interfaces.IAnnouncementCell;
import com.redmadrobot.geometria.api.interfaces.IArrayObject;
import com.redmadrobot.geometria.api.interfaces.IDataObject;
import com.redmadrobot.geometria.api.interfaces.ISimpleCell;

import java.util.Arrays;
import java.util.Date;

import net.torlenix.geometriaru2.database.RefSQL_Index;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Top-level response object; data stays null when the JSON has no data key, since Jackson leaves
 * absent fields untouched.
 */
public class Announcements implements IDataObject{

	private AnnouncementData data;
	
	@Override
	public AnnouncementData getData() {
		return data;
	}

	@Override
	public String toString() {
		return "{Announcement :[data:" + data + "]}";
	}

	/**
	 * Unknown JSON keys are skipped, so extra server fields do not make parsing fail.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class AnnouncementItem implements IAnnouncementCell, ISimpleCell  {
		
		@RefSQL_Index
		private int id;
		private Date date;
		private String title;
		private String description;
		private Image cover;
		private Place.PlaceData place;
		private PromoGroup.PromoGroupData promoGroup;
		/**
		 * The explicit key keeps the JSON name "isRecommended" bound to this field; without it
		 * Jackson derives the property name "recommended" from the isRecommended() getter, and the
		 * key would not match.
		 */
		@JsonProperty("isRecommended")
		private boolean isRecommended;

		@Override
		public int getId() {
			return id;
		}
		public Date getDate() {
			return date;
		}
		public String getTitle() {
			return title;
		}
		public String getDescription() {
			return description;
		}
		public Image getCover() {
			return cover;
		}
		public Place.PlaceData getPlace() {
			return place;
		}
		public void setPlace(Place.PlaceData place) {
			this.place = place;
		}
		private boolean isNotified;
		
		public boolean isNotified() {
			return isNotified;
		}
		public void setNotified(boolean isNotified) {
			this.isNotified = isNotified;
		}
		public PromoGroup.PromoGroupData getPromoGroup() {
			return promoGroup;
		}
		public boolean isRecommended() {
			return isRecommended;
		}
		/**
		 * Same reason as isRecommended: binds the literal key "isCurrentUserAttending" instead of
		 * the getter-derived "currentUserAttending".
		 */
		@JsonProperty("isCurrentUserAttending")
		private boolean isCurrentUserAttending;
		public boolean isCurrentUserAttending() {
			return isCurrentUserAttending;
		}
		private int votes;
		private int attendersCount;
		private int attendingFriendsCount;
		private int viewsCount;
		private int commentsCount;
		private int currentUserVote;
		public int getVotes() {
			return votes;
		}
		
		public int getAttendersCount() {
			return attendersCount;
		}
		
		public int getAttendingFriendsCount() {
			return attendingFriendsCount;
		}
		
		public int getViewsCount() {
			return viewsCount;
		}
		
		public int getCommentsCount() {
			return commentsCount;
		}
		
		public int getCurrentUserVote() {
			return currentUserVote;
		}
		private String url;
		
		public String getUrl() {
			return url;
		}
		/**
		 * Returns the same value as getAttendingFriendsCount, under the name the cell interface
		 * requires.
		 */
		@Override
		public int getFriendAttendersCount() {
			return attendingFriendsCount;
		}
		
		@Override
		public int getDistance() {
			return distance;
		}
		/**
		 * Read only through getDistance; it defaults to 0 when the JSON omits it.
		 */
		private int distance;
		
		
		@Override
		public String toString() {
			return "{AnnouncementItem :[id:" + id + ", date:" + date + ", title:" + title + ", description:"
					+ description + ", cover:" + cover + ", place:" + place + ", promoGroup:"+promoGroup+ ", isRecommended:"+isRecommended+
					", isCurrentUserAttending:"+isCurrentUserAttending+", votes:"+votes+", attendersCount:"+attendersCount+
					", attendingFriendsCount:"+attendingFriendsCount+", viewsCount:"+viewsCount+", commentsCount:"+commentsCount+
					", url:"+url+"]}";
		}
		
		/**
		 * Title of the nested place, or null when place or its item is absent. It serves as the
		 * cell's second line of text.
		 */
		public String getSubtitle() {
			return place!=null && place.getItem()!=null ? place.getItem().getTitle() : null;
		}
		
		/**
		 * Thumbnail URL taken from the cover, or null when the cover or its thumbnail is missing;
		 * this is separate from the thumbnailUrl field and its own accessors.
		 */
		public String getImageUrl() {
			return cover!=null && cover.getThumbnail()!=null ? cover.getThumbnail().getUrl() : null;
		}
		private int userLink;
		private String thumbnailUrl;

		public int getUserLink() {
			return this.userLink;
		}

		public void setUserLink(int userLink) {
			this.userLink = userLink;
		}

		/**
		 * The cover is shown only for recommended announcements, so this mirrors isRecommended
		 * exactly.
		 */
		@Override
		public boolean showCover() {
			return isRecommended;
		}

		public String getThumbnailUrl() {
			return thumbnailUrl;
		}

		public void setThumbnailUrl(String thumbnailUrl) {
			this.thumbnailUrl = thumbnailUrl;
		}
	}

	/**
	 * A response normally fills either item or items; any absent key leaves that field null and
	 * totalCount at 0.
	 */
	public static class AnnouncementData implements IArrayObject {
		
		private AnnouncementItem item;
		private AnnouncementItem[] items;
		private int totalCount;
		@Override
		public AnnouncementItem[] getItems() {
			return items;
		}
		@Override
		public int getTotalCount() {
			return totalCount;
		}
		public AnnouncementItem getItem() {
			return item;
		}
		
		@Override
		public String toString() {
			return "{AnnouncementData :[item:" + item + ", items:" + Arrays.toString(items) + ", totalCount:" + totalCount
					+ "]}";
		}
		
	}
}
