/*
 * Flattens announcements and reports into one list-ready shape. Each constructor copies id, title,
 * place, votes, cover URL and date from its source and records the source kind in type. The
 * setters allow any field to be adjusted afterwards.
 */
package com.redmadrobot.geometria.api;

import java.util.Date;

public class EventItem {
	/**
	 * Values stored in type; callers compare against these to tell the two sources apart.
	 */
	public static final int TYPE_ANNOUNCEMENT = 0;
	public static final int TYPE_REPORT = 1;

	private int type;

	private int id;
	private String title;
	private Place.PlaceItem place;
	private int votesCount;
	private int attendersCount;
	private String coverUrl;
	private Date date;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Place.PlaceItem getPlace() {
		return place;
	}

	public void setPlace(Place.PlaceItem place) {
		this.place = place;
	}

	public int getVotesCount() {
		return votesCount;
	}

	public void setVotesCount(int votesCount) {
		this.votesCount = votesCount;
	}

	public int getAttendersCount() {
		return attendersCount;
	}

	public void setAttendersCount(int attendersCount) {
		this.attendersCount = attendersCount;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public EventItem(Announcements.AnnouncementItem item) {
		type = TYPE_ANNOUNCEMENT;
		id = item.getId();
		title = item.getTitle();
		// The source nests its place in a PlaceData wrapper. Only the inner PlaceItem is kept, and
		// place stays null when the wrapper is missing.
		if (item.getPlace() != null) {
			place = item.getPlace().getItem();
		}
		votesCount = item.getVotes();
		attendersCount = item.getAttendersCount();
		// The URL comes from the original-size image, not the thumbnail; coverUrl stays null when
		// there is no cover.
		if (item.getCover() != null) {
			coverUrl = item.getCover().getOriginal().getUrl();
		}
		date = item.getDate();
	}

	public EventItem(Reports.ReportItem item) {
		type = TYPE_REPORT;
		id = item.getId();
		title = item.getTitle();
		if (item.getPlace() != null) {
			place = item.getPlace().getItem();
		}
		votesCount = item.getVotes();
		// No attender count is taken from a report, so it is fixed at 0.
		attendersCount = 0;
		if (item.getCover() != null) {
			coverUrl = item.getCover().getOriginal().getUrl();
		}
		date = item.getDate();

	}
}
