/*
 * Turns a text epoch-milliseconds value into a date-time string in New York time; unparsable input
 * leaves the result empty.
 */
package otter.camera.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class StringFormatter {

    public static String toLocalDateString(String rawTimeString){
        String formattedTime="";
        try {
            long rawTime=Long.parseLong(rawTimeString);
            Date date = new Date (rawTime);
            SimpleDateFormat sdf= new SimpleDateFormat("dd MMMM,yyyy   HH:mm:ss");
            // The fixed zone makes the output independent of the device zone; HH is 24-hour and
            // MMMM the full month name.
            sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            formattedTime=sdf.format(date);
        }catch (Exception e){
            e.printStackTrace();
        }
        return formattedTime;
    }
}
