package com.redmadrobot.geometria.api;

public interface MarksOperations {

	Mark getMarks(int id);

	Mark addMark(int photoId, int x, int y, int width, int height, int userID);

	/**
	 * Takes the string mark id from getIdStr. The Void result carries no data.
	 */
	Void removeMark(String id);

}
