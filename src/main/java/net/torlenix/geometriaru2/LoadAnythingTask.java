/*
 * Base for background requests over the Geometria connection: doInBackground takes the connection
 * from the first parameter, hands it to the subclass's onGetData and turns known request failures
 * into a user message, and onPostExecute shows that message as a long toast. Any failure leaves
 * the result null, so subclasses must handle null in their own post-execute step. HTTP client and
 * server errors are also reported to Flurry with the response body. A ForbiddenException other
 * than code 25 triggers a connection check through the application's connection repository.
 */
package net.torlenix.geometriaru2;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.impl.ForbiddenException;
import com.redmadrobot.geometria.utils.AFAsyncTask;

import org.springframework.social.connect.Connection;
import org.springframework.social.connect.ConnectionRepository;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

public abstract class LoadAnythingTask<T> extends AFAsyncTask<Connection<Geometria>, Void, T> {
    /**
     * Set on the background thread when a request fails and cleared after it is shown, so each
     * message appears once.
     */
    String           mError   = null;

    Context          mContext;


    public LoadAnythingTask(Context context) {
        this.mContext = context;
    }





    private Connection<Geometria>   mConnection;

    public Connection<Geometria> getConnection() {
        return mConnection;
    }





    @Override
    protected T doInBackground(Connection<Geometria>... params) {

        T feeds = null;

        try {
            if (params != null && params.length > 0) {
                // With no parameters the field keeps whatever it already held, which is null for a
                // new task.
                mConnection = params[0];
            }

            feeds = onGetData(mConnection);

        } catch (HttpClientErrorException httpex) {
            Log.e("LoadAnythingTask", "response body: " + httpex.getResponseBodyAsString(), httpex);
            mError = "При отправке запроса на сервер возникла проблема";
            FlurryAgent.onError(
                    mContext.getString(R.string.flurryEventError),
                    httpex.getResponseBodyAsString(),
                    "HttpClientErrorException");
        }
        catch (HttpServerErrorException httpex) {
            Log.e("LoadAnythingTask", "response body: " + httpex.getResponseBodyAsString(), httpex);
            mError = "При отправке запроса на сервер возникла проблема";
            FlurryAgent.onError(
                    mContext.getString(R.string.flurryEventError),
                    httpex.getResponseBodyAsString(),
                    "HttpServerErrorException");
        }
        catch (ForbiddenException httpex) {
            // code 25: the e-mail address has not been confirmed yet
            if (httpex.getCode() == 25) {
                mError = "Вы должны подтвердить адрес электронной почты. Перейдите по ссылке в письме " +
                         "с регистрационными данными.";
            }
            else {
                mError = "Ошибка обновления авторизации. Попробуйте еще раз.";
                GeometriaApp geoApp = (GeometriaApp) mContext.getApplicationContext();
                ConnectionRepository connectionRepo = geoApp.getConnectionRepository();
                GeometriaActivity.checkConnection(mContext, connectionRepo);
            }
        } catch (Exception ex) {
            // Other exceptions are only logged and set no message, so the caller gets a null
            // result without a toast.
            Log.e("LoadAnythingTask", "", ex);
        }

        return feeds;
    }


    public abstract T onGetData(Connection<Geometria> connection);

    @Override
    protected void onPostExecute(T result) {
        super.onPostExecute(result);
        if (mError != null) {
            Toast.makeText(mContext, mError, Toast.LENGTH_LONG).show();
            mError = null;
        }
    }


}
