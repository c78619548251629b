/*
 * Builds a swipeable set of announcement lists: new, popular, friends attending and nearby. Each
 * list is a page with its own AnnouncementRequest for the current city, and the pages are shown
 * through a GeomPagerAdapter. Picking a date in the calendar adds a date-filtered page at the end,
 * replacing any earlier one, and switches to it. On each page selection the header bar date label
 * is updated, and only that date page shows a date.
 */
package net.torlenix.geometriaru2;

import android.os.Bundle;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.redmadrobot.geometria.widget.GeomPageView;
import com.redmadrobot.geometria.widget.GeomPagerAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.torlenix.geometriaru2.views.GLV_Announcements;
import net.torlenix.geometriaru2.views.GLV_AnnouncementsNearest;
import net.torlenix.geometriaru2.views.GLV_AnnouncementsTimeline;

/**
 *  Экран приложения, отображающий список анонсов
 */
public class AnnouncementsActivity extends BaseReportsActivity
{
    /**
     * Список рекомендованных анонсов
     */
    GLV_Announcements mListRecommended = null;

    /**
     * Список новых анонсов
     */
    GLV_AnnouncementsTimeline mListNew = null;

    /**
     * Список популярных анонсов
     */
    GLV_AnnouncementsTimeline mListPop = null;

    /**
     * Список анонсов, которые посетят друзья
     */
    GLV_AnnouncementsTimeline mListFriends = null;

    /**
     * Список анонсов, находящихся рядом
     */
    GLV_AnnouncementsNearest mListNearest = null;

    /**
     * Список анонсов, выбранных из результатов поиска по дате
     */
    GLV_Announcements mListResults = null;

    /**
     * Массив страниц в Pager-view
     */
    List<View> mPages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Создаем все необходимые View
        mListNew = new GLV_AnnouncementsTimeline(this);
        mListNew.setTag(R.id.tag_string,"НОВОЕ");
        // Page order follows the order of the add calls, so index 0 is the new list. The code
        // below selects and activates that page.
        mPages.add(mListNew);
        mListNew.setAnnouncementRequest(new AnnouncementRequest(getCity(), null, null, null));

        mListPop = new GLV_AnnouncementsTimeline(this);
        mListPop.setTag(R.id.tag_string, "ПОПУЛЯРНОЕ");
        mPages.add(mListPop);
        AnnouncementRequest req = new AnnouncementRequest(getCity(), null, null, null);
        // The popular page differs from the new page only in its popular-only flag, which is set
        // to 1.
        req.setPopularOnly(1);
        mListPop.setAnnouncementRequest(req);

        mListFriends = new GLV_AnnouncementsTimeline(this);
        mListFriends.setTag(R.id.tag_string, "ДРУЗЬЯ ПОСЕТЯТ");
        mPages.add(mListFriends);
        // Uses the five-argument constructor to set friends-only to 1, with no search, sort or
        // date.
        mListFriends.setAnnouncementRequest(new AnnouncementRequest(getCity(),1, null, null, null));

        mListNearest = new GLV_AnnouncementsNearest(this);
        mListNearest.setTag(R.id.tag_string, "РЯДОМ");
        mPages.add(mListNearest);
        mListNearest.setAnnouncementRequest(new AnnouncementRequest(getCity(),null,null,null));

        // Настраиваем адаптер и устанавливаем на нем активную страницу
        initPager(new GeomPagerAdapter(mPages));
        mViewPager.setCurrentItem(0);
        // Only the first page is activated here. This method does not activate the other pages.
        mListNew.OnActivated(getConnection());
        setActivityTitle(R.string.titleAnnouncementsActivity);
        // Необходимо принудительно вызвать инициализацию хэдера с датой
        onPageSelected(mListNew);
        //Регистрируем показ страницы во Flurry Agent
        //Анализ пользовательского поведения
        FlurryAgent.onPageView();
    }

    /**
     * Вызывается при выборе даты в календаре
     * @param date    - дата
     * @param dateStr - строка представление даты
     */
    @Override
    public void onDateChanged(Calendar date, String dateStr)
    {
        super.onDateChanged(date, dateStr);
        // Any earlier date page is removed from mPages before a new one is built, so the list
        // holds at most one date page, always last.
        if (mListResults != null)
        {
            mPages.remove(mListResults);
            mListResults = null;
        }
        mListResults = new GLV_Announcements(this);
        mListResults.setTag(R.id.tag_string, "ПО ДАТЕ");
        // The label is the day of month, a space, then the month name from Stuff.MonthsGen. The
        // index is Calendar.MONTH, which counts from zero. For example, day 5 with MONTH 2 gives
        // "5 " followed by MonthsGen[2].
        mListResults.setHeaderDate(date.get(Calendar.DAY_OF_MONTH) + " " + Stuff.MonthsGen[date.get(Calendar.MONTH)]);

        // Results for the chosen date are sorted ascending by date, and dateStr is passed
        // unchanged as the date filter.
        AnnouncementRequest req = new AnnouncementRequest(getCity(), null, "date asc", dateStr);
        mListResults.setAnnouncementRequest(req);

        mPages.add(mListResults);
        // The pager gets a new adapter over the updated page list. It then jumps to the last
        // index, which is the date page just added.
        mViewPager.setAdapter(new GeomPagerAdapter(mPages));
        mViewPager.setCurrentItem(mPages.size() - 1);
    }

    @Override
    protected void onPageSelected(GeomPageView view)
    {
        // The date page shows its stored header date only when it has a request. On every other
        // page, and on a date page with no request, the label is cleared. The base handling runs
        // after the label is set.
        if (view == mListResults)
        {
            AnnouncementRequest req = mListResults.getRequest();
            if (req != null)
                setHeaderBarDate(mListResults.getHeaderDate());
            else
                setHeaderBarDate(null);
        }
        else
            setHeaderBarDate(null);
        super.onPageSelected(view);
    }
}
