/*
 * Modal progress dialog with a spinning image, shown while a weather download runs. It reads
 * CityWeatherActivity.isDestroyed so that it neither shows nor auto-dismisses once that screen is
 * going away. It closes itself after ten seconds, and a back press finishes the owner activity.
 */
package cz.jalmevel.weatherlib.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import cz.jalmevel.weatherlib.CityWeatherActivity;
import cz.jalmevel.weatherlib.R;

public class LoadingDialog extends ProgressDialog {

	private View			rootView;
	private ImageView		circle;
	private RotateAnimation	anim;
	private Activity		mOwner;
	private Handler			mHandler	= new Handler();

	public LoadingDialog(Context context, Activity owner) {
		// themeInt is static because Java allows only static calls before the superclass
		// constructor has run.
		super(context, themeInt());
		mOwner = owner;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.dialog_loading, null);
		setContentView(rootView);
		init(getContext());
		mHandler = new Handler();
		// Close the dialog automatically after ten seconds
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!CityWeatherActivity.isDestroyed) {
					dismiss();
				}
			}
		}, 10000);
	}

	public Activity getParentActivity() {
		return mOwner;
	}

	public static int themeInt() {
		return R.style.customLoadingDialogTheme;
	}

	@Override
	public void show() {
		if (!CityWeatherActivity.isDestroyed) {
			super.show();
		}
	}

	public void init(Context context) {
		setMessage(context.getString(R.string.loading_dialog_text));
		// Not cancelable, so the base back handling does nothing and only the override below
		// closes the dialog.
		setCancelable(false);
		circle = (ImageView) rootView.findViewById(R.id.dialog_loading_busy_imageview);
		startAnimation();
	}

	private void startAnimation() {
		// One full turn around the image centre (pivot at 0.5 of its own width and height) every
		// 1500 ms, at constant speed, restarting forever.
		anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(1500);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		circle.startAnimation(anim);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (anim != null) {
			anim.cancel();
		}
		// When the owner is CityWeatherActivity, its finish also cancels the running download
		// through cancelActivity.
		getParentActivity().finish();
		dismiss();
		cancel();
	}

}
