/*
 * Contract for reading and posting comments on three kinds of target: announcement photos,
 * pictures and reports. Reads return a Comments page, and posts return a single CommentItem.
 */
package com.redmadrobot.geometria.api;

public interface CommentsOperations {
	Comments getCommentsForPhotoAnnouncementId(int announcementId);

	Comments getCommentsForPhotoPictureId(int photoId);

	Comments getCommentsForReportId(int reportId);

	Comments.CommentItem postCommentsForPhotoPictureId(int pictureId, String text);

	Comments.CommentItem postCommentsForPhotoAnnouncementId(int announcementId, String text);

	Comments.CommentItem postCommentsForReportId(int reportId, String text);
}
