/*
 * Fetches weather JSON for one request URL on a background thread, parses it, caches the raw text
 * in shared preferences and tells the caller when the views can refresh. onPreExecute arms a
 * timeout and a delayed loading dialog on one Handler. doInBackground posts the request, falls
 * back to the cached JSON for the same mode on any failure, then parses. onPostExecute or
 * onCancelled clears both pending callbacks. RequestBuilder produces the URL strings passed as the
 * first execute parameter.
 */
package cz.jalmevel.weatherlib.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cz.jalmevel.weatherlib.CityWeatherActivity;
import cz.jalmevel.weatherlib.DataStorage;
import cz.jalmevel.weatherlib.R;
import cz.jalmevel.weatherlib.components.LoadingDialog;
import cz.jalmevel.weatherlib.fragments.SettingsFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONException;

public class WeatherInformationDownloader extends AsyncTask<String, Void, Void> {
	/**
	 * Characters Uri.encode leaves untouched, so a complete URL keeps its scheme, path and query
	 * separators while spaces and other characters are percent-encoded.
	 */
	private static final String		ALLOWED_URI_CHARS				= "@#&=*+-_.,:!?()/~'%";
	private static final int		TIMEOUT							= 10000;

	private WeatherUpdaterInterface	mUpdaterInterface;
	private LoadingDialog			mWeatherLoadingDialog;
	/**
	 * Chooses both the parser entry point and the preference key used for fallback reads and cache
	 * writes.
	 */
	private boolean					getForecast						= false;
	private final String			OPEN_WEATHER_MAP_API_ID			= "YOUR_OPENWEATHERMAP_API_KEY";
	private Context					ctx;
	/**
	 * Bound to the looper of the thread that creates the task; it holds both the timeout runnable
	 * and the delayed dialog runnable.
	 */
	private Handler					mHandler						= new Handler();
	/**
	 * Written on the worker thread in doInBackground and read afterwards in onPostExecute on the
	 * main thread.
	 */
	private boolean					mUpdateFailed					= false;
	// Fired when the download takes longer than TIMEOUT
	private Runnable				mRunnable						= new Runnable() {
		@Override
																		public void run() {
			if (ctx != null) {
				Toast.makeText(ctx, "Data timeout error", Toast.LENGTH_SHORT).show();
			}
			// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so
			// weatherUpdateDone is not reported.
			cancel(true);
			closeActivity();
		}
																	};

	/**
	 * With no context there is no dialog, no toast and no cache access; a failed request then
	 * yields "NO_DATA".
	 */
	public WeatherInformationDownloader(boolean getForecast, WeatherUpdaterInterface mUpdaterInterface) {
		this.getForecast = getForecast;
		this.mUpdaterInterface = mUpdaterInterface;
	}

	public WeatherInformationDownloader(Context ctx, boolean getForecast, WeatherUpdaterInterface mUpdaterInterface) {
		this.getForecast = getForecast;
		this.mUpdaterInterface = mUpdaterInterface;
		this.mWeatherLoadingDialog = new LoadingDialog(ctx, CityWeatherActivity.localActivity);
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The 10000 ms timeout counts from task start and is removed in onPostExecute or
		// onCancelled.
		mHandler.postDelayed(mRunnable, TIMEOUT);
		// The dialog appears only if the task is still running after 250 ms; a faster finish
		// removes this callback before it fires.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mWeatherLoadingDialog != null) {
					mWeatherLoadingDialog.show();
				}
			}
		}, 250);
	}

	@Override
	protected Void doInBackground(String... params) {
		String responseData = null;
		HttpClient httpClient = new DefaultHttpClient(new BasicHttpParams());
		// Needs at least one parameter, the full request URL.
		HttpPost httpPost = new HttpPost(Uri.encode(params[0], ALLOWED_URI_CHARS));
		httpPost.setHeader("Content-type", "application/json");
		httpPost.addHeader("x-api-key", OPEN_WEATHER_MAP_API_ID);
		InputStream inputStream = null;
		HttpResponse response;
		try {
			response = httpClient.execute(httpPost);
			// An error reply carries no weather: the stored data is used, as when the request fails.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
			}
			HttpEntity entity = response.getEntity();
			inputStream = entity.getContent();
			// Lines are rejoined with "\n" so the parser sees the whole body as one string.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
			StringBuilder builder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			responseData = builder.toString();
		} catch (Exception exception) {
			// Any exception, including the non-200 case, lands here; with no context or nothing
			// cached the text is "NO_DATA", which reaches the parser like any other reply.
			responseData = ctx == null ? "NO_DATA" : SharedPreferencesUtils.getPreferenceData(ctx, getForecast ? DataStorage.WEATHER_DATA_FORECAST_JSON_PREF_KEY
					: DataStorage.WEATHER_DATA_CURRENT_JSON_PREF_KEY, "NO_DATA");
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (Exception exception) {
			}
		}

		// The cache is written only after the parser returns without a JSONException, so fallback
		// data is stored back unchanged.
		if (getForecast) {
			try {
				WeatherDataJSONParser.processForecastResult(responseData);
				if (ctx != null) {
					SharedPreferencesUtils.setPreferenceData(ctx, DataStorage.WEATHER_DATA_FORECAST_JSON_PREF_KEY, responseData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mUpdateFailed = true;
			}
		} else {
			try {
				WeatherDataJSONParser.processCurrentResult(responseData);
				if (ctx != null) {
					SharedPreferencesUtils.setPreferenceData(ctx, DataStorage.WEATHER_DATA_CURRENT_JSON_PREF_KEY, responseData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mUpdateFailed = true;
			}
		}
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		closeActivity();
		// Passing null drops every pending callback, the timeout and the dialog show alike.
		mHandler.removeCallbacksAndMessages(null);
		dismissProgressDialog();
	}

	/**
	 * Reads the shared static activity; cancelActivity runs at once, while finish is delayed by
	 * 2050 ms on a Handler of the calling thread.
	 */
	private void closeActivity() {
		final Activity activity = CityWeatherActivity.localActivity;
		if (activity != null) {
			CityWeatherActivity.cancelActivity();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			}, 2050);
		}

	}

	@Override
	protected void onPostExecute(Void result) {
		dismissProgressDialog();
		super.onPostExecute(result);
		// Neither a reply nor stored data that reads as weather: the views keep what they showed.
		if (!mUpdateFailed) {
			mUpdaterInterface.weatherUpdateDone();
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	private void dismissProgressDialog() {
		if (mWeatherLoadingDialog != null) {
			mWeatherLoadingDialog.dismiss();
		}
	}

	public static class RequestBuilder {

		public static final String	REQUEST_MODE_JSON			= "json";
		public static final String	REQUEST_MODE_XML			= "xml";
		private static final String	REQUEST_UNITS_IMPERIAL		= "imperial";
		private static final String	REQUEST_UNITS_METRICS		= "metric";
		private static final int	DEFAULT_SEARCH_URL			= R.string.weather_search_url;
		private static final int	DEFAULT_FORECAST_SEARCH_URL	= R.string.weather_forecast_search_url;

		/**
		 * Units are imperial when the settings switch is on, metric by default; searchKey is
		 * appended straight after the resource base URL. Example: searchKey "q=Prague", mode
		 * "json", switch off, forecast true gives base +
		 * "q=Prague&units=metric&mode=json&lang=en&cnt=14".
		 */
		public static String getRequest(String searchKey, String mode, Context ctx, boolean forecastRequest) {
			StringBuilder urlBuilder = null;
			String url = "";
			String units = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(SettingsFragment.UNITS_PREFERENCE_KEY, false) ? REQUEST_UNITS_IMPERIAL
					: REQUEST_UNITS_METRICS;
			if (forecastRequest) {
				url = ctx.getString(DEFAULT_FORECAST_SEARCH_URL);
			} else {
				url = ctx.getString(DEFAULT_SEARCH_URL);
			}
			urlBuilder = new StringBuilder(url);
			urlBuilder.append(searchKey).append("&").append("units=").append(units).append("&").append("mode=").append(mode).append("&")
					.append("lang=en").append(forecastRequest ? "&cnt=14" : "");
			return urlBuilder.toString();

		}

		/**
		 * Builds the current-weather URL, without the "&cnt=14" suffix.
		 */
		public static String getRequest(String searchKey, String mode, Context ctx) {
			return getRequest(searchKey, mode, ctx, false);
		}
	}

}
