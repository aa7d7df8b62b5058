/*
 * Activity that closes as soon as it is created, so opening it from a notification tap shows
 * nothing.
 */
package in.caltetor.yajan.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class NotificationCallback extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
