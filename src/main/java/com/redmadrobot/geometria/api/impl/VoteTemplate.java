/*
 * Sends votes to the single votes endpoint for four kinds of target: photo reports, pictures,
 * announcements and comments. Each method posts two form fields, the vote as 1 or 0 and the
 * target's id under a key naming its kind. It returns the BoolResult the server sends back.
 */
package com.redmadrobot.geometria.api.impl;

import com.redmadrobot.geometria.api.BoolResult;
import com.redmadrobot.geometria.api.VotesOperations;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class VoteTemplate extends AbstractTemplate implements VotesOperations {

    public VoteTemplate(RestTemplate restTemplate) {
        super(restTemplate);
    }

    @Override
    public BoolResult voteForReportId(int photoReportId, boolean vote) {
        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        // true is sent as "1" and false as "0", never as the words true or false.
        requestParams.set("vote", String.valueOf(vote ? 1 : 0));
        // Only this key's name separates a report vote from a picture, announcement or comment
        // vote, since all four use the same path.
        requestParams.set("photoReportId", String.valueOf(photoReportId));
        BoolResult result = restTemplate.postForObject(buildUrl("votes"), requestParams, BoolResult.class);
        return result;
    }

    @Override
    public BoolResult voteForPictureId(int pictureId, boolean vote) {
        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        requestParams.set("vote", String.valueOf(vote ? 1 : 0));
        // Same request shape, keyed by pictureId.
        requestParams.set("pictureId", String.valueOf(pictureId));
        BoolResult result = restTemplate.postForObject(buildUrl("votes"), requestParams, BoolResult.class);
        return result;
    }

    @Override
    public BoolResult voteForAnnouncementId(int announcementId, boolean vote) {
        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        requestParams.set("vote", String.valueOf(vote ? 1 : 0));
        // Same request shape, keyed by announcementId.
        requestParams.set("announcementId", String.valueOf(announcementId));
        BoolResult result = restTemplate.postForObject(buildUrl("votes"), requestParams, BoolResult.class);
        return result;
    }

    @Override
    public BoolResult voteForCommentId(int commentId, boolean vote) {
        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        requestParams.set("vote", String.valueOf(vote ? 1 : 0));
        // Same request shape, keyed by commentId.
        requestParams.set("commentId", String.valueOf(commentId));

        BoolResult result = restTemplate.postForObject(buildUrl("votes"), requestParams, BoolResult.class);
        return result;
    }

}
