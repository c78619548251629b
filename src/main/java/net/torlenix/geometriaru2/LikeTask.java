/*
 * Runs a subclass-supplied vote in the background, then on the UI thread calls update() after a
 * successful vote or turns the server's rejection code into a notify() message. onGetData catches
 * the vote's ForbiddenException itself, so the base task's toast for that case never appears.
 * Other request failures still go through the base class and leave mCode at 0.
 */
package net.torlenix.geometriaru2;

import android.content.Context;
import android.util.Log;

import com.redmadrobot.geometria.api.BoolResult;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.impl.ForbiddenException;

import org.springframework.social.connect.Connection;

/**
 * Asynchronously votes for content; vote errors are reported through notify()
 */

public abstract class LikeTask extends LoadAnythingTask<BoolResult> {



    private static final String tag = "LikeTask";


    /**
     * Written by onGetData on the background thread and read in onPostExecute; it stays 0 unless
     * the vote raised ForbiddenException.
     */
    int mCode       = 0;



    public LikeTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    public BoolResult onGetData(Connection<Geometria> connection) {

        BoolResult result = null;

        try {
            result = vote(connection);
        } catch (ForbiddenException e) {
            mCode = e.getCode();
        }
        return result;
    }


    public abstract BoolResult vote(Connection<Geometria> connection);



    @Override
    protected void onPostExecute(BoolResult result) {
        // Calling super first lets the base class show any error toast it recorded before the vote
        // outcome is handled.
        super.onPostExecute(result);
        Log.d(tag,"LikeTask postexecute, result=" + result + ", mCode=" + mCode);
        try {
            if (result.isData()) {
                update();
            }
        }
        // a null result means the vote was rejected; mCode holds the server's error code
        catch (NullPointerException ex) {
            // Codes 23, 24 and 25 each produce one message; any other code, including 0 after a
            // non-Forbidden failure, produces none.
            switch (mCode) {
                case 23:
                    notify("Недостаточно генома для голосования");
                    break;
                case 24:
                    notify("Дневной лимит голосов исчерпан");
                    break;
                case 25:
                    notify("Ставить лайки можно только после подтверждения адреса электроной почты");
                    break;
                default:
                    break;
            }
        }
        catch (Exception ex) {
        }
    }


    public abstract void update();
    public abstract void notify(String message);


}
