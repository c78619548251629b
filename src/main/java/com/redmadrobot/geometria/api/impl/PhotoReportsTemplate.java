/*
 * Reads photo reports from the REST API: a filtered, paged list, a single report and the attenders
 * of a report. The list query carries only the filters that were given. The list and the single
 * report are both read into the Reports type, and the single item is unwrapped from its data
 * envelope.
 */
package com.redmadrobot.geometria.api.impl;

import android.util.Log;

import com.redmadrobot.geometria.api.PhotoReportsOperations;
import com.redmadrobot.geometria.api.Reports;
import com.redmadrobot.geometria.api.User;

import java.net.URI;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class PhotoReportsTemplate extends AbstractTemplate implements PhotoReportsOperations {

    public PhotoReportsTemplate(RestTemplate restTemplate) {
        super(restTemplate);
    }

    @Override
    public Reports getReports(int cityId, String search, String sort, String since, String until, int recommended, int popular, int limit,
                              int offset) {
        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        // cityId is always sent; every other filter is added only when it is non-null or non-zero,
        // so passing null or 0 leaves that filter out of the query.
        requestParams.set("cityId", String.valueOf(cityId));
        if (popular != 0) {
            requestParams.set("onlyPopular", String.valueOf(popular));
        }
        if (recommended != 0) {
            requestParams.set("onlyRecommented", String.valueOf(recommended));
        }
        if (search != null) {
            requestParams.set("search", search);
        }
        if (sort != null) {
            requestParams.set("sort", sort);
        }
        if (since != null) {
            requestParams.set("since", since);
        }
        if (until != null) {
            requestParams.set("until", until);
        }
        // A limit of 0 or above 50 is dropped: 20 is sent, while 80 sends no limit at all.
        if (limit != 0 && limit <= 50) {
            requestParams.set("limit", String.valueOf(limit));
        }
        if (offset != 0) {
            requestParams.set("offset", String.valueOf(offset));
        }
        // Always asks for all fields plus randomPictures, after the filters.
        requestParams.set("_fields", "*,randomPictures");

        URI request = buildUrl("photo-reports", requestParams);
        Log.d("PhotoReportsTemplate", "request: " + request.toString());
        Reports result = restTemplate.getForObject(request, Reports.class);
        return result;
    }

    @Override
    public Reports.ReportItem getReportForId(int id) {
        // One report comes back in the same Reports type as the list, so the item is taken from
        // getData().getItem().
        Reports result = restTemplate.getForObject(buildUrl("photo-reports/" + id), Reports.class);
        return result.getData().getItem();
    }

    @Override
    public User getReportAttenders(int id) {
        URI request = buildUrl("photo-reports/" + id + "/attenders");
        User result = restTemplate.getForObject(request, User.class);
        return result;
    }
}
