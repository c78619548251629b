/*
 * Model for gallery pictures. Picture wraps PictureData, which holds one PictureItem or an array
 * of them with a total count. PictureItem carries counters and an Image set, and implements the
 * gallery interface. Its URL comes from the original rendition, its thumbnail from the thumbnail
 * rendition and its title from the enclosing photo report. Each is null when a link in that chain
 * is missing. The current user's vote is the only field with a setter.
 */
package com.redmadrobot.geometria.api;

import com.redmadrobot.geometria.api.interfaces.IGalleryItem;

import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

public class Picture {
	private PictureData data;

	public PictureData getData() {
		return data;
	}

	@Override
	public String toString() {
		return "{Picture :[data:" + data + "]}";
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class PictureItem implements IGalleryItem {

		private int id;
		private Image images;
		private int votes;
		private int marksCount;
		private int viewsCount;
		private int commentsCount;
		private int currentUserVote;
		/**
		 * The report the picture belongs to, as its data wrapper; getTitle reads the title from
		 * its item.
		 */
		private Reports.ReportData photoReport;

		@Override
		public int getId() {
			return id;
		}

		public Image getImages() {
			return images;
		}

		public int getVotes() {
			return votes;
		}

		public int getMarksCount() {
			return marksCount;
		}

		public int getViewsCount() {
			return viewsCount;
		}

		public int getCommentsCount() {
			return commentsCount;
		}

		public Reports.ReportData getPhotoReport() {
			return photoReport;
		}

		public int getCurrentUserVote() {
			return currentUserVote;
		}

		@Override
		public String toString() {
			return "{PictureItem :[id:" + id + ", images:" + images + ", votes:" + votes + ", marksCount:" + marksCount
					+ ", viewsCount:" + viewsCount + ", commentsCount:" + commentsCount + ", photoReport:"
					+ photoReport + "]}";
		}

		@Override
		public String getUrl() {
			
			return images!=null && images.getOriginal()!=null ? images.getOriginal().getUrl() : null;
		}

		@Override
		public String getTitle() {
			return photoReport!=null && photoReport.getItem()!=null ? photoReport.getItem().getTitle() : null;
			
		}

		@Override
		public String getThumbnailUrl() {
			return images!=null && images.getThumbnail()!=null ? images.getThumbnail().getUrl() : null;
		}

		/**
		 * Gallery-interface name for the parsed votes total.
		 */
		@Override
		public int getVotesCount() {
			return votes;
		}

		@Override
		public int getCurrentVote() {
			return currentUserVote;
		}

		/**
		 * Changes only currentUserVote; the votes total keeps its parsed value.
		 */
		@Override
		public void setCurrentVote(int val) {
			this.currentUserVote = val;
			
		}
	}

	public static class PictureData {
		private PictureItem item;
		private PictureItem[] items;
		private int totalCount;

		public PictureItem getItem() {
			return item;
		}

		public PictureItem[] getItems() {
			return items;
		}

		public int getTotalCount() {
			return totalCount;
		}

		@Override
		public String toString() {
			return "{PictureData :[item:" + item + ", items:" + Arrays.toString(items) + ", totalCount:" + totalCount
					+ "]}";
		}
	}

}
