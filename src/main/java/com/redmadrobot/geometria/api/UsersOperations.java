/*
 * Declares the user-related API calls: reading and updating a profile, requesting a password
 * reset, listing friends, and listing a user's reports and announcements.
 */
package com.redmadrobot.geometria.api;

public interface UsersOperations {
    User getUserById(int id);
    User getUserProfile();
    User setUserProfile(String login, String password, String approvePassword, String email, int sex, int cityId);
    boolean changePasswordRequest(String loginOrEmail);
    User getUserFriends(int id);
    
    public Reports getUserReports(int id);
    
    /**
     * The long form adds a sort key, since and until bounds given as strings, and limit and offset
     * paging.
     */
    public Reports getUserReports(int id,
                                  String sort, String since, String until,
                                  int limit, int offset);

    public Announcements getUserAnnouncements(int id);
    public Announcements getUserAnnouncements(int id,
                                          String sort, String since, String until,
                                          int limit, int offset);
}
