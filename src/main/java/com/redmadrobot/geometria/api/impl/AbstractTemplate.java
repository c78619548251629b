/*
 * Base for the API templates: it holds the shared RestTemplate and builds request URIs. Each URI
 * is the endpoint path appended to the base address, with query parameters attached, and every
 * built URI is logged.
 */
package com.redmadrobot.geometria.api.impl;

import android.util.Log;

import java.net.URI;

import org.springframework.social.support.URIBuilder;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class AbstractTemplate {
  protected final RestTemplate restTemplate;
  /**
   * Endpoint paths are appended to this base, which already ends with a slash, so they must not
   * start with one. The system property geometria.api.url replaces it when set.
   */
  protected static final String API_URL_BASE = System.getProperty("geometria.api.url", "https://api.eventsite.example/v1/");
  /**
   * Shared empty map for requests without parameters; it is only read here, so callers must not
   * add to it.
   */
  protected static final LinkedMultiValueMap<String, String> EMPTY_PARAMETERS = new LinkedMultiValueMap<String, String>();

  public AbstractTemplate(RestTemplate restTemplate) {
    this.restTemplate = restTemplate;
  }
  
  protected URI buildUrl(String apiUrl) {
    return buildUrl(apiUrl, EMPTY_PARAMETERS);
  }

  /**
   * Wraps one name and value in a new map; the URI is logged twice, once by the overload this
   * calls and once here.
   */
  protected URI buildUrl(String apiUrl, String parameterName, String parameterValue) {
    MultiValueMap<String, String> parameters = new LinkedMultiValueMap<String, String>();
    parameters.set(parameterName, parameterValue);
    URI uri = buildUrl(apiUrl, parameters);
    Log.d("REQUEST", uri.toString());
    return uri;
  }
  
  /**
   * For example, the endpoint cities with onlyGeo=1 becomes the base address followed by
   * cities?onlyGeo=1.
   */
  protected URI buildUrl(String apiUrl, MultiValueMap<String, String> parameters) {
    URI uri = URIBuilder.fromUri(API_URL_BASE + apiUrl).queryParams(parameters).build();
    Log.d("REQUEST", uri.toString());
    return uri;
  }
}
