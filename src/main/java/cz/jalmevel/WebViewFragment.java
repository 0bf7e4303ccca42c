/*
 * Displays a URL in a WebView built in code, with JavaScript on and a cache mode chosen by the
 * caller. After each page finishes loading, it evaluates the optional script. newInstance stores
 * the settings as fragment arguments, which onCreateView reads.
 */
package cz.jalmevel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows one page in a WebView; the given script runs in the page once it has loaded.
 */
public class WebViewFragment extends Fragment {

	private static final String ARG_URL = "url";
	private static final String ARG_CACHE_MODE = "cacheMode";
	private static final String ARG_JS = "js";

	/**
	 * Kept as arguments rather than fields, so a fragment the framework recreates gets the same
	 * URL, mode and script.
	 */
	public static WebViewFragment newInstance(String url, int cacheMode, String js) {
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		args.putInt(ARG_CACHE_MODE, cacheMode);
		args.putString(ARG_JS, js);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle args = getArguments();
		WebView webView = new WebView(inflater.getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(args.getInt(ARG_CACHE_MODE));
		// Runs on every finished page, including pages reached by navigating inside the view; a
		// null script skips evaluation.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (args.getString(ARG_JS) != null) {
					view.evaluateJavascript(args.getString(ARG_JS), null);
				}
			}
		});
		webView.loadUrl(args.getString(ARG_URL));
		return webView;
	}
}
