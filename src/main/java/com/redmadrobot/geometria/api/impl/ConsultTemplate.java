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
     * Uses a fixed absolute URL instead of buildUrl, unlike the other templates.
     */
    @Override
    public Consult consult() {
        Consult response;
        response = restTemplate.getForObject(
                URIBuilder.fromUri("http://labs.example/check.php").build(),
                Consult.class);
        return response;
    }

}
