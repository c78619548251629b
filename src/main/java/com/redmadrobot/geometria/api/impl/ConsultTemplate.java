package com.redmadrobot.geometria.api.impl;

import com.redmadrobot.geometria.api.Consult;
import com.redmadrobot.geometria.api.ConsultOperations;

import org.springframework.social.support.URIBuilder;
import org.springframework.web.client.RestTemplate;

public class ConsultTemplate extends AbstractTemplate implements
        ConsultOperations {

    public ConsultTemplate(RestTemplate restTemplate) {
        super(restTemplate);
    }

    /**
     * Uses an absolute URL instead of buildUrl, unlike the other templates. The system property
     * geometria.consult.url replaces it when set.
     */
    @Override
    public Consult consult() {
        return restTemplate.getForObject(
                URIBuilder.fromUri(System.getProperty("geometria.consult.url", "http://labs.example/check.php")).build(),
                Consult.class);
    }

}
