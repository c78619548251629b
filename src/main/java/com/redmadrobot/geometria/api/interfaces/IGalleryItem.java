/*
 * Gallery entry with image and thumbnail URLs, title, counts and a settable current vote.
 */
package com.redmadrobot.geometria.api.interfaces;

public interface IGalleryItem {

    int getId();

    String getUrl();

    String getThumbnailUrl();

    String getTitle();

    int getCommentsCount();

    int getVotesCount();

    int getCurrentVote();
    void setCurrentVote(int vote);
}
