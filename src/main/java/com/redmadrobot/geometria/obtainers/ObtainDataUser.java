/*
 * Narrows the paged fetch so it returns a User instead of Object.
 */
package com.redmadrobot.geometria.obtainers;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.User;

import org.springframework.social.connect.Connection;

public interface ObtainDataUser extends ObtainData {
    User getData(Connection<Geometria> connection, int limit, int offset);
}
