package in.bets.smartplug.utility;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Captures the hour and minute of the moment it is constructed. It does not track time after that.
 */
public class Date {
    private final String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss a";

    private int hour, minute;

    public Date() {
        getTime(System.currentTimeMillis());
    }


    /**
     * Parses the formatted string instead of reading Calendar fields. This relies on DATE_FORMAT
     * having the time as the second space-separated token, with hour and minute as its first two
     * ':' parts.
     */
    private void getTime(long currmilsec) {
        String currentDate = getDate(currmilsec, DATE_FORMAT);
        System.out.println("CURRENT DATE : "+currentDate);
        String[] dateAndTime = currentDate.split(" ");
        String[] time = dateAndTime[1].split(":");
        hour = Integer.parseInt(time[0]);
        minute = Integer.parseInt(time[1]);
    }

    @SuppressLint("SimpleDateFormat")
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        DateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public int getCurrentHour() {
        return hour;
    }

    public int getCurrentMinute() {
        return minute;
    }

    /**
     * Arguments are taken as 24-hour values in 0..23 and 0..59. Equal times give 0, not a full
     * day. Example: 22:50 to 01:10 gives hours 24-21=3, minutes 60-40=20 with a borrow, so 2h20m,
     * which is 8400000 ms.
     */
    public static long getTimeDiffBetweenTwo(int firstHH, int firstMM, int secondHH, int secondMM) {
        // Difference going forward from the first time to the second, wrapping past midnight
        int diffHH = 0, diffMM = 0;
        if (firstHH < secondHH) {
            diffHH = (secondHH - firstHH);
        } else if (firstHH > secondHH) {
            diffHH = 24 - (firstHH - secondHH);
        } else if (firstHH == secondHH) {
            diffHH = 0;
        }

        if (firstMM < secondMM) {
            diffMM = secondMM - firstMM;
        } else if (firstMM > secondMM) {
            diffMM = 60 - (firstMM - secondMM);
            // A minute borrow from an hour difference of 0 wraps to 23 hours, for example 10:30 to
            // 10:10 gives 23h40m.
            if (diffHH == 0) {
                diffHH = 23;
            } else {
                diffHH--;
            }
        } else if (firstMM == secondMM) {
            diffMM = 0;
        }

        // calculate time to start alarm from now
        long timeToStartAlarm = (3600000L * diffHH) + (60000L * diffMM);
        return timeToStartAlarm;
    }
}
