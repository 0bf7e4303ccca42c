/*
 * Shows a booking form for one item and runs a two-step server exchange. onCreate loads the item
 * whose guid came through intent(), and reloadData keeps its booking queue id. Picking a date in
 * onDateSet checks the date and asks ActionActivity for free times. onActivityResult turns the
 * free-slot attributes stored in DB into book buttons. book(), the BookingDelegate callback,
 * checks the form and sends the reservation with the stored date. selectedDate and the entered
 * values are shared by these steps and kept across recreation through the instance state.
 */
package cz.jalmevel.cityguide;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import cz.jalmevel.action.ActionResult;
import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.BookingDelegate;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.widget.BookButtonStaticWidget;
import cz.jalmevel.cityguide.widget.ButtonStaticWidget;
import cz.jalmevel.cityguide.widget.CaptionStaticWidget;
import cz.jalmevel.cityguide.widget.DatePickerStaticWidget;
import cz.jalmevel.cityguide.widget.EditStaticWidget;
import cz.jalmevel.cityguide.widget.TextStaticWidget;
import cz.jalmevel.util.B;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.util.Toasts;
import cz.jalmevel.widget.statics.StaticWidget;
import cz.jalmevel.widget.statics.StaticWidgetListModel;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.taltevik.Parameter;
import org.taltevik.Parameters;

public class BookingActivity extends BaseStaticActivity implements DatePickerDialog.OnDateSetListener, BookingDelegate {

    /**
     * Request codes let onActivityResult tell the reservation reply from the free-times reply.
     */
    private static final int REQ_CODE_BOOK = 55342;
    private static final int REQ_CODE_LIST = 55341;

    private static final String PARAM_ITEM_GUID = "PARAM_ITEM_GUID";

    private long itemGuid = -1;

    private Item item;

    /**
     * Stays -1 when the item has no BOOKING_QUEUE attribute or its value is not a number, and is
     * then sent to the server as -1.
     */
    private int cinnostId = -1;

    /**
     * Day, one-based month and year joined by dots; day 5 with zero-based month 2 gives "5.3."
     * followed by the year.
     */
    private String selectedDate;

    private String enteredName;
    private String enteredPhone;
    /**
     * The same spelling is used as the instance-state key, so a rename must change both places.
     */
    private String eteredEmail;

    private static final int FIELD_NAME = 1;
    private static final int FIELD_EMAIL = 2;
    private static final int FIELD_PHONE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.setTitle(R.string.booking_title);

        itemGuid = B.getLong(getIntent(), PARAM_ITEM_GUID, -1L);

        // Must run before the null check, which finishes the activity when no item exists for the
        // guid.
        reloadData();

        if (item == null) {
            finish();
            return;
        }

        // The widget list is built only on a fresh start; on recreation only the four values are
        // read back.
        if (savedInstanceState == null) {
            StaticWidgetListModel model = adapter.getModel();
            model.add(new TextStaticWidget(getString(R.string.booking_label)));
            model.add(new CaptionStaticWidget(getString(R.string.booking_caption_info), ""));
            model.add(new EditStaticWidget(FIELD_NAME, "", getString(R.string.booking_name), 1));
            model.add(new EditStaticWidget(FIELD_EMAIL, "", getString(R.string.booking_email), 32));
            model.add(new EditStaticWidget(FIELD_PHONE, "", getString(R.string.booking_phone), 3));
            model.add(new CaptionStaticWidget(getString(R.string.booking_caption_datetime), ""));
            model.add(new DatePickerStaticWidget(getString(R.string.booking_choose_date), R.drawable.ic_button_calendar));
        } else {
            selectedDate = savedInstanceState.getString("selectedDate");
            enteredName = savedInstanceState.getString("enteredName");
            eteredEmail = savedInstanceState.getString("eteredEmail");
            enteredPhone = savedInstanceState.getString("enteredPhone");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match the ones read back in onCreate.
        outState.putString("selectedDate", selectedDate);
        outState.putString("enteredName", enteredName);
        outState.putString("eteredEmail", eteredEmail);
        outState.putString("enteredPhone", enteredPhone);
    }

    /**
     * Loads the item and takes the first BOOKING_QUEUE attribute as the queue id; a value that is
     * not a number leaves cinnostId unchanged.
     */
    private void reloadData() {
        item = DB.loadItem(itemGuid);

        if (item == null) {
            return;
        }

        List<Attribute> cinnostAttrs = AppUtils.extractAttributes(AttributeType.BOOKING_QUEUE,
                item.getItemAttributes());

        if (cinnostAttrs.size() > 0) {
            try {
                cinnostId = Integer.parseInt(cinnostAttrs.get(0).getValue());
            } catch (NumberFormatException ignored) {

            }
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // Stored free hours and earlier time buttons are cleared before the date is checked, so a
        // rejected date leaves no stale buttons; the date picker row itself is kept so another
        // date can be chosen.
        DB.removeAllFreeHours(item.getGuid());

        // remove all already selected hours
        Iterator<StaticWidget> i = adapter.getModel().iterator();

        while (i.hasNext()) {
            StaticWidget widget = i.next();

            if (widget instanceof ButtonStaticWidget && !(widget instanceof DatePickerStaticWidget)) {
                i.remove();
            }
        }

        // month is zero-based here, which is why selectedDate adds one to it.
        Date selected = CalendarUtils.create(day, month, year);

        // Accepted dates run from tomorrow to thirty days after the start of today; past dates,
        // today and later dates each get their own toast.
        if (CalendarUtils.is1Before2(selected, CalendarUtils.dayStart())) {
            Toasts.showLongToast(R.string.error_oldDate);
            return;
        }

        if (CalendarUtils.isToday(selected)) {
            Toasts.showLongToast(R.string.error_todayDate);
            return;
        }

        if (CalendarUtils.is1After2(selected, CalendarUtils.shiftDays(CalendarUtils.dayStart(), 30))) {
            Toasts.showLongToast(R.string.error_farFuture);
            return;
        }

        // Set only after the date passes the checks, so a rejected date keeps the previous value
        // that book() would send.
        selectedDate = day + "." + (month + 1) + "." + year;

        String url = getString(R.string.api_url_booking_available_terms);

        Parameters params = new Parameters();

        params.add(new Parameter("cinnostID", cinnostId));
        params.add(new Parameter("day", selectedDate));
        params.add(new Parameter("attributeItem", item.getGuid()));

        ActionActivity.show(this, REQ_CODE_LIST, url, params);
    }

    /**
     * Reads the three edit fields by id at the moment a time is chosen; time is the free-slot
     * value that the button was built with.
     */
    @Override
    public void book(long bookingId, String time) {
        enteredName = getValue(FIELD_NAME);
        eteredEmail = getValue(FIELD_EMAIL);
        enteredPhone = getValue(FIELD_PHONE);

        // The phone is required only when the booking_phone_mandatory resource is true; name and
        // email are always required.
        boolean phoneValid = !(getResources().getBoolean(R.bool.booking_phone_mandatory) && StringUtils.isEmpty(enteredPhone));

        if (!phoneValid || StringUtils.isOneEmpty(enteredName, eteredEmail)) {
            Toasts.showLongToast(getString(R.string.booking_validate_mandatory));
            return;
        }

        // validace emailu
        if (!Patterns.EMAIL_ADDRESS.matcher(eteredEmail).matches()) {
            Toasts.showLongToast(getString(R.string.booking_validate_unvalidemail));
            return;
        }

        String url = getString(R.string.api_url_booking_reserve);

        Parameters params = new Parameters();

        params.add(new Parameter("cinnostID", cinnostId));
        params.add(new Parameter("name", enteredName));
        params.add(new Parameter("email", eteredEmail));

        // Phone is sent only when entered.
        if (StringUtils.isNotEmpty(enteredPhone)) {
            params.add(new Parameter("phone", enteredPhone));
        }

        params.add(new Parameter("day", selectedDate));
        params.add(new Parameter("time", time));
        params.add(new Parameter("attributeItem", item.getGuid()));

        ActionActivity.show(this, REQ_CODE_BOOK, url, params,
                ActionResult.createHandler().replaceMessage("CONFLICT", R.string.error_dateAlreadyBooked));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each result is checked against both request codes.
        ActionResult datesResult = ActionActivity.onActionResult(REQ_CODE_LIST, requestCode, resultCode, data);

        if (datesResult != null && datesResult.is("SUCCESS")) {
            List<Attribute> freeSlots = DB.loadAttributes(item.getGuid(), AttributeType.FREE_SLOT);

            StaticWidgetListModel model = adapter.getModel();

            if (EmptinessChecker.isEmpty(freeSlots)) {
                Toasts.showLongToast(this, R.string.booking_no_time_slots);
            } else {
                for (Attribute a : freeSlots) {
                    // One button per free slot, labelled by the attribute text and carrying its
                    // value as the time; the buttons are appended after the date picker.
                    model.add(new BookButtonStaticWidget(a.getText(), item.getGuid(), a.getValue()));
                }
            }

            // The free slots are only needed to build the buttons, so they are removed from DB
            // once the buttons exist.
            DB.removeAllFreeHours(item.getGuid());
        }

        ActionResult bookResult = ActionActivity.onActionResult(REQ_CODE_BOOK, requestCode, resultCode, data);

        if (bookResult != null && bookResult.is("SUCCESS")) {
            // Reloads the item so listeners see the state after the reservation.
            Application.App.fireItemChangeListeners(AppUtils.loadItem(item.getGuid()));
            showInformationDialog();
        }
    }

    // dialog s potvrzenim a informaci o prevzeti informaci o potvrzeni rezervace
    private void showInformationDialog() {
        String message = getString(R.string.booking_confirmation_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setTitle(R.string.booking_confirmation_title)
                .setPositiveButton(R.string.booking_confirmation_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Launches this activity for the given item; onCreate reads the guid back under
     * PARAM_ITEM_GUID.
     */
    public static Intent intent(Context c, long itemGuid) {
        Intent intent = Intents.intent(c, R.string.activity_booking);
        intent.putExtra(PARAM_ITEM_GUID, itemGuid);
        return intent;
    }

    /**
     * Returns the value of the first edit widget with the given field id, or null when the list
     * has no such field.
     */
    private String getValue(int id) {
        for (StaticWidget widget : adapter.getModel()) {
            if (widget instanceof EditStaticWidget) {
                EditStaticWidget ews = (EditStaticWidget) widget;

                if (ews.id == id) {
                    return ews.getValue();
                }
            }
        }

        return null;
    }
}
