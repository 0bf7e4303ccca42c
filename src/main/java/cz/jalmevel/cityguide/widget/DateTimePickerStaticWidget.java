/*
 * Extends the date picker widget so that picking a day opens a 24-hour time dialog, whose hour and
 * minute are then written into the same Date before the label shows date and time. The order
 * matters: the parent onDateSet first sets the date at the start of the day, then the time dialog
 * opens, and onTimeSet changes that object in place. The widget also carries an integer tag for
 * callers and an error TextView from its own layout, hidden on each redraw and shown by setError.
 * Restoring lets the parent restore the date first, then rebuilds the time dialog from it.
 */
package cz.jalmevel.cityguide.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.BaseActivity;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.util.BundleUtils;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerStaticWidget extends DatePickerStaticWidget implements TimePickerDialog.OnTimeSetListener {

    /**
     * Chosen by the caller, returned by getTag and saved in the bundle; restoring without the key
     * gives 0.
     */
    private int tag;

    /**
     * Looked up again on every redraw; until the first redraw it is null and setError does
     * nothing.
     */
    private TextView error;

    /**
     * The last argument true asks the picker for 24-hour mode; seeded with the filter-from hour
     * and minute.
     */
    private TimePickerDialog timePickerDialogFrom;

    public DateTimePickerStaticWidget()
    {
    }

    public DateTimePickerStaticWidget(String title, int leftIconResourceId, int tag)
    {
        super(title, leftIconResourceId);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Application.App.getPreferences().getFilterEventFrom());
        this.tag = tag;
        timePickerDialogFrom = TimePickerDialog.newInstance(this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
    }

    @Override
    public int getViewLayoutId() {
        // This layout must contain tv_error for the error text to appear.
        return R.layout.widget_errorbutton;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        super.onDateSet(view, year, monthOfYear, dayOfMonth);
        // The cast needs the widget's context to be a BaseActivity; the parent call has already
        // set date, which onTimeSet relies on.
        timePickerDialogFrom.show(((BaseActivity)getContext()).getSupportFragmentManager(),
                DATEPICKER_FROM_TAG);
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Changes the Date object in place; picking 14 and 5 makes the time part of the label read
        // 14:05.
        date.setHours(hourOfDay);
        date.setMinutes(minute);
        label = CalendarUtils.format(date, "dd. MMM. yyyy HH:mm" );
        redraw();
    }

    @Override
    public void redraw() {
        super.redraw();

        // Every redraw hides the error again, so a message has to be set again after any redraw.
        error = (TextView)view.findViewById(R.id.tv_error);
        if (error != null) {
            error.setVisibility(View.GONE);
        }
    }

    public void setError(String errorMessage) {
        if (error == null) {
            return;
        }
        // A null or empty message hides the error view.
        if (StringUtils.isNotEmpty(errorMessage)) {
            error.setText(errorMessage);
            error.setVisibility(View.VISIBLE);
        }
        else {
            error.setVisibility(View.GONE);
        }
    }

    public int getTag()
    {
        return tag;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(long timestamp) {
        // A timestamp of 0 means no value: date, label and view are all left as they were.
        if (timestamp == 0)
            return;
        date = new Date(timestamp);
        label = CalendarUtils.format(date, "dd. MMM. yyyy HH:mm");
        redraw();
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putInt("tag", tag);
    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        // By this point the parent has restored date, so the time dialog opens on the restored
        // hour and minute.
        tag = BundleUtils.getInt(b, "tag", 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? Application.App.getPreferences().getFilterEventFrom() : date);
        timePickerDialogFrom = TimePickerDialog.newInstance(this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
    }
}
