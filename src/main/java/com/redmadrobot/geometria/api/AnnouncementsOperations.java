package com.redmadrobot.geometria.api;

import net.torlenix.geometriaru2.AnnouncementRequest;

public interface AnnouncementsOperations {
	Announcements getAnnouncementForCity(int cityID);
	User getAnnouncementAttenders(int announcementID, boolean onlyFriends, String sort, int offset, int limit);

	boolean isGoindToGoToAnnouncement(int announcementID, boolean goint);

	/**
	 * Returns a single item instead of the Announcements wrapper.
	 */
	Announcements.AnnouncementItem getAnnouncementForId(int id);

	/**
	 * Filters are passed one by one here. The overload below takes them as an AnnouncementRequest,
	 * with offset and limit kept apart.
	 */
	Announcements getAnnouncements(int cityId, int categoryId, String dateFrom, String dateTo, String sort,
			String filter, int offset, int limit);

	Announcements getNearestAnnouncements(double latitude, double longitude, int cityId, int offset, int limit, int categoryId);

	Announcements getAnnouncements(AnnouncementRequest request, int offset, int limit);
}
