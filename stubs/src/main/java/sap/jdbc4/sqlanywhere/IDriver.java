package sap.jdbc4.sqlanywhere;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for the driver class of SQL Anywhere, which no registry serves.
 */
public class IDriver {

    /**
     * The value moved from the calendar's time zone to the default one: the wall-clock time that
     * the value shows in the calendar's zone, as a value of the default zone.
     */
    static Date calendarizeTo(Date x, Calendar cal) {
        return x == null ? null : new Date(moved(x.getTime(), cal));
    }

    static Time calendarizeTo(Time x, Calendar cal) {
        return x == null ? null : new Time(moved(x.getTime(), cal));
    }

    static Timestamp calendarizeTo(Timestamp x, Calendar cal) {
        if (x == null) {
            return null;
        }
        Timestamp result = new Timestamp(moved(x.getTime(), cal));
        result.setNanos(x.getNanos());
        return result;
    }

    private static long moved(long millis, Calendar cal) {
        return millis + cal.getTimeZone().getOffset(millis) - TimeZone.getDefault().getOffset(millis);
    }
}
