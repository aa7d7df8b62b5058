/*
 * Holds the data for one status-bar notification that NotificationService.send posts. The
 * constructor sets the notification id from the current time and names the tap target as the app
 * package plus ".NotificationCallback".
 */
package in.caltetor.yajan.android;

import android.support.v4.app.FragmentActivity;

import java.util.Date;

public class Notification {

    public String command;
    public String title;
    public String text;
    public String callbackClass;
    public boolean ongoing;
    /**
     * System milliseconds cast to int, so only the low 32 bits remain.
     */
    public int requestID = (int) System.currentTimeMillis();
    int id;
    FragmentActivity fa;

    public Notification(FragmentActivity fa) {
        Device dev = new Device();
        this.fa = fa;
        this.ongoing = false;
        // Seconds since the epoch. For example, 5,000 ms gives 5. A second notification built in
        // the same second gets the same id.
        id = (int) (new Date().getTime() / 1000 % Integer.MAX_VALUE);
        String pkg = (String) dev.getBuildConfigValue(this.fa.getApplicationContext(), "APPLICATION_ID");
        callbackClass = pkg + ".NotificationCallback";


    }


}
