/*
 * Model for comment list responses. Comments wraps CommentData, which carries one CommentItem or
 * an array of them with a total count. Each CommentItem holds id, text, author and a createdAt
 * that Jackson parses into a Date, so the JSON value must be in a form Jackson's date handling
 * accepts. CommentsOperations returns either this wrapper or a single CommentItem.
 */
package com.redmadrobot.geometria.api;

import java.util.Arrays;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

public class Comments{
    private CommentData data;

    public CommentData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "{Comment :[data:" + data + "]}";
    }

    /**
     * Unknown keys are skipped, so extra server fields do not make parsing fail; absent ones stay
     * null or 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CommentItem {

        private int id;
        private String text;
        private User.UserObj user;
        private Date createdAt;

        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public User.UserObj getUser() {
            return user;
        }

        public Date getCreatedAt() {
            return createdAt;
        }

        @Override
        public String toString() {
            return "{CommentItem :[id:" + id + ", text:" + text + ", user:" + user + ", createdAt:" + createdAt + "]}";
        }

    }

    public static class CommentData {

        private CommentItem item;
        private CommentItem[] items;
        private int totalCount;

        public CommentItem getItem() {
            return item;
        }

        public CommentItem[] getItems() {
            return items;
        }

        public int getTotalCount() {
            return totalCount;
        }

        @Override
        public String toString() {
            return "{CommentData :[item:" + item + ", items:" + Arrays.toString(items) + ", totalCount:" + totalCount
                    + "]}";
        }

    }

}
