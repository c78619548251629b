/*
 * Wraps the marks endpoint of the REST API: adding a mark posts its picture, user and rectangle as
 * form fields, listing reads the marks of one picture, and removal deletes by id. Each call goes
 * through the shared restTemplate and a URL from buildUrl.
 */
package com.redmadrobot.geometria.api.impl;

import com.redmadrobot.geometria.api.Mark;
import com.redmadrobot.geometria.api.MarksOperations;

import java.net.URI;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class MarksTemplate extends AbstractTemplate implements MarksOperations {

    public MarksTemplate(RestTemplate restTemplate) {
        super(restTemplate);
    }

    @Override
    public Mark addMark(int pictureId, int userId, int x, int y, int width,
                        int height) {
        // set replaces any earlier value, so each key holds exactly one string, and the ints go as
        // their decimal text.
        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        requestParams.set("pictureId", String.valueOf(pictureId));
        requestParams.set("userId", String.valueOf(userId));
        requestParams.set("x", String.valueOf(x));
        requestParams.set("y", String.valueOf(y));
        requestParams.set("width", String.valueOf(width));
        requestParams.set("height", String.valueOf(height));

        Mark result = restTemplate.postForObject(buildUrl("marks"), requestParams, Mark.class);
        return result;
    }

    @Override
    public Mark getMarks(int pictureId) {
        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        requestParams.set("pictureId", String.valueOf(pictureId));

        Mark result = restTemplate.getForObject(buildUrl("marks", requestParams), Mark.class);
        return result;
    }

    @Override
    public Void removeMark(String id) {
        // The id goes into the path as given, not into the query; nothing is read back, so the
        // Void result can only be null.
        final URI request = buildUrl("marks/" + id);
        restTemplate.delete(request);
        return null;
    }

}
