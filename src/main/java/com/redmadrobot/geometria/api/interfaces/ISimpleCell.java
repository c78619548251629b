/*
 * Minimal list cell: id, title, image URL and subtitle.
 */
package com.redmadrobot.geometria.api.interfaces;

public interface ISimpleCell {

    int getId();

    String getTitle();

    String getImageUrl();

    String getSubtitle();

}
