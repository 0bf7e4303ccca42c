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
		Item counter = new Item(4201L);
		counter.setTitle("Občanské průkazy");
		DB.createSession().getItemDao().insert(counter);
		DB.createSession().getAttributeDao().insert(new Attribute(420101L, null, 1, "Přepážka", AttributeType.BOOKING_QUEUE.type, null, "7", 4201L));
	}

	private static BookingActivity open() {
		return Robolectric.buildActivity(BookingActivity.class,
				BookingActivity.intent(RuntimeEnvironment.getApplication(), 420101L)).setup().get();
	}

	private static void pick(BookingActivity screen, Calendar day) {
		row(screen, 1).findViewById(R.id.btnButton).performClick();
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

	@Test
	public void booking_freeSlotsThenBookThenConflict() throws Exception {
		AccountTest.register("petr.booking@example.org");
		Calendar day = inDays(2);
		while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		BookingActivity first = open(), second = open();
		pick(first, day);
		runAction(first);
		pick(second, day);
		runAction(second);
		assertEquals(2 + 8, ((ViewGroup) first.findViewById(R.id.widgetList)).getChildCount());
		Button eight = row(first, 2).findViewById(R.id.btnButton);
		assertEquals("08:00", eight.getText().toString());

		eight.performClick();
		runAction(first);
		assertTrue(first.isFinishing());
		List<Attribute> booked = DB.loadAttributes(4201L, AttributeType.BOOKING);
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(day.getTime()) + " 08:00:00", booked.get(0).getValue());

		row(second, 2).findViewById(R.id.btnButton).performClick();
		runAction(second);
		assertEquals("Tento termín je již obsazen", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
	}

	@Test
	public void booking_dateRangeRules() {
		BookingActivity screen = open();
		pick(screen, inDays(0));
		assertEquals("Na dnešek už rezervovat nelze, vyberte pozdější den", ShadowToast.getTextOfLatestToast());
		pick(screen, inDays(-1));
		assertEquals("Nelze rezervovat den v minulosti", ShadowToast.getTextOfLatestToast());
		pick(screen, inDays(31));
		assertEquals("Rezervovat lze nejvýše 30 dní dopředu", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
