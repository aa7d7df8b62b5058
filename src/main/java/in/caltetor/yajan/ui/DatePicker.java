/*
 * Shows a DatePickerDialog opened on the date given to setDate. When the user sets a date, it is
 * sent to the page by calling dev.control.callback._callbackDatePicker through WebBrowser.runJs.
 * setWebBrowser must come before the user confirms a date.
 */
package in.caltetor.yajan.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date dialog whose pick is told to the page as 'yyyy-MM-dd'.
 */
public class DatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    WebBrowser browser;
    String date;

    public void setWebBrowser(WebBrowser browser) {
        this.browser = browser;
    }

    /**
     * The date the dialog opens on, "yyyy-MM-dd"; today when none or unreadable.
     */
    public void setDate(String date) {
        this.date = date;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // Non-lenient, so "2024-13-45" fails instead of rolling over into a later date,
                // and the dialog keeps today.
                format.setLenient(false);
                calendar.setTime(format.parse(date));
            } catch (ParseException e) {
                // today
            }
        }
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
        // The dialog counts months from 0, so year 2024, month 2, day 5 gives "2024-03-05".
        String picked = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
        browser.runJs("dev.control.callback._callbackDatePicker('" + picked + "')");
    }
}
