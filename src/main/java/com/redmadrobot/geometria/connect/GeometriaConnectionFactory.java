/*
 * OAuth2 connection factory for provider id "geometria", built from a new service provider holding
 * the client credentials and a new adapter.
 */
package com.redmadrobot.geometria.connect;

import com.redmadrobot.geometria.api.Geometria;

import org.springframework.social.connect.support.OAuth2ConnectionFactory;

public class GeometriaConnectionFactory extends OAuth2ConnectionFactory<Geometria> {

    public GeometriaConnectionFactory(String clientId, String clientSecret) {
        super("geometria", new GeometriaServiceProvider(clientId, clientSecret), new GeometriaAdapter());
    }

}
