/*
 * Model for photo marks. A MarkItem tags a rectangle (x, y, width, height) on a picture with a
 * marked user and an author, plus an accepted flag. As a list cell, MarkItem takes its id, title,
 * subtitle and image from the marked user. Each getter catches any exception along that chain and
 * falls back to 0, an empty string or null. MarkData holds one mark or an array with a total
 * count.
 */
package com.redmadrobot.geometria.api;

import com.redmadrobot.geometria.api.interfaces.ISimpleCell;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

public class Mark {
	private MarkData data;

	public MarkData getData() {
		return data;
	}

	@Override
	public String toString() {
		return "{Mark :[data:" + data + "]}";
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class MarkItem implements ISimpleCell {

		private String id;
		private User.UserObj user;
		private User.UserObj author;
		
		/**
		 * The mark's own id is a string. It is kept apart from getId, which returns the marked
		 * user's numeric id.
		 */
		public String getIdStr() {
			return id;
		}

		public User.UserObj getUser() {
			return user;
		}
		
		public User.UserObj getAuthor() {
			return author;
		}

		public boolean isAccepted() {
			return isAccepted;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		/**
		 * The explicit key "isAccepted" stops Jackson from expecting the getter-derived name
		 * "accepted".
		 */
		@JsonProperty("isAccepted")
		private boolean isAccepted;
		private int x;
		private int y;
		private int width;
		private int height;

		@Override
		public int getId() {
			int res = 0;
			try {
				res = user.getItem().getId();
			} catch (Exception e) {
			}
			return res;
		}

		@Override
		public String getTitle() {
			String res = "";
			try {
				res = user.getItem().getLogin();
			} catch (Exception e) {
			}
			return res;
		}

		/**
		 * String.valueOf prints a null first name as "null", and append does the same for a null
		 * last name. Example: first name "Ann" with no last name gives "Ann null". A missing user
		 * gives "".
		 */
		@Override
		public String getSubtitle() {
			String res = "";
			try {
				res = new StringBuilder(String.valueOf(user.getItem().getFirstName())).append(" ")
						.append(user.getItem().getLastName()).toString();
			} catch (Exception e) {
			}
			return res;
		}

		@Override
		public String getImageUrl() {
			String res = null;
			try {
				res = user.getItem().getAvatar().getThumbnail().getUrl();
			} catch (Exception e) {
			}
			return res;
		}

		@Override
		public String toString() {
			return "{MarkItem :[id:" + id + ", user:" + user + ", x:" + x + ", y:" + y + ", width:" + width + ", heigth:"
					+ height + "]}";
		}

		/**
		 * Lets a caller attach a user after parsing; every cell getter reads from this field.
		 */
		public void setUser(User.UserObj _user) {
			user = _user;
			
		}
	}

	public static class MarkData {

		private MarkItem item;
		private MarkItem[] items;
		private int totalCount;

		public MarkItem getItem() {
			return item;
		}

		public MarkItem[] getItems() {
			return items;
		}
		
		public int getTotalCount() {
			return totalCount;
		}
		@Override
		public String toString() {
			return "{MarkData :[item:" + item + "]}";
		}
	}

}
