/*
 * Contract for announcement calls: city listings, filtered and nearby searches, a single
 * announcement by id, its attenders and setting the current user's attendance, returning the
 * models from Announcements and User.
 */
package com.redmadrobot.geometria.api;

import net.torlenix.geometriaru2.AnnouncementRequest;

public interface AnnouncementsOperations {
	Announcements getAnnouncementForCity(int cityID);
	User getAnnouncementAttenders(int announcementId, boolean onlyFriends, String sortQuery, int limit, int offset);

	boolean isGoindToGoToAnnouncement(int announcementId, boolean goingTo);

	Announcements.AnnouncementItem getAnnouncementForId(int id);

	Announcements getAnnouncements(int cityId, int onlyFriends, String search, String sort, String since,
			String until, int limit, int offset);

	Announcements getNearestAnnouncements(double latitude, double longitude, int cityId, int distance, int limit, int offset);

	Announcements getAnnouncements(AnnouncementRequest request, int limit, int offset);
}
