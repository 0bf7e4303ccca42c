/*
 * Lets the user book a time slot for the item that a booking attribute points to. onCreate loads
 * the attribute and its item, then shows a label and a date picker. onDateSet checks the picked
 * day and asks the server for free slots, and onActivityResult turns those slots into book
 * buttons. book, called back through BookingDelegate, sends the reservation. selectedDate links
 * these steps: it is set when a valid date is picked, reused by book and kept across recreation in
 * the saved state.
 */
package cz.jalmevel.cityguide.praha13;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import cz.jalmevel.action.ActionResult;
import cz.jalmevel.cityguide.ActionActivity;
import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.BaseStaticActivity;
import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Content;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.BookingDelegate;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.widget.BookButtonStaticWidget;
import cz.jalmevel.cityguide.widget.ButtonStaticWidget;
import cz.jalmevel.cityguide.widget.DatePickerStaticWidget;
import cz.jalmevel.cityguide.widget.TextStaticWidget;
import cz.jalmevel.util.B;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;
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
	 * The two request codes keep the free-slot fetch and the reservation apart when results come
	 * back in onActivityResult.
	 */
	private static final int REQ_CODE_LIST = 55341;
	private static final int REQ_CODE_BOOK = 55342;
	private static final String PARAM_ATTRIBUTE_GUID = "PARAM_ATTRIBUTE_GUID";
	private String selectedDate;
	private long attributeGuid = -1;
	private Attribute attribute;
	private Item item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setTitle(R.string.booking_title);

		// Without the extra the guid stays -1; if no attribute or item loads for it, the activity
		// finishes.
		attributeGuid = B.getLong(getIntent(), PARAM_ATTRIBUTE_GUID, -1);
		reloadData();

		if (item == null) {
			finish();
		} else {
			// Widgets are added only on first creation; on recreation only selectedDate is read
			// back here.
			if (savedInstanceState == null) {
				final StaticWidgetListModel model = adapter.getModel();
				model.add(new TextStaticWidget(getString(R.string.booking_label)));
				model.add(new DatePickerStaticWidget(getString(R.string.booking_choose_date), R.drawable.ic_button_calendar));
			} else {
				selectedDate = savedInstanceState.getString("selectedDate");
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("selectedDate", selectedDate);
	}

	private void reloadData() {
		// item stays null when the attribute is missing, and onCreate then finishes the activity.
		attribute = DB.loadAttribute(attributeGuid);
		if (attribute != null)
			item = DB.loadItem(attribute.getAttributeItem());
	}

	@Override
	public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
		// Stored free slots and the slot buttons of any earlier pick are cleared before the new
		// date is checked, so a rejected date leaves no buttons behind.
		DB.removeAllFreeHours(item.getGuid());
		{// Remove the time slot buttons of the previously picked date
			final Iterator<StaticWidget> itr = adapter.getModel().iterator();
			while (itr.hasNext()) {
				StaticWidget widget = itr.next();
				// The date picker widget is kept; only the other button widgets are removed.
				if (widget instanceof ButtonStaticWidget && !(widget instanceof DatePickerStaticWidget)) {
					itr.remove();
				}
			}
		}

		final Date pickedDate = CalendarUtils.create(dayOfMonth, monthOfYear, year);
		// Accepted days run from after today up to 30 days past the start of today. Earlier days
		// and today itself are rejected, each with its own message.
		if (CalendarUtils.is1Before2(pickedDate, CalendarUtils.dayStart())) {
			Toasts.showLongToast(R.string.error_oldDate);
			return;
		}

		if (CalendarUtils.isToday(pickedDate)) {
			Toasts.showLongToast(R.string.error_todayDate);
			return;
		}

		final Date monthLater = CalendarUtils.shiftDays(CalendarUtils.dayStart(), 30);
		if (CalendarUtils.is1After2(pickedDate, monthLater)) {
			Toasts.showLongToast(R.string.error_farFuture);
			return;
		}

		// The picker counts months from 0, hence the +1: day 5, monthOfYear 2 and year Y give
		// "5.3.Y".
		selectedDate = dayOfMonth + "." + (monthOfYear + 1) + "." + year;

		final String url = getString(R.string.api_url_booking_available_terms);
		final Parameters fetchFreeSlots = new Parameters();
		fetchFreeSlots.add(new Parameter("numberRowId", attribute.getValue()));
		fetchFreeSlots.add(new Parameter("day", selectedDate));
		fetchFreeSlots.add(new Parameter("attributeItem", item.getGuid()));
		// The result comes back to onActivityResult under REQ_CODE_LIST.
		ActionActivity.show(this, REQ_CODE_LIST, url, fetchFreeSlots);
	}

	@Override
	public void book(long itemGuid, String time) {
		final String url = getString(R.string.api_url_booking_reserve);
		final Content content = AppUtils.loadContent();
		final Parameters reserve = new Parameters();
		reserve.add(new Parameter("userToken", content.getUserToken()));
		reserve.add(new Parameter("email", content.getUserEmail()));
		reserve.add(new Parameter("password", content.getUserPassword()));
		reserve.add(new Parameter("numberRowId", attribute.getValue()));
		reserve.add(new Parameter("day", selectedDate));
		reserve.add(new Parameter("time", time));
		reserve.add(new Parameter("attributeItem", item.getGuid()));
		ActionActivity.show(this, REQ_CODE_BOOK, url, reserve, ActionResult.createHandler().replaceMessage("CONFLICT", R.string.error_dateAlreadyBooked));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActionResult actionResult = ActionActivity.onActionResult(REQ_CODE_LIST, requestCode, resultCode, data);// free hours were fetched

		if (actionResult != null && actionResult.is("SUCCESS")) {
			// A successful fetch leaves the free slots stored as FREE_SLOT attributes of the item.
			// Each becomes a button carrying its text and value, and all are deleted right
			// afterwards so the next pick starts empty.
			final List<Attribute> freeHours = DB.loadAttributes(item.getGuid(), AttributeType.FREE_SLOT);
			final StaticWidgetListModel model = adapter.getModel();
			if (EmptinessChecker.isEmpty(freeHours))
				Toasts.showLongToast(this, R.string.booking_no_time_slots);
			else
				for (final Attribute freeHour : freeHours)
					model.add(new BookButtonStaticWidget(freeHour.getText(), item.getGuid(), freeHour.getValue()));

			DB.removeAllFreeHours(item.getGuid());
		}

		actionResult = ActionActivity.onActionResult(REQ_CODE_BOOK, requestCode, resultCode, data);// reservation was made
		if (actionResult != null && actionResult.is("SUCCESS")) {
			// A successful reservation reloads the item, tells the item change listeners about it
			// and closes the activity.
			Application.App.fireItemChangeListeners(AppUtils.loadItem(item.getGuid()));
			finish();
		}
	}

	public static Intent intent(final Context context, final long attributeGuid) {
		final Intent intent = Intents.intent(context, R.string.activity_booking);
		intent.putExtra(PARAM_ATTRIBUTE_GUID, attributeGuid);
		return intent;
	}
}
