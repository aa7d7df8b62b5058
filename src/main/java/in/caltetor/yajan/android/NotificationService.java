/*
 * Posts a Notification object as a status-bar notification and plays the default notification
 * sound. The constructor gets the notification manager and the default tone once. send builds the
 * notification, points its tap action at the activity named by callbackClass with the command,
 * title and text as extras, posts it and then plays the tone.
 */
package in.caltetor.yajan.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;

import in.caltetor.yajan.R;

public class NotificationService {
    NotificationManager mNotificationManager;
    Uri notificationRingtoneRoot;
    Ringtone notificationTone;
    FragmentActivity fa;

    public NotificationService(FragmentActivity fa) {
        this.fa = fa;
        mNotificationManager = (NotificationManager) this.fa.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationRingtoneRoot = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The tone is resolved once here and reused by every send.
        notificationTone = RingtoneManager.getRingtone(this.fa.getApplicationContext(), notificationRingtoneRoot);
    }

    public boolean send(Notification n) throws ClassNotFoundException {

        NotificationCompat.Builder b = new NotificationCompat.Builder(fa)
                .setSmallIcon(R.drawable.mashal_mask_whight)
                .setContentTitle(n.title)
                .setContentText(n.text)
                .setOngoing(n.ongoing)
                .setColor(Color.parseColor("#ff7700"));


        // Class.forName runs before the try block, so an unknown callbackClass throws
        // ClassNotFoundException to the caller and nothing is posted.
        Intent newIntent = new Intent(fa, Class.forName(n.callbackClass));
        newIntent.putExtra("command", n.command);
        newIntent.putExtra("title", n.title);
        newIntent.putExtra("text", n.text);
        // Each request gets its own action. PendingIntents that differ only in extras count as
        // equal, so without this, request code 0 with FLAG_UPDATE_CURRENT would make every
        // notification share one intent and the newest extras.
        newIntent.setAction("myString" + n.requestID);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            PendingIntent p = PendingIntent.getActivity(fa.getApplicationContext(), 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            b.setContentIntent(p);
            b.setAutoCancel(true);

            // Posting with an id that is already shown replaces that notification.
            mNotificationManager.notify(n.id, b.build());
            try {
                // A failure to play the tone is only printed; send still returns true.
                notificationTone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } catch (Exception e) {
            System.out.print(e.getMessage());
            // Any failure while building or posting reports false instead of throwing.
            return false;
        }
    }

    public void notificationCallback(Notification n) {

    }


}
