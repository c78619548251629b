/*
 * Static helpers shared by the screens: choosing the Russian plural form for a count, building the
 * attenders and comment lines on top of it, testing calendar days against the current clock,
 * making a relative date label, and holding three line paints. Every day check goes through
 * isSameDay, which compares dates in the default time zone.
 */
package net.torlenix.geometriaru2;

import android.content.res.Resources;
import android.graphics.Paint;

import java.util.Calendar;
import java.util.Date;

/**
 * Date and plural helpers and the paints of the time line, shared by the screens.
 */
public class Stuff {

    /** Month names in the genitive, as they follow a day: "8 марта". Indexed by month, 0 to 11. */
    public static final String[] MonthsGen = { "января", "февраля", "марта", "апреля", "мая",
            "июня", "июля", "августа", "сентября", "октября", "ноября", "декабря" };

    /**
     * Each paint is a single shared instance, so a caller that changes one changes it for every
     * screen.
     */
    private static final Paint greyPaint = linePaint(0xFFAAAAAA);
    private static final Paint darkGreyPaint = linePaint(0xFF555555);
    private static final Paint bluePaint = linePaint(0xFF33B5E5);

    private static Paint linePaint(int color) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        // A two-pixel, anti-aliased stroke for drawing lines.
        p.setStrokeWidth(2);
        return p;
    }

    public static Paint getGreyPaint() {
        return greyPaint;
    }

    public static Paint getDarkGreyPaint() {
        return darkGreyPaint;
    }

    public static Paint getBluePaint() {
        return bluePaint;
    }

    /**
     * The Russian plural group of a count: 0 for 1, 21, 31… ("мероприятие"), 1 for 2-4, 22-24…
     * ("мероприятия"), 2 for 0, 5-20, 25-30… ("мероприятий").
     */
    public static int getPluralGroup(int n) {
        // Math.abs gives negative counts the same form. Examples: 21 gives mod100 21 and mod10 1,
        // so group 0. 12 gives mod10 2 but mod100 12, so group 2, and 112 is also group 2. 104
        // gives group 1.
        int mod100 = Math.abs(n) % 100;
        int mod10 = mod100 % 10;
        if (mod10 == 1 && mod100 != 11)
            return 0;
        if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14))
            return 1;
        return 2;
    }

    private static String plural(int n, String one, String few, String many) {
        switch (getPluralGroup(n)) {
            // The count always comes first, followed by one space: 5 gives "5 комментариев".
            case 0: return n + " " + one;
            case 1: return n + " " + few;
            default: return n + " " + many;
        }
    }

    public static String getCommentCountString(int count) {
        return plural(count, "комментарий", "комментария", "комментариев");
    }

    /**
     * The attenders line: empty when nobody attends, else how many attend and, when there are
     * any, how many of them are friends.
     */
    public static String getAttendersString(int attenders, int friends) {
        if (attenders <= 0)
            return "";
        // The verb follows the count's group: 21 gives "Пойдёт 21 человек", and 3 gives "Пойдут 3
        // человека".
        String line = (getPluralGroup(attenders) == 0 ? "Пойдёт " : "Пойдут ")
                + plural(attenders, "человек", "человека", "человек");
        if (friends > 0)
            line += ", из них " + plural(friends, "друг", "друга", "друзей");
        return line;
    }

    /** The same line from the plurals attendersString and attendersFriendsString. */
    public static String getAttendersString(Resources res, int attenders, int friends) {
        if (attenders <= 0)
            return "";
        // getQuantityString picks the form by the locale's plural rules and also passes the count
        // in as the format argument. The friends part is appended here with no separator added.
        String line = res.getQuantityString(R.plurals.attendersString, attenders, attenders);
        if (friends > 0)
            line += res.getQuantityString(R.plurals.attendersFriendsString, friends, friends);
        return line;
    }

    public static boolean isSameDay(Date a, Date b) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        // The year is compared as well, since DAY_OF_YEAR alone would also match the same day in
        // other years.
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    /** True when the date falls on one of the next days days after today, e.g. 1 for tomorrow. */
    public static boolean isWithinDaysFuture(Date date, int days) {
        Calendar day = Calendar.getInstance();
        // Today itself never counts, and days of 0 or less returns false. With days set to 2,
        // tomorrow and the day after are tested.
        for (int i = 0; i < days; i++) {
            day.add(Calendar.DAY_OF_YEAR, 1);
            if (isSameDay(date, day.getTime()))
                return true;
        }
        return false;
    }

    /** "сегодня в 19:05", "вчера в 19:05", or the day and month: "8 марта". */
    public static String getRelativeDate(Date date) {
        if (date == null)
            return "";
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Minutes are padded and hours are not, so nine o'clock five shows as " в 9:05".
        String time = String.format(" в %d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        if (isToday(date))
            return "сегодня" + time;
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(date, yesterday.getTime()))
            return "вчера" + time;
        // Any date other than today or yesterday, past or future, gets the day and month only,
        // with no year and no time.
        return c.get(Calendar.DAY_OF_MONTH) + " " + MonthsGen[c.get(Calendar.MONTH)];
    }
}
