/*
 * Spring Social adapter that ties a Geometria API to a connection by reading the current user's
 * profile. It keeps the last fetched profile in a field for later calls.
 */
package com.redmadrobot.geometria.connect;

import android.util.Log;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.User;

import org.springframework.social.connect.ApiAdapter;
import org.springframework.social.connect.ConnectionValues;
import org.springframework.social.connect.UserProfile;
import org.springframework.social.connect.UserProfileBuilder;

public class GeometriaAdapter implements ApiAdapter<Geometria> {

    private User profile;

    /**
     * Any exception from the profile call makes this return false, not only connection errors. The
     * profile is not cached here.
     */
    @Override
    public boolean test(Geometria api) {
        boolean isConnected;
        try {
            api.usersOperations().getUserProfile();
            isConnected = true;
        } catch (Exception e) {
            Log.d("GeometriaAdapter", "Exception " + e.getMessage() + " while testing connection ");
            isConnected = false;
        }

        return isConnected;
    }

    /**
     * Fetches and caches the profile. It then sets the provider user id to the numeric id as text
     * and the display name to the first and last names joined by a space, e.g. 42 and "Ann Lee".
     */
    @Override
    public void setConnectionValues(Geometria api, ConnectionValues values) {
        profile = api.usersOperations().getUserProfile();
        Log.d("GeometriaAdapter", "user profile " + profile);
        User.UserItem userItem = profile.getData().getItem();
        values.setProviderUserId(String.valueOf(userItem.getId()));
        values.setDisplayName(userItem.getFirstName() + " " + userItem.getLastName());
    }

    /**
     * Once any earlier call has set profile, it is reused and the passed api is not queried. Only
     * the first name goes into the result.
     */
    @Override
    public UserProfile fetchUserProfile(Geometria api) {
        if (profile == null) {
            profile = api.usersOperations().getUserProfile();
        }

        User.UserItem userItem = profile.getData().getItem();
        return new UserProfileBuilder()
                .setName(userItem.getFirstName())
                .build();
    }

    /**
     * Status messages are accepted and dropped.
     */
    @Override
    public void updateStatus(Geometria api, String message) {
    }
}
