/*
 * Implements the announcement endpoints over the RestTemplate held by the base class. Each method
 * fills a query map, turns it into a URI with buildUrl, and lets RestTemplate map the JSON
 * response into Announcements, an announcement item, User or BoolResult. In most methods, optional
 * filters are added only when set: zero ints and null strings are left out, and limits above 50
 * are dropped. Attendance is changed by a POST to join and a DELETE to leave, both on the same
 * attenders path.
 */
package com.redmadrobot.geometria.api.impl;

import android.util.Log;

import com.redmadrobot.geometria.api.Announcements;
import com.redmadrobot.geometria.api.AnnouncementsOperations;
import com.redmadrobot.geometria.api.BoolResult;
import com.redmadrobot.geometria.api.User;

import java.net.URI;
import java.util.Random;

import net.torlenix.geometriaru2.AnnouncementRequest;

import org.springframework.http.HttpMethod;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpMessageConverterExtractor;
import org.springframework.web.client.RestTemplate;

/** This class implements AnnouncementsOperations interface. */
public class AnnouncementTemplate extends AbstractTemplate implements AnnouncementsOperations {
    private static final String tag = "AnnouncementTemplate";

    public AnnouncementTemplate(RestTemplate restTemplate) {
        super(restTemplate);
    }

    /**
     * Only the city id is sent, so no paging or filter parameters reach the server.
     */
    @Override
    public Announcements getAnnouncementForCity(int cityId) {
        LinkedMultiValueMap<String, String> args = new LinkedMultiValueMap<String, String>();
        args.set("cityId", String.valueOf(cityId));
        Announcements details = restTemplate.getForObject(
                buildUrl("announcements", args),
                Announcements.class);
        return details;
    }

    /**
     * One generator per template instance, reused across calls to getAnnouncementForId.
     */
    Random mRnd = new Random();
    @Override
    public Announcements.AnnouncementItem getAnnouncementForId(int id) {
        LinkedMultiValueMap<String, String> args = new LinkedMultiValueMap<String, String>();
        // random parameter keeps the response from being served from a cache
        args.set("rand", String.valueOf(mRnd.nextInt()));
        URI uri = buildUrl("announcements/" + id, args);
        Log.d("AnnouncementTempalte", "Performing request " + uri.toString());
        Announcements details = restTemplate.getForObject(uri, Announcements.class);
        return details.getData().getItem();
    }

    /**
     * Reads the city, the friends, recommended and popular flags, the search text, the sort and
     * the date from the request object; each flag is sent only when non-zero, as its numeric
     * value.
     */
    public Announcements getAnnouncements(AnnouncementRequest request, int limit, int offset) {
        LinkedMultiValueMap<String, String> args = new LinkedMultiValueMap<String, String>();
        
        args.set("cityId", String.valueOf(request.getCityID()));
        if (request.getFriendsOnly() != 0)
            args.set("onlyFromAttendingFriends", String.valueOf(request.getFriendsOnly()));
        if (request.getRecommendedOnly() != 0)
            args.set("onlyRecommended", String.valueOf(request.getRecommendedOnly()));
        if (request.getPopularOnly() != 0)
            args.set("onlyPopular", String.valueOf(request.getPopularOnly()));
        if (request.getSearch() != null)
            args.set("search", request.getSearch());  
        if (request.getSort() != null)
            args.set("sort", request.getSort());
        if (request.getDate() != null)
            args.set("since", request.getDate());
        if (request.getDate() != null)
            args.set("until", request.getDate());
        // The limit is sent when it is non-zero and at most 50, so 20 is sent while 0 and 100 are
        // omitted.
        if (limit != 0 && limit <= 50 )
            args.set("limit", String.valueOf(limit));
        if (offset != 0)
            args.set("offset", String.valueOf(offset));
        
        Announcements details = restTemplate.getForObject(
                buildUrl("announcements", args),
                Announcements.class);
        
        return details;
    }

    /**
     * Takes each filter as a plain argument; null strings and zero ints are left out, and the
     * limit follows the same cap as above.
     */
    public Announcements getAnnouncements(int cityId, int onlyFriends, String search, String sort, String since, String until, int limit, int offset) {
        LinkedMultiValueMap<String, String> args = new LinkedMultiValueMap<String, String>();
        args.set("cityId", String.valueOf(cityId));
        if (onlyFriends != 0)
            args.set("onlyFromAttendingFriends", String.valueOf(onlyFriends));
        if (search != null)
            args.set("search", search);  
        if (sort != null)
            args.set("sort", sort);
        if (since != null)
            args.set("since", since);
        if (until != null)
            args.set("until", until);    
        if (limit != 0 && limit <= 50 )
            args.set("limit", String.valueOf(limit));
        if (offset != 0)
            args.set("offset", String.valueOf(offset));
        
        Announcements details = restTemplate.getForObject(
                buildUrl("announcements", args),
                Announcements.class);
        
        return details;
    }

    /**
     * Returns the server's boolean result for joining (goingTo true) or leaving (goingTo false)
     * the announcement.
     */
    @Override
    public boolean isGoindToGoToAnnouncement(int announcementId,
            boolean goingTo) {
        
        MultiValueMap<String, String> args = new LinkedMultiValueMap<String, String>();
        // There are no query parameters, so the shared empty map from the base class is used.
        URI uri = buildUrl("announcements/"+announcementId+"/attenders");
        Log.d(tag, "request "+uri.toString());
        BoolResult data;
        // Joining POSTs an empty form map to the attenders path.
        if (goingTo)
            data = restTemplate.postForObject(
                    uri, args, BoolResult.class);
        else {
            Log.d(tag, "Sending DELETE request");
            // RestTemplate.delete returns nothing, so execute is used with a message-converter
            // extractor to read the body of the DELETE response into a BoolResult.
            HttpMessageConverterExtractor<BoolResult> rse =
                    new HttpMessageConverterExtractor<BoolResult>(
                        BoolResult.class, restTemplate.getMessageConverters());
            data = restTemplate.execute(uri, HttpMethod.DELETE, null, rse);
        }
        
        return data.isData();
    }

    /**
     * Attenders are mapped into a User response; onlyFriends is always sent, as 1 or 0, while
     * sort, limit and offset follow the optional rules.
     */
    @Override
    public User getAnnouncementAttenders(int announcementId,
            boolean onlyFriends, String sortQuery, int limit, int offset) {
        
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.set("onlyFriends", String.valueOf(onlyFriends ? 1 : 0));
        if (sortQuery != null)
            params.set("sort", sortQuery);
        if (limit != 0 && limit <= 50 )
            params.set("limit", String.valueOf(limit));
        if (offset != 0)
            params.set("offset", String.valueOf(offset));
        
        URI uri = buildUrl("announcements/"+announcementId+"/attenders", params);
        Log.d("AnnouncementTempalte", "Performing request "+uri.toString());
        
        User details = restTemplate.getForObject(
                uri,
                User.class);
        return details;
    }
    
    /**
     * Unlike the other queries, every parameter is sent as given, including a limit of 0 or above
     * 50; coordinates go through String.valueOf, so 55.75 is sent as 55.75.
     */
    public Announcements getNearestAnnouncements(double lat, double lng, int cityId, int distance, int limit, int offset) {
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.set("cityId", String.valueOf(cityId));
        params.set("latitude", String.valueOf(lat));
        params.set("longitude", String.valueOf(lng));
        params.set("distance", String.valueOf(distance));
        params.set("limit", String.valueOf(limit));
        params.set("offset", String.valueOf(offset));
    
        URI uri = buildUrl("announcements/nearest", params);
        Log.d("AnnouncementTempalte", "Performing request "+uri.toString());
        
        Announcements details = restTemplate.getForObject(
                uri,
                Announcements.class);
        return details;
    }
}
