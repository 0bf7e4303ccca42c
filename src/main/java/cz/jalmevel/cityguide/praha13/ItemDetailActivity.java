/*
 * Extends the shared item detail screen with booking widgets. After the base class loads its
 * widgets, onLoadData works out where they end and inserts new widgets there. Each booking queue
 * attribute gets a caption and a button that opens BookingActivity. Each existing booking gets a
 * caption, its date with its category and an add-to-calendar button.
 */
package cz.jalmevel.cityguide.praha13;

import android.content.Context;
import android.content.Intent;

import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.util.ItemChangeListener;
import cz.jalmevel.cityguide.widget.CaptionWidget;
import cz.jalmevel.cityguide.widget.IntentButtonWidget;
import cz.jalmevel.cityguide.widget.MakeBookingButtonWidget;
import cz.jalmevel.cityguide.widget.TextWidget;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel;

import java.util.Date;
import java.util.List;

public class ItemDetailActivity extends cz.jalmevel.cityguide.ItemDetailActivity implements ItemChangeListener {

	@Override
	public void onLoadData() {
		super.onLoadData();
		int position;
		final DynamicWidgetListModel model = adapter.getModel();

		final Item item = DB.loadItem(itemGuid);
		// A missing item closes the screen before any widget is added.
		if (item == null) {
			finish();
			return;
		}
		// position is the insertion index after the base widgets: 2 with an image slider, else 1,
		// plus 3 when the item has text and 1 for events. An event item with images and text gives
		// 2 + 3 + 1 = 6.
		if (!AppUtils.createImageSliderWidgetKeys(this, item.getGuid(), false).isEmpty())
			position = 2;
		else
			position = 1;

		if (StringUtils.isNotEmpty(item.getText()))
			position += 3;

		final DashboardItem dashboardItem = DashboardItem.valueOf(item);
		if (DashboardItem.EVENTS.equals(dashboardItem))
			position++;

		// Offer booking
		final List<Attribute> bookingQueue = AppUtils.extractAttributes(AttributeType.BOOKING_QUEUE, item.getItemAttributes());
		if (EmptinessChecker.isNotEmpty(bookingQueue))
			for (final Attribute attribute : bookingQueue) {
				// position++ places each new widget right after the one before it, so the widget
				// groups keep the order of the attributes.
				model.add(position++, new CaptionWidget(getString(R.string.detail_booking), null));
				model.add(position++, new MakeBookingButtonWidget("Pro rezervaci použijte web", R.drawable.ic_button_calendar,
						BookingActivity.intent(this, attribute.getGuid())));
			}

		// Show currently booked dates
		final List<Attribute> dates = AppUtils.extractAttributes(AttributeType.BOOKING, item.getItemAttributes());
		if (EmptinessChecker.isNotEmpty(dates))
			for (final Attribute date : dates) {
				final String sDate = date.getValue();
				final String bookingCategory = date.getText();
				model.add(position++, new CaptionWidget(getString(R.string.detail_date_booked), null));
				model.add(position++, new TextWidget("<b>" + sDate + "</b> " + bookingCategory));
				// The booking value is parsed as "dd.MM.yyyy HH:mm:ss" and used as both the start
				// and the end of the calendar entry.
				final Date parse = CalendarUtils.parseDate(sDate, "dd.MM.yyyy HH:mm:ss");
				model.add(position++, new IntentButtonWidget(getString(R.string.addToCalendar), R.drawable.ic_button_calendar,
						Intents.addToCalendar(item.getTitle(), parse, parse, bookingCategory, item.getPlace())));
			}

		adapter.notifyDataSetChanged();
	}

	public static Intent intent(Context context, long itemGuid) {
		Intent intent = Intents.intent(context, R.string.activity_item_detail);
		intent.putExtra("guid", itemGuid);
		return intent;
	}
}
