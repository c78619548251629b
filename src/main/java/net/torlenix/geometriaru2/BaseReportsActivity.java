/*
 * Adds a paged view with a title indicator and a date picker to the base screen for report
 * listings. onCreate sets the pager layout, re-runs the base view lookup and starts the stored
 * date at today; a subclass then calls initPager with its adapter. Selecting a page activates that
 * page with the current connection and then calls the onPageSelected hook, and the header's date
 * button opens a picker whose choice is stored and passed to the onDateChanged hook as a Calendar
 * and a "year-month-day" string.
 */
package net.torlenix.geometriaru2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Button;
import android.widget.DatePicker;

import com.redmadrobot.geometria.widget.GeomPageView;
import com.redmadrobot.geometria.widget.GeomPagerAdapter;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.torlenix.geometriaru2.views.HeaderBar;

/**
 * Base Activity for showing Reports selection page.
 */

public class BaseReportsActivity extends BaseActivity {


    TitlePageIndicator mTitleIndicator;
    ViewPager mViewPager = null;
    Button mDateButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.endless_pager);

        // Repeated after setContentView because the call made inside the base onCreate ran before
        // this layout existed and found no header or control bar.
        super.initBaseActivity();

        // The picker's starting date is today; Calendar months are zero-based, as the picker
        // expects.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DATE);

        mViewPager = (ViewPager) findViewById(R.id.realViewPager);
        mTitleIndicator = (TitlePageIndicator) findViewById(R.id.titles);
        // The font is skipped in layout-editor mode.
        if(!mTitleIndicator.isInEditMode()) {
            Typeface regular = Typeface.createFromAsset(BaseReportsActivity.this.getAssets(), "PTSans-Regular.ttf");
            mTitleIndicator.setTypeface(regular);
        }
    }

    /**
     * Must be called after onCreate, because it uses the pager and indicator found there.
     */
    protected void initPager(GeomPagerAdapter adatper) {
        mViewPager.setAdapter(adatper);

        mTitleIndicator.setBackgroundColor(0xFF000000);
        mTitleIndicator.setFooterColor(getResources().getColor(R.color.geomBlue));
        mTitleIndicator.setFooterLineHeight(1.0f);
        // Example: with density 2.0 the title text size is 24.
        mTitleIndicator.setTextSize(12 * getScale());
        mTitleIndicator.setTitlePadding(10.0f);
        mTitleIndicator.setSelectedColor(getResources().getColor(R.color.geomBlue));
        mTitleIndicator.setViewPager(mViewPager);
        mTitleIndicator.setClipPadding(-30.0f);

        mTitleIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            /** This method will be invoked when a new page becomes selected. */
            @Override
            public void onPageSelected(int position) {
                // Casts assume the adapter passed to initPager and its pages are of the pager
                // types.
                GeomPageView v = (GeomPageView)((GeomPagerAdapter)mViewPager.getAdapter()).get(position);
                // The page is activated with the cached connection before the subclass hook runs,
                // so the hook sees a page that has already started loading.
                v.OnActivated(getConnection());

                BaseReportsActivity.this.onPageSelected(v);
            }
        });

        setHeaderBarListener(new HeaderBarHandler() {
            @Override
            public void onSearch(HeaderBar sender) {
                BaseReportsActivity.this.onSearch();
            }

            @Override
            public void onDate(HeaderBar sender) {
                // Uses the managed dialog mechanism, which calls onCreateDialog with this id.
                showDialog(DATE_DIALOG_ID);
            }

            @Override
            public void onBack(HeaderBar sender) {
                BaseReportsActivity.this.onBackPressed();
            }
        });
    }

    /*
    date time picker
     */
    private static final int DATE_DIALOG_ID = 0;
    protected int mDay;
    protected int mMonth;
    protected int mYear;

    /** Creates the date picker dialog */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Unknown ids return null, so no dialog is shown for them.
        Dialog d = null;
        switch (id) {
            case DATE_DIALOG_ID:
                // Wrapped in a themed context so the picker uses the app's date picker style,
                // starting at the stored date.
                d = new DatePickerDialog(new ContextThemeWrapper(this, R.style.UberDatePickerTheme), mDateSetListener, mYear, mMonth, mDay);
                break;
        }
        return d;
    }

    /**
     * Empty hooks that subclasses override to react to a picked date or a newly selected page.
     */
    protected void onDateChanged(Calendar calendar, String formattedDate) {}
    protected void onPageSelected(GeomPageView view) {
    }

    private final DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Stored so that a picker created later starts from the chosen date.
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;

                    Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);

                    // Month gets one added because Calendar months start at 0, and there is no
                    // zero padding: year Y, monthOfYear 2 and day 5 give "Y-3-5".
                    String formattedDate = new StringBuilder()
                                .append(calendar.get(GregorianCalendar.YEAR)).append("-")
                                .append(calendar.get(GregorianCalendar.MONTH) + 1).append('-')
                                .append(calendar.get(GregorianCalendar.DAY_OF_MONTH)).toString();
                    Log.d(tag(), "formattedDate " + formattedDate);
                    onDateChanged(calendar, formattedDate);
                }
    };

    /*
    end date time picker
     */
}
