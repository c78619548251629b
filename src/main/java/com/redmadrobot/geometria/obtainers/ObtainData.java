/*
 * Fetch contract for paged data: a connection plus limit and offset yield an untyped result.
 */
package com.redmadrobot.geometria.obtainers;

import com.redmadrobot.geometria.api.Geometria;

import org.springframework.social.connect.Connection;

public interface ObtainData {
    Object getData(Connection<Geometria> connection, int limit, int offset);
}
