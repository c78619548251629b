/*
 * Fetches pictures from the REST API by picture id, by user or by photo report, and reads each
 * response into Picture. The single-picture call unwraps the item from the response's data, while
 * the two list calls return the whole paged response.
 */
package com.redmadrobot.geometria.api.impl;

import com.redmadrobot.geometria.api.Picture;
import com.redmadrobot.geometria.api.PictureOperations;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class PictureTemplate extends AbstractTemplate implements PictureOperations {

    public PictureTemplate(RestTemplate restTemplate) {
        super(restTemplate);
    }

    @Override
    public Picture.PictureItem getPictureById(int pictureId) {
        Picture result = restTemplate.getForObject(buildUrl("pictures/" + pictureId), Picture.class);
        return result.getData().getItem();
    }

    @Override
    public Picture getPictureByUserId(int userId, int offset, int limit) {
        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        // Unlike the report queries, offset and limit are sent unconditionally, so 0 goes as a
        // literal value and no cap of 50 is applied here.
        requestParams.set("userId", String.valueOf(userId));
        requestParams.set("offset", String.valueOf(offset));
        requestParams.set("limit", String.valueOf(limit));
        Picture result = restTemplate.getForObject(buildUrl("pictures", requestParams), Picture.class);
        return result;
    }

    @Override
    public Picture getPictureByReportId(int photoReportId, int offset, int limit) {
        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        // Same paging as getPictureByUserId, filtered by photo report instead of user.
        requestParams.set("photoReportId", String.valueOf(photoReportId));
        requestParams.set("offset", String.valueOf(offset));
        requestParams.set("limit", String.valueOf(limit));
        Picture result = restTemplate.getForObject(buildUrl("pictures", requestParams), Picture.class);
        return result;
    }

}
