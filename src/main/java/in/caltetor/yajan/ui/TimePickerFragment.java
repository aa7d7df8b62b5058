/*
 * Shows a 24-hour TimePickerDialog starting at the current time, and sends the chosen time to the
 * page through WebBrowser.runJs once the user sets it.
 */
package in.caltetor.yajan.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * A time of day dialog whose pick is told to the page as 'HH:mm'.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    WebBrowser browser;

    public void setWebBrowser(WebBrowser browser) {
        this.browser = browser;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // true picks the 24-hour view, which matches the HH:mm answer.
        return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Zero-padded, so hour 7 and minute 5 become "07:05".
        String picked = String.format(Locale.US, "%02d:%02d", hour, minute);
        browser.runJs("dev.control.callback._callbackTimePicker('" + picked + "')");
    }
}
