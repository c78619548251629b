/*
 * Narrows the paged fetch to return Comments and adds setData, which turns a message into one
 * comment item.
 */
package com.redmadrobot.geometria.obtainers;

import com.redmadrobot.geometria.api.Comments;
import com.redmadrobot.geometria.api.Geometria;

import org.springframework.social.connect.Connection;

public interface ObtainDataComments extends ObtainData {
    Comments getData(Connection<Geometria> connection, int limit, int offset);
    Comments.CommentItem setData(String message);
}
