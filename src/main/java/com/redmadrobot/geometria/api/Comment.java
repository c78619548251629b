/*
 * Model for a single-comment response. Comment wraps CommentData, which holds one CommentItem with
 * id, text, author and creation time. Unlike Comments.CommentItem, createdAt here is kept as the
 * raw string from the JSON and is not parsed into a Date.
 */
package com.redmadrobot.geometria.api;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

public class Comment {
	private CommentData data;

	public CommentData getData() {
		return data;
	}

	@Override
	public String toString() {
		return "{Comment :[data:" + data + "]}";
	}

	/**
	 * Unknown JSON keys are ignored during parsing.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class CommentItem {

		private int id;
		private String text;
		private User.UserObj user;
		private String createdAt;

		public int getId() {
			return id;
		}

		public String getText() {
			return text;
		}

		public User.UserObj getUser() {
			return user;
		}

		public String getCreatedAt() {
			return createdAt;
		}

		@Override
		public String toString() {
			return "{CommentItem :[id:" + id + ", text:" + text + ", user:" + user + ", createdAt:" + createdAt + "]}";
		}

	}

	public static class CommentData {

		private CommentItem item;

		public CommentItem getItem() {
			return item;
		}

		@Override
		public String toString() {
			return "{CommentData :[item:" + item + "]}";
		}
	}

}
