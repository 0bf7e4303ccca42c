package cz.jalmevel.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.widget.DelimiterWidget;
import cz.jalmevel.cityguide.widget.EditWidget;
import cz.jalmevel.cityguide.widget.SpinnerWidget;
import cz.jalmevel.widget.dynamics.DynamicWidgetListAdapter;
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel;
import cz.jalmevel.widget.dynamics.MapperContext;

import java.util.Arrays;

/** The detail and list screens show rows of several widget classes in one recycling list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DynamicWidgetListTest {

	private static void layOut(ListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void listBindsRowsOfEachWidgetTypeAndFollowsModelChanges() {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		MapperContext mapper = new MapperContext();
		mapper.register(EditWidget.class);
		mapper.register(DelimiterWidget.class);
		mapper.register(SpinnerWidget.class);
		DynamicWidgetListAdapter adapter = new DynamicWidgetListAdapter(activity, mapper);
		ListView list = new ListView(activity);
		list.setAdapter(adapter);
		DynamicWidgetListModel model = adapter.getModel();
		model.add(new EditWidget("Praha 13", null));
		model.add(new DelimiterWidget());
		model.add(new SpinnerWidget(Arrays.asList("Vše", "Kultura"), null));
		adapter.notifyDataSetChanged();
		layOut(list);

		assertEquals(3, list.getChildCount());
		assertEquals("Praha 13", ((EditText) list.getChildAt(0).findViewById(R.id.editValue)).getText().toString());
		assertEquals(1, adapter.getItemViewType(1));
		assertEquals(2, ((Spinner) list.getChildAt(2).findViewById(R.id.spinner)).getCount());

		model.remove(0);
		model.add(1, new EditWidget("Stodůlky", null));
		adapter.notifyDataSetChanged();
		layOut(list);

		assertEquals(1, adapter.getItemViewType(0));
		assertEquals("Stodůlky", ((EditText) list.getChildAt(1).findViewById(R.id.editValue)).getText().toString());
	}
}
