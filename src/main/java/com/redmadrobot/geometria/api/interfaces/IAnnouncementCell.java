/*
 * Read-only view of an announcement list cell: id, title, a cover with a show flag, attendance
 * counts, distance, votes, date and place.
 */
package com.redmadrobot.geometria.api.interfaces;

import com.redmadrobot.geometria.api.Image;
import com.redmadrobot.geometria.api.Place;

import java.util.Date;

public interface IAnnouncementCell {

    int getId();

    String getTitle();

    Image getCover();

    boolean showCover();

    int getAttendersCount();

    int getFriendAttendersCount();

    int getDistance();

    int getVotes();

    Date getDate();

    Place.PlaceData getPlace();
}
