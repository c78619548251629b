/*
 * Covers the user-related REST calls: the current profile, creating a profile, reading a user,
 * their friends, announcements and photo reports, and asking for a password reset. Reads use
 * getForObject and writes use postForObject, with form fields built in a LinkedMultiValueMap and a
 * URL from buildUrl. The paged variants add a filter only when it is given, by the same rules as
 * the photo report list.
 */
package com.redmadrobot.geometria.api.impl;

import com.redmadrobot.geometria.api.Announcements;
import com.redmadrobot.geometria.api.ForgotResponse;
import com.redmadrobot.geometria.api.Reports;
import com.redmadrobot.geometria.api.User;
import com.redmadrobot.geometria.api.UsersOperations;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class UsersTemplate extends AbstractTemplate implements UsersOperations {

    public UsersTemplate(RestTemplate restTemplate, boolean authorized) {
        super(restTemplate);
    }

    @Override
    public User getUserProfile() {
        User user = restTemplate.getForObject(buildUrl("users/current"), User.class);
        return user;
    }

    @Override
    public User setUserProfile(final String login, final String password, final String approvePassword,
                               final String email, final int sex, final int cityId) {
        // All six values are posted as form fields; the String arguments are set as given, and sex
        // and cityId go as decimal text.
        MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        requestParams.set("login", login);
        requestParams.set("password", password);
        requestParams.set("approvePassword", approvePassword);
        requestParams.set("email", email);
        requestParams.set("sex", String.valueOf(sex));
        requestParams.set("cityId", String.valueOf(cityId));
        User user = restTemplate.postForObject(buildUrl("users"), requestParams, User.class);
        return user;
    }

    @Override
    public User getUserById(int id) {
        User user = restTemplate.getForObject(buildUrl("users/" + id), User.class);
        return user;
    }

    @Override
    public Announcements getUserAnnouncements(int userId) {
        // Unfiltered form: no query parameters at all.
        Announcements result = restTemplate.getForObject(buildUrl("users/" + userId + "/announcements"), Announcements.class);
        return result;
    }

    @Override
    public Announcements getUserAnnouncements(int userId, String sort, String since, String until, int limit, int offset) {
        // Unlike the photo report list, no cityId or _fields is added, so with every filter null
        // or 0 the map handed to buildUrl is empty.
        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        if (sort != null) {
            requestParams.set("sort", sort);
        }
        if (since != null) {
            requestParams.set("since", since);
        }
        if (until != null) {
            requestParams.set("until", until);
        }
        // 0 or any limit above 50 is left out: 50 is sent, 51 is not.
        if (limit != 0 && limit <= 50) {
            requestParams.set("limit", String.valueOf(limit));
        }
        if (offset != 0) {
            requestParams.set("offset", String.valueOf(offset));
        }
        Announcements result = restTemplate.getForObject(buildUrl("users/" + userId + "/announcements", requestParams),
                Announcements.class);
        return result;
    }

    @Override
    public Reports getUserReports(int userId) {
        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        // The unfiltered reports call still asks for randomPictures along with all fields,
        // matching the filtered one.
        requestParams.set("_fields", "*,randomPictures");
        Reports result = restTemplate.getForObject(buildUrl("users/" + userId + "/photo-reports", requestParams), Reports.class);
        return result;
    }

    @Override
    public Reports getUserReports(int userId, String sort, String since, String until, int limit, int offset) {
        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        if (sort != null) {
            requestParams.set("sort", sort);
        }
        if (since != null) {
            requestParams.set("since", since);
        }
        if (until != null) {
            requestParams.set("until", until);
        }
        if (limit != 0 && limit <= 50) {
            requestParams.set("limit", String.valueOf(limit));
        }
        if (offset != 0) {
            requestParams.set("offset", String.valueOf(offset));
        }
        // Set after the filters, so _fields comes last in the insertion-ordered map.
        requestParams.set("_fields", "*,randomPictures");

        Reports result = restTemplate.getForObject(buildUrl("users/" + userId + "/photo-reports", requestParams), Reports.class);
        return result;
    }

    @Override
    public boolean changePasswordRequest(String loginOrEmail) {

        final MultiValueMap<String, String> requestParams = new LinkedMultiValueMap<String, String>();
        // The single argument is sent under the key email, whether it holds a login or an email.
        requestParams.set("email", loginOrEmail);
        ForgotResponse result = restTemplate.postForObject(buildUrl("users/forgot-password"), requestParams, ForgotResponse.class);
        // The result is the data field of ForgotResponse, not the HTTP status.
        return result.getData();
    }

    @Override
    public User getUserFriends(int id) {
        // The friends list is read into the same User type as a single profile.
        User user = restTemplate.getForObject(buildUrl("users/" + id + "/friends"), User.class);
        return user;
    }

}
