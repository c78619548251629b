/*
 * Declares casting a boolean vote on an announcement, picture, report or comment by id, each call
 * returning a BoolResult.
 */
package com.redmadrobot.geometria.api;

public interface VotesOperations {
    public BoolResult voteForAnnouncementId(int id, boolean vote);
    public BoolResult voteForPictureId(int id, boolean vote);
    public BoolResult voteForReportId(int id, boolean vote);
    public BoolResult voteForCommentId(int id, boolean vote);
    
}
