/*
 * Fetches and posts comments for a photo report, a picture or an announcement, each named by an
 * int id under its own parameter. Each GET puts the id and a fixed "_fields" value into a query
 * map, turns it into a URI with the inherited buildUrl, and maps the JSON reply onto Comments.
 * Each POST sends the id and text as a map body to the bare "comments" URL and unwraps the created
 * item. All calls share the RestTemplate given to the constructor, so its error handler and
 * converters govern failures and JSON.
 */
package com.redmadrobot.geometria.api.impl;

import android.util.Log;

import com.redmadrobot.geometria.api.Comments;
import com.redmadrobot.geometria.api.CommentsOperations;

import java.net.URI;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class CommentsTemplate extends AbstractTemplate implements
        CommentsOperations {

    public CommentsTemplate(RestTemplate restTemplate) {
        super(restTemplate);
    }

    @Override
    public Comments getCommentsForReportId(int photoReportId) {
        // set replaces any earlier value for the key, so each key is sent once; the id goes as
        // decimal text, e.g. 42 becomes "42".
        MultiValueMap<String, String> commentsParams = new LinkedMultiValueMap<String, String>();
        commentsParams.set("photoReportId", String.valueOf(photoReportId));
        commentsParams.set("_fields", "*,user(*,avatar)");

        return restTemplate.getForObject(buildUrl("comments", commentsParams), Comments.class);
    }

    @Override
    public Comments getCommentsForPhotoPictureId(int pictureId) {
        MultiValueMap<String, String> commentsParams = new LinkedMultiValueMap<String, String>();
        commentsParams.set("pictureId", String.valueOf(pictureId));
        commentsParams.set("_fields", "*,user(*,avatar)");

        return restTemplate.getForObject(buildUrl("comments", commentsParams), Comments.class);
    }

    @Override
    public Comments getCommentsForPhotoAnnouncementId(int announcementId) {
        MultiValueMap<String, String> commentsParams = new LinkedMultiValueMap<String, String>();
        commentsParams.set("announcementId", String.valueOf(announcementId));
        commentsParams.set("_fields", "*,user(*,avatar)");
        // Unlike the other two GETs, the URI is kept in a local so it can be logged at debug level
        // before the request.
        URI uri = buildUrl("comments", commentsParams);
        Log.d("Comments", "request" + uri.toString());
        return restTemplate.getForObject(uri, Comments.class);
    }

    @Override
    public Comments.CommentItem postCommentsForReportId(int photoReportId, String text) {
        MultiValueMap<String, String> commentsParams = new LinkedMultiValueMap<String, String>();
        commentsParams.set("photoReportId", String.valueOf(photoReportId));
        commentsParams.set("text", text);

        // postForObject writes the map as the request body with no query parameters, so the id
        // travels together with the text.
        Comments response = restTemplate.postForObject(buildUrl("comments"), commentsParams,
                Comments.class);
        // Returns only the created item from the reply's data wrapper, not the whole Comments
        // object.
        return response.getData().getItem();
    }

    @Override
    public Comments.CommentItem postCommentsForPhotoPictureId(int pictureId, String text) {
        MultiValueMap<String, String> commentsParams = new LinkedMultiValueMap<String, String>();
        commentsParams.set("pictureId", String.valueOf(pictureId));
        commentsParams.set("text", text);

        Comments response = restTemplate.postForObject(buildUrl("comments"), commentsParams,
                Comments.class);
        // Same unwrapping as postCommentsForReportId.
        return response.getData().getItem();
    }

    @Override
    public Comments.CommentItem postCommentsForPhotoAnnouncementId(int announcementId, String text) {
        MultiValueMap<String, String> commentsParams = new LinkedMultiValueMap<String, String>();
        commentsParams.set("announcementId", String.valueOf(announcementId));
        commentsParams.set("text", text);

        Comments response = restTemplate.postForObject(buildUrl("comments"), commentsParams,
                Comments.class);
        // Same unwrapping as postCommentsForReportId.
        return response.getData().getItem();
    }

}
