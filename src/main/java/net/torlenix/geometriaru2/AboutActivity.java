/*
 * Shows a static about screen. It inflates the layout, sets the inherited regular typeface on
 * three text views, wires a header bar in which only the back action does anything, and sets the
 * title.
 */
package net.torlenix.geometriaru2;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import net.torlenix.geometriaru2.views.HeaderBar;

/**
 * Экран about
 */
public class AboutActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        initBaseActivity();

        // The same local variable is reused for each of the three text views, and each one gets
        // the regular typeface from the base activity.
        TextView locT = (TextView) findViewById(R.id.textView1);
        locT.setTypeface(regular);

        locT = (TextView) findViewById(R.id.textView2);
        locT.setTypeface(regular);

        locT = (TextView) findViewById(R.id.textView3);
        locT.setTypeface(regular);

        setHeaderBar(false, false);

        setHeaderBarListener(new HeaderBarHandler()
        {
            @Override
            public void onSearch(HeaderBar sender)
            {

            }

            @Override
            public void onDate(HeaderBar sender)
            {

            }

            @Override
            public void onBack(HeaderBar sender)
            {
                // The header bar's back button goes through the normal back handling, so it acts
                // the same as the device back key.
                onBackPressed();
            }
        });

        setActivityTitle(R.string.titleAbout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        // Returning false means no options menu is shown for this screen.
        return false;
    }

}
