/*
 * Contract for photo reports: the attenders of one report, a filtered paged search by city, and
 * lookup by id.
 */
package com.redmadrobot.geometria.api;

public interface PhotoReportsOperations {

	User getReportAttenders(int reportID);

	Reports getReports(int cityId, String search, String sort, String since, String until, int recommended, int popular,
			int limit, int offset);
	
	Reports.ReportItem getReportForId(int id);

}
