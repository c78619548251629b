/*
 * Declares reconnect checks and the exchange of a refresh token for a new access grant.
 */
package com.redmadrobot.geometria.api;

import org.springframework.social.oauth2.AccessGrant;

public interface RefreshOperations {
    boolean testOrRefreshPreviousConnection();
    AccessGrant refreshAccessGrantFromServer(String refToken);
}
