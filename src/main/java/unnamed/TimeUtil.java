package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import multime.MultiME;

/**
 * Clock and time formatting.
 */
public final class TimeUtil {
    static {
        MultiME.classLoaded("TimeUtil");
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    private static String twoDigits(int n) {
        // Pads one digit only, so n is expected to be at least 0.
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    private static Calendar local(long time) {
        // Uses the default time zone, so the results are local time.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return c;
    }

    /** "hh:mm", local time */
    public static String formatTime(long time) {
        Calendar c = local(time);
        return twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE));
    }

    /** "dd.mm.yyyy ", local date, ready to be followed by the time */
    public static String formatDate(long time) {
        Calendar c = local(time);
        // Calendar.MONTH counts from 0, hence the + 1.
        return twoDigits(c.get(Calendar.DAY_OF_MONTH)) + "." + twoDigits(c.get(Calendar.MONTH) + 1)
                + "." + c.get(Calendar.YEAR) + " ";
    }

    /** Seconds as "h:mm:ss", with days in front when there are any ("2d 1:00:05"). */
    public static String formatDuration(int seconds) {
        // 176405 seconds: 2 days, remainder 3605, gives "2d 1:00:05". Hours are not padded.
        int days = seconds / 86400;
        String time = (seconds / 3600 % 24) + ":" + twoDigits(seconds / 60 % 60) + ":"
                + twoDigits(seconds % 60);
        return days > 0 ? days + "d " + time : time;
    }

    /**
     * Parses an XMPP time stamp, "CCYY-MM-DDThh:mm:ss" (XEP-0082) or "CCYYMMDDThh:mm:ss"
     * (XEP-0091), in UTC.
     */
    public static long parseTime(String stamp) {
        // Without dashes both forms read "CCYYMMDDThh:mm:ss": year 0-3, month 4-5, day 6-7, 'T' 8,
        // hour 9-10, minute 12-13, second 15-16. Anything after the seconds is ignored.
        String digits = StringUtils.replace(stamp, "-", "");
        // A GMT calendar, so the fields are taken as UTC whatever the device's zone.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.set(Calendar.YEAR, Integer.parseInt(digits.substring(0, 4)));
        c.set(Calendar.MONTH, Integer.parseInt(digits.substring(4, 6)) - 1);
        c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(digits.substring(6, 8)));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(digits.substring(9, 11)));
        c.set(Calendar.MINUTE, Integer.parseInt(digits.substring(12, 14)));
        c.set(Calendar.SECOND, Integer.parseInt(digits.substring(15, 17)));
        // getInstance starts from the current time; clearing milliseconds keeps them out of the
        // result.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime().getTime();
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("TimeUtil");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
