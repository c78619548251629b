/*
 * Builds one Geometria API client on a single RestTemplate and hands out operation objects that
 * all share it. The Spring Social base class creates that RestTemplate during construction,
 * calling configureRestTemplate and getJsonMessageConverter, so the error handler, the
 * HttpComponents request factory and the GeometriaModule mapper are in place before init runs.
 * init then wraps the factory in a buffering one and creates each operations object once. With an
 * access token the base class adds it to every request; the no-argument constructor gives an
 * unauthorized client.
 */
package com.redmadrobot.geometria.api.impl;

import com.redmadrobot.geometria.api.AnnouncementsOperations;
import com.redmadrobot.geometria.api.CityOperations;
import com.redmadrobot.geometria.api.CommentsOperations;
import com.redmadrobot.geometria.api.ConsultOperations;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.MarksOperations;
import com.redmadrobot.geometria.api.PhotoReportsOperations;
import com.redmadrobot.geometria.api.PictureOperations;
import com.redmadrobot.geometria.api.UsersOperations;
import com.redmadrobot.geometria.api.VotesOperations;
import com.redmadrobot.geometria.api.impl.json.GeometriaModule;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.social.oauth2.AbstractOAuth2ApiBinding;
import org.springframework.social.support.ClientHttpRequestFactorySelector;
import org.springframework.web.client.RestTemplate;

public class GeometriaTemplate extends AbstractOAuth2ApiBinding implements Geometria {

    private UsersOperations usersOperations;
    private AnnouncementsOperations announcementsOperations;
    private PhotoReportsOperations photoReportsOperations;
    private CityOperations cityOperations;
    private PictureOperations pictureOperations;
    private VotesOperations votesOperations;
    private CommentsOperations commentsOperations;
    private MarksOperations marksOperations;
    private ConsultOperations consultOperations;

    public GeometriaTemplate(String accessToken) {
        super(accessToken);
        init();
    }

    public GeometriaTemplate() {
        init();
    }

    private void init() {
        // Buffer requests so response bodies can be read more than once
        ClientHttpRequestFactory requestFactory = getRestTemplate().getRequestFactory();
        // Buffering matters because GeometriaErrorHandler.hasError reads the body of every
        // success-status response, and the JSON converter must then read that body again.
        super.setRequestFactory(ClientHttpRequestFactorySelector
                .bufferRequests(requestFactory));

        // Only the users operations get the authorization flag, which is false for a client made
        // with the no-argument constructor.
        usersOperations = new UsersTemplate(getRestTemplate(), isAuthorized());
        announcementsOperations = new AnnouncementTemplate(getRestTemplate());
        photoReportsOperations = new PhotoReportsTemplate(getRestTemplate());
        cityOperations = new CityTemplate(getRestTemplate());
        pictureOperations = new PictureTemplate(getRestTemplate());
        votesOperations = new VoteTemplate(getRestTemplate());
        commentsOperations = new CommentsTemplate(getRestTemplate());
        marksOperations = new MarksTemplate(getRestTemplate());
        // Every template receives the same RestTemplate instance, so any token, the error handler,
        // buffering and the mapper apply to all their requests.
        consultOperations = new ConsultTemplate(getRestTemplate());
    }

    @Override
    protected MappingJacksonHttpMessageConverter getJsonMessageConverter() {
        MappingJacksonHttpMessageConverter converter = super.getJsonMessageConverter();
        // A fresh ObjectMapper with GeometriaModule registered replaces the converter's mapper, so
        // the module's registrations apply to every JSON body the converter handles.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.registerModule(new GeometriaModule());
        converter.setObjectMapper(objectMapper);
        return converter;
    }

    @Override
    protected void configureRestTemplate(RestTemplate restTemplate) {
        // Responses with an error status, or a success status whose JSON body holds an "error"
        // object, go to GeometriaErrorHandler, which may throw NotAuthorizedException,
        // ForbiddenException or RegisterException, among others.
        restTemplate.setErrorHandler(new GeometriaErrorHandler());
        restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory(HttpUtils
                .getNewHttpClient()));

        super.configureRestTemplate(restTemplate);
    }

    /**
     * Each getter returns the instance created in init, so repeated calls give the same object.
     */
    @Override
    public UsersOperations usersOperations() {
        return usersOperations;
    }

    @Override
    public AnnouncementsOperations announcementsOperations() {
        return announcementsOperations;
    }

    @Override
    public PhotoReportsOperations photoReportsOperations() {
        return photoReportsOperations;
    }

    @Override
    public CityOperations cityOperations() {
        return cityOperations;
    }

    @Override
    public PictureOperations pictureOperations() {
        return pictureOperations;
    }

    @Override
    public VotesOperations votesOperations() {
        return votesOperations;
    }

    @Override
    public CommentsOperations commentsOperations() {
        return commentsOperations;
    }

    @Override
    public MarksOperations marksOperations() {
        return marksOperations;
    }

    @Override
    public ConsultOperations consultOperations(){
        return consultOperations;
    }
}
