package com.redmadrobot.geometria.api;

public interface PhotoReportsOperations {

	User getReportAttenders(int reportID);

	Reports getReports(int cityId, String dateFrom, String dateTo, String sort, String filter, int offset, int limit,
			int userID, int categoryID);
	
	/**
	 * Returns the item itself rather than the Reports wrapper.
	 */
	Reports.ReportItem getReportForId(int id);

}
