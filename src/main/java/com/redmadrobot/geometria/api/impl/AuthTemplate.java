/*
 * Obtains OAuth2 access grants from the token endpoint, either with a login and password or with a
 * refresh token. The binding's rest template gets an error handler and an HTTP-client request
 * factory with a 10-second read timeout. The constructor adds a buffering wrapper, and the JSON
 * converter's mapper carries the app's Jackson module. Both grant methods post a form to AUTH_URL,
 * read the reply as a map and copy its token fields into an AccessGrant, logging only whether the
 * tokens arrived.
 */
package com.redmadrobot.geometria.api.impl;

import android.util.Log;

import com.redmadrobot.geometria.api.impl.json.GeometriaModule;

import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.social.oauth2.AbstractOAuth2ApiBinding;
import org.springframework.social.oauth2.AccessGrant;
import org.springframework.social.support.ClientHttpRequestFactorySelector;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class AuthTemplate extends AbstractOAuth2ApiBinding {

    // auth; the system property geometria.auth.url replaces it when set
    protected static final String AUTH_URL = System.getProperty("geometria.auth.url", "https://oauth2.eventsite.example/token");

    /**
     * Runs after the parent constructor and wraps whatever request factory the rest template holds
     * at that point.
     */
    public AuthTemplate() {
        // save default non-buffering factory from parent constructor
        final ClientHttpRequestFactory parentFactory = getRestTemplate().getRequestFactory();
        // replace factory with buffering wrapper to enable multiple reads of the request stream
        super.setRequestFactory(ClientHttpRequestFactorySelector.bufferRequests(parentFactory));
    }
    
    /**
     * Installs the error handler and a factory built on the HttpUtils client with a read timeout
     * of 10000 ms, that is 10 seconds, before the parent's own configuration runs.
     */
    @Override
    protected void configureRestTemplate(RestTemplate restTemplate) {
        restTemplate.setErrorHandler(new GeometriaErrorHandler());
        HttpComponentsClientHttpRequestFactory associationRequestFactory = new
            HttpComponentsClientHttpRequestFactory(HttpUtils.getNewHttpClient());
        associationRequestFactory.setReadTimeout(10000);
        getRestTemplate().setRequestFactory(associationRequestFactory);
        super.configureRestTemplate(restTemplate);
    }

  /**
   * Replaces the converter's mapper with a fresh ObjectMapper that has GeometriaModule registered,
   * so responses are mapped with that module in place.
   */
  @Override
  protected MappingJacksonHttpMessageConverter getJsonMessageConverter() {
      MappingJacksonHttpMessageConverter converter = super.getJsonMessageConverter();
      ObjectMapper objectMapper = new ObjectMapper();
      objectMapper.registerModule(new GeometriaModule());
      converter.setObjectMapper(objectMapper);
      return converter;
  }


    /**
     * Password grant: sends grant_type=password with the client credentials, login and password as
     * form fields, then builds the grant from access_token, scope, refresh_token and expires_in in
     * the reply.
     */
    @SuppressWarnings("unchecked")
    public AccessGrant postForAccessGrant(String clientId, String clientSecret, String login, String passwd) {
        MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.set("grant_type", "password");
        params.set("client_id", clientId);
        params.set("client_secret", clientSecret);
        params.set("username", login);
        params.set("password", passwd);
        Map<String, Object> data = getRestTemplate().postForObject(AUTH_URL, params, Map.class);

        // Token values are cast to String, so a non-string JSON value in any of these fields
        // raises ClassCastException.
        String accessToken = (String) data.get("access_token");
        Log.d("AuthTemplate", "accessToken from server " + (accessToken != null ? "received" : "null"));
        String scope = (String) data.get("scope");
        Log.d("AuthTemplate", "scope from server "+scope);
        String refreshToken = (String) data.get("refresh_token");
        Log.d("AuthTemplate", "refreshToken from server " + (refreshToken != null ? "received" : "null"));
        Integer expiresIn = expiresIn(data);

        Log.d("AuthTemplate", "expiresIn from server "+expiresIn);
        return new AccessGrant(accessToken, scope, refreshToken, expiresIn);
    }
    
    @SuppressWarnings("unchecked")
    public AccessGrant refreshForAccessGrant(String clientId, String clientSecret, String oldRefreshToken) {
        MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
        params.set("grant_type", "refresh_token");
        params.set("client_id", clientId);
        params.set("client_secret", clientSecret);
        params.set("refresh_token", oldRefreshToken);
        Map<String, Object> data = getRestTemplate().postForObject(AUTH_URL, params, Map.class);

        String accessToken = (String) data.get("access_token");
        Log.d("AuthTemplate", "accessToken from server " + (accessToken != null ? "received" : "null"));
        String scope = (String) data.get("scope");
        Log.d("AuthTemplate", "scope from server "+scope);
        String refreshToken = (String) data.get("refresh_token");
        Log.d("AuthTemplate", "refreshToken from server " + (refreshToken != null ? "received" : "null"));
        Integer expiresIn = expiresIn(data);
        Log.d("AuthTemplate", "expiresIn from server "+expiresIn);
        // the server may omit a new refresh token; keep using the old one then
        if (refreshToken == null)
            refreshToken = oldRefreshToken;
        return new AccessGrant(accessToken, scope, refreshToken, expiresIn);
    }

    /**
     * Both grants read the token lifetime here. String.valueOf turns a missing expires_in into the
     * text "null", which gives null; a value of 3600 becomes "3600" and then 3600.
     */
    private static Integer expiresIn(Map<String, Object> data) {
        String expIn = String.valueOf(data.get("expires_in"));
        Integer expiresIn = null;
        if (expIn != null && expIn.length() != 0 && !expIn.equalsIgnoreCase("null"))
          expiresIn = Integer.valueOf(expIn);
        return expiresIn;
    }
}
