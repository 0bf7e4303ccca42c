package cz.jalmevel.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.widget.CaptionStaticWidget;
import cz.jalmevel.cityguide.widget.EditCompatStaticWidget;
import cz.jalmevel.cityguide.widget.SpaceStaticWidget;
import cz.jalmevel.cityguide.widget.SpinnerStaticWidget;
import cz.jalmevel.widget.statics.StaticWidget;
import cz.jalmevel.widget.statics.StaticWidgetListAdapter;
import cz.jalmevel.widget.statics.StaticWidgetListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/** The forms (login, registration, booking...) are static widget lists kept across recreation. */
@RunWith(RobolectricTestRunner.class)
public class StaticWidgetListTest {

	private StaticWidgetListAdapter attach(Activity activity) {
		StaticWidgetListAdapter adapter = new StaticWidgetListAdapter(activity);
		StaticWidgetListView list = new StaticWidgetListView(activity, null);
		list.setAdapter(adapter);
		return adapter;
	}

	@Test
	public void formKeepsItsWidgetsAndTypedTextAcrossRecreation() {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		StaticWidgetListAdapter adapter = attach(activity);
		adapter.getModel().add(new CaptionStaticWidget("Přihlášení", ""));
		SpinnerStaticWidget street = new SpinnerStaticWidget(new ArrayList<>(Arrays.asList("Bellušova", "Mohylová")));
		adapter.getModel().add(street);
		EditCompatStaticWidget email = new EditCompatStaticWidget(7, "", "E-mail", 1);
		adapter.getModel().add(1, email);
		email.setValue("jan@example.org");
		street.setSelected(1);

		Bundle state = new Bundle();
		adapter.onSaveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		parcel.setDataPosition(0);
		Bundle restoredState = parcel.readBundle(getClass().getClassLoader());

		StaticWidgetListAdapter recreated = attach(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
		recreated.onRestoreInstanceState(restoredState);

		assertEquals(3, recreated.getWidgetList().getChildCount());
		assertEquals("Přihlášení", ((CaptionStaticWidget) recreated.get(0)).textLeft);
		EditCompatStaticWidget restored = (EditCompatStaticWidget) recreated.get(1);
		assertEquals(7, restored.id);
		assertEquals("jan@example.org", ((EditText) recreated.getWidgetList().getChildAt(1)
				.findViewById(R.id.editValue)).getText().toString());
		assertEquals(1, ((SpinnerStaticWidget) recreated.get(2)).getSelected());
	}

	@Test
	public void swapAndIteratorRemovalKeepWidgetsAndViewsInStep() {
		Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		StaticWidgetListAdapter adapter = attach(activity);
		StaticWidget first = new CaptionStaticWidget("A", "");
		StaticWidget second = new SpaceStaticWidget(5);
		StaticWidget third = new CaptionStaticWidget("C", "");
		adapter.getModel().add(first);
		adapter.getModel().add(second);
		adapter.getModel().add(third);

		adapter.getModel().swap(2, 0);
		assertSame(third, adapter.get(0));
		assertSame(first, adapter.get(2));

		Iterator<StaticWidget> it = adapter.getModel().iterator();
		it.next();
		it.next();
		it.remove();
		assertEquals(2, adapter.size());
		assertEquals(2, adapter.getWidgetList().getChildCount());
		assertEquals("C", ((android.widget.TextView) adapter.getWidgetList().getChildAt(0)
				.findViewById(R.id.txtLeft)).getText().toString());
		assertEquals("A", ((android.widget.TextView) adapter.getWidgetList().getChildAt(1)
				.findViewById(R.id.txtLeft)).getText().toString());
	}
}
