package cz.jalmevel.cityguide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cz.jalmevel.WebViewFragment;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.AssetUtils;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.Platform;

@SuppressLint("Registered")
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_general_fragment);
		actionBar.setTitle(R.string.activity_title_about);
		// Script run in the page that appends version, build number and database version to the
		// body.
		String js =	"var body = document.body;" +
					"body.innerHTML = body.innerHTML + \"<hr/><p class='version'>Verze: " + Platform.getAppVersionName(this) + ", Build: " + Platform.getAppVersionCode(this) + 
																			", Databáze: " + Platform.getDatabaseVersionName(DB.loadContent().getUpdateContentUrl()) + "</p>\";";
		// Only on first creation; after a restore the fragment manager brings back the existing
		// fragment, and adding another would stack a duplicate.
		if (null == savedInstanceState) {
			WebViewFragment webViewFragment = WebViewFragment.newInstance(AssetUtils.getWebViewPath("html/about/about.html"), 1, js);
			getSupportFragmentManager().beginTransaction().add(R.id.fragment, webViewFragment).commit();
		}
	}
	
	public static Intent intent(Context c) {
		return Intents.intent(c, R.string.activity_about);
	}

}
