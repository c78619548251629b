/*
 * Renews the stored OAuth2 connection. It reads the refresh token from the primary connection and
 * trades it with the server for a new access grant. It then builds a fresh connection from that
 * grant, swaps it into the connection repository and hands it to the application as the last
 * connection. The Context must be the GeometriaApp instance, which supplies the repository, the
 * connection factory and the client id and secret.
 */
package com.redmadrobot.geometria.api.impl;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.RefreshOperations;
import com.redmadrobot.geometria.connect.GeometriaConnectionFactory;

import net.torlenix.geometriaru2.GeometriaApp;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.social.connect.DuplicateConnectionException;
import org.springframework.social.oauth2.AccessGrant;

public class TokenRefresher implements RefreshOperations {

    private final Context context;
    ConnectionRepository connectionRepository;
    GeometriaConnectionFactory connectionFactory;

    public TokenRefresher(Context cont) {
        context = cont;
        // Both casts throw ClassCastException unless the context passed in is the GeometriaApp
        // itself.
        connectionRepository = ((GeometriaApp) context).getConnectionRepository();
        connectionFactory = ((GeometriaApp) context).getGeometriaConnectionFactory();
    }

    @Override
    public AccessGrant refreshAccessGrantFromServer(String refreshToken) {
        AuthTemplate authTemplate = new AuthTemplate();
        GeometriaApp app = (GeometriaApp)context;
        Log.d("token refresher","refreshAccessGrantFromServer");
        // The app's client id and secret are sent together with the refresh token.
        AccessGrant accessGrant = authTemplate.refreshForAccessGrant(app.getGeometriaId(), app.getGeometriaSecret(), refreshToken);
        return accessGrant;

    }

    @Override
    public boolean testOrRefreshPreviousConnection() {

        // Never set to true; every path that does not end with a new connection stored returns it.
        boolean result = false;
        Connection<Geometria> connection = connectionRepository.findPrimaryConnection(Geometria.class);
        // This lookup is outside the try, so anything it throws reaches the caller instead of
        // turning into false. No stored connection gives no refresh token, and so false.
        String refreshToken = connection != null ? connection.createData().getRefreshToken() : null;
        Connection<Geometria> newConnection = null;
        Log.d("token refresher","refresh token present = " + (refreshToken != null));
        if (refreshToken != null) {
            try {
                AccessGrant accessGrant = refreshAccessGrantFromServer(refreshToken);
                newConnection = connectionFactory.createConnection(accessGrant);
                Log.d("token refresher","connection "+connection);
                Log.d("token refresher","access token received = "+(newConnection.createData().getAccessToken() != null));
                // The old connection is removed before the new one is added, because Spring
                // Social's addConnection throws DuplicateConnectionException when a connection
                // with the same key is already stored.
                connectionRepository.removeConnection(connection.getKey());
                connectionRepository.addConnection(newConnection);
                ((GeometriaApp) context).setLastConnection(newConnection);
            } catch (DuplicateConnectionException ex){

                Log.d("token refresher","DuplicateConnectionException  " + ex);
                // Showing a Toast needs a thread with a Looper, so this path must run on such a
                // thread.
                Toast.makeText(context,"DuplicateConnectionException", Toast.LENGTH_LONG).show();

                // The new connection's own key is cleared and the connection added again, so the
                // result matches the normal path and the method still returns true; an exception
                // thrown inside this block is not caught.
                connectionRepository.removeConnection(newConnection.getKey());
                connectionRepository.addConnection(newConnection);
                ((GeometriaApp) context).setLastConnection(newConnection);

            } catch (Exception e) {
                // Any other failure, from the grant request onward, ends with false.
                Log.d("token refresher","Exception " + e.getMessage() + " while refreshing token ");
                return result;
            }
            return true;
        }
        return result;
    }
}
