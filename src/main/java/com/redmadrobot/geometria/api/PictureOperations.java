/*
 * Contract for fetching pictures: pages by user or by report, with offset before limit, and a
 * single picture by id.
 */
package com.redmadrobot.geometria.api;

public interface PictureOperations {
	Picture getPictureByUserId(int id, int offset, int limit);

	Picture.PictureItem getPictureById(int id);

	Picture getPictureByReportId(int reportId, int offset, int limit);

}
