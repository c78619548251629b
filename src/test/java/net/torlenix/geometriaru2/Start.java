/*
 * Builds the launcher activity under Robolectric and waits until it is either connecting or
 * finishing. It then prints a text outline of the visible views, walked from the content root:
 * fields with their hint and text, buttons, and non-empty labels.
 */
package net.torlenix.geometriaru2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start (README): the launcher GeometriaActivity opened under Robolectric against the
 * replacement server, and what its screen shows printed. Run with mvn test -Dtest=Start.
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        GeometriaActivity activity = Robolectric.buildActivity(GeometriaActivity.class).setup().get();
        waitFor(() -> activity.mConnecting || activity.isFinishing());
        System.out.println(print(activity));
    }

    static String print(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + " against " + server.getUrl() + "\n");
        print(activity.findViewById(android.R.id.content), out);
        return out.toString();
    }

    private static void print(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with its whole subtree, so the hidden
        // children of a group are never printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // EditText and Button both extend TextView, so they are tested first; otherwise every
        // field and button would print as a plain label.
        if (view instanceof EditText)
            out.append("  field [").append(((EditText) view).getHint()).append("] ").append(((EditText) view).getText()).append('\n');
        else if (view instanceof Button)
            out.append("  button (").append(((Button) view).getText()).append(")\n");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("  ").append(((TextView) view).getText()).append('\n');
        // A group's children are printed after the group's own line, so the outline runs depth
        // first in child-index order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), out);
    }
}
