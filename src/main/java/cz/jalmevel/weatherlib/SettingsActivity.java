/*
 * Shows SettingsFragment in the same container layout the city screen uses. It hides the action
 * bar icon with a transparent drawable and replaces the fragment on every creation.
 */
package cz.jalmevel.weatherlib;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;

import cz.jalmevel.weatherlib.fragments.SettingsFragment;

public class SettingsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_weather);
		getActionBar().setIcon(new ColorDrawable(0));
		getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
	}

}
