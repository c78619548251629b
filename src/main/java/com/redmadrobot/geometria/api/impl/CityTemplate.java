/*
 * Implements the city endpoints: paged search, lookup by id, plain title search and nearest city
 * by coordinates. Each method builds a URI with buildUrl and maps the JSON reply to City.
 */
package com.redmadrobot.geometria.api.impl;

import android.util.Log;

import com.redmadrobot.geometria.api.City;
import com.redmadrobot.geometria.api.CityOperations;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

public class CityTemplate extends AbstractTemplate implements CityOperations {

    public CityTemplate(RestTemplate restTemplate) {
        super(restTemplate);
    }

    /**
     * Convenience form with no search text, so the search parameter is left out.
     */
    public City getCities(boolean onlyGeo, int limit, int offset) {
        return getCities(null, onlyGeo, limit, offset);
    }

    @Override
    public City getCities(String search, boolean onlyGeo, int limit, int offset) {
      MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
      // onlyGeo is always sent, as 1 or 0; limit, offset and search follow the same optional rules
      // as the announcement queries.
      params.set("onlyGeo", String.valueOf(onlyGeo ? 1 : 0));
      if (limit != 0 && limit <= 50 )
          params.set("limit", String.valueOf(limit));
      if (offset != 0)
          params.set("offset", String.valueOf(offset));
      if (search != null)
          params.set("search", search);
      City result = null;
      // A 4xx client error is logged with its response body and turns into a null result; other
      // failures still propagate.
      try {
          result = restTemplate.getForObject(buildUrl("cities", params),City.class);
      } catch (HttpClientErrorException e) {
          String msg = e.getResponseBodyAsString();
          Log.w("City", msg);
      }
      return result;
    }
    
    @Override
    public City.CityItem getCityById(int id) {
        // Requests cities/{id} and unwraps the single item from the data wrapper.
        City cityReq = restTemplate.getForObject( buildUrl("cities/"+id), City.class);
        return cityReq.getData().getItem();
    }

    @Override
    public City searchCities(String title) {
        // Only the search text is sent, without onlyGeo or paging.
        MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.set("search", title);
        City result = restTemplate.getForObject(buildUrl("cities", params), City.class);
        return result;
    }

    @Override
    public City getCityByCoords(double lat, double lon, boolean onlyGeo) {
        MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.set("onlyGeo", String.valueOf(onlyGeo ? 1 : 0));
        params.set("latitude", String.valueOf(lat));
        params.set("longitude", String.valueOf(lon));
        City result = restTemplate.getForObject(buildUrl("cities/nearest", params), City.class);
        return result;
    }
}
