package cz.jalmevel.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.widget.DelimiterWidget;
import cz.jalmevel.cityguide.widget.CaptionWidget;
import cz.jalmevel.cityguide.widget.TextWidget;
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter;
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel;
import cz.jalmevel.widget.dynamics.MapperContext;

/** The detail and list screens show rows of several widget classes in one recycling list. */
@RunWith(RobolectricTestRunner.class)
public class DynamicWidgetListTest {

	private static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listBindsRowsOfEachWidgetTypeAndFollowsModelChanges() {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		MapperContext mapper = new MapperContext();
		mapper.register(CaptionWidget.class);
		mapper.register(DelimiterWidget.class);
		mapper.register(TextWidget.class);
		DynamicWidgetListAdapter adapter = new DynamicWidgetListAdapter(activity, mapper);
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		DynamicWidgetListModel model = adapter.getModel();
		model.add(new CaptionWidget("Popis", null));
		model.add(new DelimiterWidget());
		model.add(new TextWidget("Úřad je otevřen v pondělí."));
		adapter.notifyDataSetChanged();
		layOut(list);

		assertEquals(3, list.getChildCount());
		assertEquals("Popis", text(list.getChildAt(0), R.id.txtLeft));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.txtRight).getVisibility());
		assertEquals(1, adapter.getItemViewType(1));
		assertEquals("Úřad je otevřen v pondělí.", text(list.getChildAt(2), R.id.txtParagraph));

		model.remove(0);
		model.add(1, new CaptionWidget("Otevírací doba", "Po–Pá"));
		adapter.notifyDataSetChanged();
		layOut(list);

		assertEquals(1, adapter.getItemViewType(0));
		assertEquals("Po–Pá", text(list.getChildAt(1), R.id.txtRight));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.txtRight).getVisibility());
	}
}
