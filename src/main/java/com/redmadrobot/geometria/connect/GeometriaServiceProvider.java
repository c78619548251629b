/*
 * OAuth2 service provider. The template handles the authorize and access-token exchanges with the
 * client credentials, and getApi wraps each access token in a new GeometriaTemplate client.
 */
package com.redmadrobot.geometria.connect;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.impl.GeometriaTemplate;

import org.springframework.social.oauth2.AbstractOAuth2ServiceProvider;
import org.springframework.social.oauth2.OAuth2Template;

public class GeometriaServiceProvider extends AbstractOAuth2ServiceProvider<Geometria> {

    public GeometriaServiceProvider(String clientId, String clientSecret) {
        // The first URL fills the authorize-endpoint slot and the second the access-token slot.
        super(new OAuth2Template(
                clientId, clientSecret,
                "https://api.sandbox.example/oauth/authorize",
                "https://api.sandbox.example/oauth/blank.html"));

    }

    @Override
    public Geometria getApi(String accessToken) {
        return new GeometriaTemplate(accessToken);
    }
}
