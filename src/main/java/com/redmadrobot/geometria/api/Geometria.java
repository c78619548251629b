/*
 * Entry point that groups the API into operation objects, one accessor per area: votes, users,
 * pictures, reports, marks, cities, consult, comments and announcements.
 */
package com.redmadrobot.geometria.api;

public interface Geometria {
	VotesOperations votesOperations();

	UsersOperations usersOperations();

	PictureOperations pictureOperations();

	PhotoReportsOperations photoReportsOperations();

	MarksOperations marksOperations();

	CityOperations cityOperations();
	
	ConsultOperations consultOperations();

	CommentsOperations commentsOperations();

	
	AnnouncementsOperations announcementsOperations();



	
	
}
