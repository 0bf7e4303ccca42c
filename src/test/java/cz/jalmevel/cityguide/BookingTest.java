/*
 * Tests for the praha13 booking screen and the generic booking screen. Both are driven through
 * FormSteps rows, a date-picker fragment and the action run that talks to StubServer. Before each
 * test, StubServer starts and two counter items, 4201 and 4202, are inserted. Each item gets one
 * booking-queue attribute with value 7. Booked terms end up as BOOKING attributes of the item,
 * which the tests read back from the database.
 */
package cz.jalmevel.cityguide;

import static cz.jalmevel.cityguide.FormSteps.row;
import static cz.jalmevel.cityguide.FormSteps.runAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.fourmob.datetimepicker.date.DatePickerDialog;

import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.praha13.BookingActivity;
import cz.jalmevel.cityguide.util.DB;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Appointment booking of an office counter (an item with a booking queue) for the logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

	@Before
	public void bookableItem() throws Exception {
		StubServer.start();
		// Attribute guids are guid * 100 + 1, giving 420101 and 420201; open() uses the first.
		for (long guid = 4201; guid <= 4202; guid++) {
			Item counter = new Item(guid);
			counter.setTitle("Občanské průkazy");
			DB.createSession().getItemDao().insert(counter);
			DB.createSession().getAttributeDao().insert(new Attribute(guid * 100 + 1, null, 1, "Přepážka", AttributeType.BOOKING_QUEUE.type, null, "7", guid));
		}
	}

	private static BookingActivity open() {
		// The intent carries the queue attribute's guid 420101, not the item guid.
		return Robolectric.buildActivity(BookingActivity.class,
				BookingActivity.intent(RuntimeEnvironment.getApplication(), 420101L)).setup().get();
	}

	/**
	 * Clicks the row's date button, then idles so the picker fragment is attached under the tag
	 * datepickerfrom. It then selects the day as a user would and idles again, so the screen
	 * reacts. Calendar.MONTH is zero-based, as the picker's callback takes it.
	 */
	private static void pick(BaseStaticActivity screen, int row, Calendar day) {
		row(screen, row).findViewById(R.id.btnButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((DatePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("datepickerfrom"))
				.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Calendar inDays(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		return day;
	}

	/**
	 * Starts two days ahead and moves past a weekend. For example, from a Thursday +2 is Saturday,
	 * so the loop moves on to Monday.
	 */
	private static Calendar workingDay() {
		Calendar day = inDays(2);
		while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return day;
	}

	@Test
	public void booking_freeSlotsThenBookThenConflict() throws Exception {
		// A registered account is needed before a term can be booked.
		AccountTest.register("petr.booking@example.org");
		Calendar day = workingDay();
		// Two screens on the same queue and day make the same slot collide.
		BookingActivity first = open(), second = open();
		pick(first, 1, day);
		// Each runAction loads the free slots for the picked day.
		runAction(first);
		pick(second, 1, day);
		runAction(second);
		// The list has ten rows: two rows before the slots and eight slot buttons, the first of
		// which (08:00) is row 2.
		assertEquals(2 + 8, ((ViewGroup) first.findViewById(R.id.widgetList)).getChildCount());
		Button eight = row(first, 2).findViewById(R.id.btnButton);
		assertEquals("08:00", eight.getText().toString());

		eight.performClick();
		// Booking the first slot finishes the first screen and stores the term as dd.MM.yyyy
		// HH:mm:ss.
		runAction(first);
		assertTrue(first.isFinishing());
		List<Attribute> booked = DB.loadAttributes(4201L, AttributeType.BOOKING);
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(day.getTime()) + " 08:00:00", booked.get(0).getValue());

		// The second screen still lists the slot it loaded earlier, so booking it is refused with
		// the taken message and the screen stays open.
		row(second, 2).findViewById(R.id.btnButton).performClick();
		runAction(second);
		assertEquals("Tento termín je již obsazen", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
	}

	@Test
	public void booking_dateRangeRules() {
		BookingActivity screen = open();
		// Today, yesterday and 31 days ahead are each refused with their own toast, and no
		// activity is started.
		pick(screen, 1, inDays(0));
		assertEquals("Na dnešek už rezervovat nelze, vyberte pozdější den", ShadowToast.getTextOfLatestToast());
		pick(screen, 1, inDays(-1));
		assertEquals("Nelze rezervovat den v minulosti", ShadowToast.getTextOfLatestToast());
		pick(screen, 1, inDays(31));
		assertEquals("Rezervovat lze nejvýše 30 dní dopředu", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void genericBooking_needsContactsThenBooks() throws Exception {
		cz.jalmevel.cityguide.BookingActivity screen = Robolectric.buildActivity(cz.jalmevel.cityguide.BookingActivity.class,
				new android.content.Intent(RuntimeEnvironment.getApplication(), cz.jalmevel.cityguide.BookingActivity.class)
						.putExtra("PARAM_ITEM_GUID", 4202L)).setup().get();
		// On the generic screen the date is in row 6 and row 8 holds the booking button. The
		// button is refused until rows 2 to 4 (name, e-mail, phone) are filled.
		pick(screen, 6, workingDay());
		runAction(screen);
		row(screen, 8).findViewById(R.id.btnButton).performClick();
		assertEquals("Vyplňte všechny povinné údaje", ShadowToast.getTextOfLatestToast());
		FormSteps.type(screen, 2, "Petr Novák");
		FormSteps.type(screen, 3, "petr@example.org");
		FormSteps.type(screen, 4, "777123456");
		row(screen, 8).findViewById(R.id.btnButton).performClick();
		runAction(screen);
		assertEquals(1, DB.loadAttributes(4202L, AttributeType.BOOKING).size());
		// After the booking is stored, a dialog is left showing.
		assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
