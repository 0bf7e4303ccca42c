/*
 * Button widget that opens a date picker, stores the picked day as a Date at the start of that
 * day, shows it in its label and passes the pick on to the hosting context if that context listens
 * for dates. The dialog is built in the titled constructor, seeded from the preferences'
 * filter-from date, and rebuilt in onRestoreInstanceState from the restored date, so one of those
 * must run before onClick. A click walks the view's context chain to find the BaseActivity whose
 * fragment manager shows the dialog. Saving and restoring carry the date as a millisecond
 * timestamp, with -1 for no date.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.BaseActivity;
import cz.jalmevel.util.BundleUtils;
import cz.jalmevel.util.CalendarUtils;

import java.util.Calendar;
import java.util.Date;

public class DatePickerStaticWidget extends ButtonStaticWidget implements DatePickerDialog.OnDateSetListener {

    /**
     * Fragment tag for the shown dialog; DateTimePickerStaticWidget shows its time dialog under
     * the same tag.
     */
    public static final String DATEPICKER_FROM_TAG = "datepickerfrom";
    /**
     * Not assigned by the no-arg constructor, so it stays null until onRestoreInstanceState
     * rebuilds it.
     */
    private DatePickerDialog datePickerDialogFrom;

    /**
     * Null until a day is picked or restored; protected so DateTimePickerStaticWidget can write
     * hours and minutes into the same object.
     */
    protected Date date;

    public DatePickerStaticWidget()
    {
    }

    public DatePickerStaticWidget(String title, int leftIconResourceId)
    {
        super(title, leftIconResourceId);
        // The dialog opens on the day held in the filter-from preference; Calendar.MONTH is
        // zero-based, so January is 0.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Application.App.getPreferences().getFilterEventFrom());
        datePickerDialogFrom = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), false);
        datePickerDialogFrom.setYearRange(2010, 2036);
        datePickerDialogFrom.setCloseOnSingleTapDay(true);
    }

    @Override
    public void onClick(View view) {
        // The view's context may be a wrapper around the activity; if no BaseActivity is found the
        // click does nothing.
        BaseActivity activity = getActivity(view.getContext());
        if (activity != null) {
            datePickerDialogFrom.show(activity.getSupportFragmentManager(),
                    DATEPICKER_FROM_TAG);
        }
    }

    private BaseActivity getActivity(Context context) {
        // An Activity is itself a ContextWrapper, so the inner check returns it before unwrapping
        // goes further; the loop ends with null at the first context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof BaseActivity) {
                return (BaseActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        // The label shows the short weekday name, then a two-digit day, a two-digit month and a
        // four-digit year separated by dots.
        date = CalendarUtils.dayStart(CalendarUtils.create(dayOfMonth, monthOfYear, year));
        label = CalendarUtils.format(date, "EE dd.MM.yyyy" );
        redraw();

        // At most one host listener is told: the library listener wins, and the platform listener
        // gets null in place of a dialog because no platform dialog exists here.
        if ( getContext() instanceof DatePickerDialog.OnDateSetListener ) {
            ((DatePickerDialog.OnDateSetListener)getContext()).onDateSet(view, year, monthOfYear, dayOfMonth);
        } else if (getContext() instanceof android.app.DatePickerDialog.OnDateSetListener) {
            ((android.app.DatePickerDialog.OnDateSetListener) getContext()).onDateSet(null, year, monthOfYear, dayOfMonth);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // Calling this before any day is picked stores -1 under "date".
        b.putLong("date", (date == null ? -1 : date.getTime()));
    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        date = BundleUtils.getDateFromTimestamp(b, "date");
        // The dialog is not kept in the bundle, so it is rebuilt here, opening on the restored day
        // or on the preference date when none was saved.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date == null ? Application.App.getPreferences().getFilterEventFrom() : date);
        datePickerDialogFrom = DatePickerDialog.newInstance(this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), false);
        datePickerDialogFrom.setYearRange(2010, 2036);
        datePickerDialogFrom.setCloseOnSingleTapDay(true);
    }
}
