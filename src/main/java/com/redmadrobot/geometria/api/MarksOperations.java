/*
 * Contract for listing, adding and removing picture marks.
 */
package com.redmadrobot.geometria.api;

public interface MarksOperations {

	Mark getMarks(int id);

	Mark addMark(int pictureId, int userId, int x, int y, int width, int height);

	Void removeMark(String id);

}
