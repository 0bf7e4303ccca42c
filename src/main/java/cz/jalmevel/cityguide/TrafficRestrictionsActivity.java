/*
 * Shows the update service's debug log file as static text under the traffic-restrictions title.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.jalmevel.cityguide.widget.TextStaticWidget;
import cz.jalmevel.util.Intents;

public class TrafficRestrictionsActivity extends BaseStaticActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar.setTitle(getString(R.string.traffic_restrictions_title));
		// The log text is added only on a fresh start, not when recreated from saved state.
		if (savedInstanceState == null) {
			adapter.getModel().add(new TextStaticWidget(UpdateService.readLogFile(this)));
		}
	}
	
	public static Intent intent(Context context) {
		return Intents.intent(context, R.string.activity_traffic_restrictions);
	}
}
