// Stand-in for an app on the phone that takes shared text (ACTION_SEND of text/*, as a messaging app would): the start
// driver installs it, so a share finds an app and its chooser has one to pick; it shows the subject and text it was
// handed, so the start's NN.txt records what was shared.
package stubdevices;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShareStandIn extends Activity {

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		LinearLayout shared = new LinearLayout(this);
		shared.setOrientation(LinearLayout.VERTICAL);
		shared.setBackgroundColor(Color.WHITE);
		for (String extra : new String[] {Intent.EXTRA_SUBJECT, Intent.EXTRA_TEXT}) {
			CharSequence value = getIntent().getCharSequenceExtra(extra);
			if (value != null) {
				TextView t = new TextView(this);
				t.setText(value);
				t.setTextColor(Color.BLACK);
				t.setPadding(16, 8, 16, 8);
				shared.addView(t);
			}
		}
		setContentView(shared);
	}
}
