package cz.jalmevel.cityguide;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import cz.jalmevel.cityguide.util.DeveloperUtils;

/**
 * Wraps the custom top bar in the activity's layout; the constructor requires all of the
 * actionbar_* views to exist.
 */
public class ActionBar implements View.OnClickListener {
	
	private Activity activity;
	private View actionBar;
	private TextView txtTitle;
	private ImageView imgLogo;
	private TextView txtAction1;
	private ImageView imgAction1;
	private SearchView	searchView;
	private View lineActionBar;

	public ActionBar(Activity activity) {
		this.activity = activity;
		actionBar = activity.findViewById(R.id.actionbar);
		if (DeveloperUtils.isDeveloper()) {
			actionBar.setBackgroundResource(R.color.actionbar_developer_bgcolor);
		}
		txtTitle = (TextView) activity.findViewById(R.id.actionbar_txtTitle);
		imgLogo = (ImageView) activity.findViewById(R.id.actionbar_logo);
		txtAction1 = (TextView) activity.findViewById(R.id.actionbar_txtAction1);
		imgAction1 = (ImageView) activity.findViewById(R.id.actionbar_imgAction1);
		searchView = (SearchView) activity.findViewById(R.id.actionbar_search);
		lineActionBar = activity.findViewById(R.id.lineActionBar);

		txtAction1.setOnClickListener(this);
		imgAction1.setOnClickListener(this);

		// Both actions and the search field start hidden; callers turn them on explicitly.
		txtAction1.setVisibility(View.GONE);
		imgAction1.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);

		if (Application.App.getContext().getResources().getBoolean(R.bool.use_image_as_top_divider)) {
			lineActionBar.setBackgroundResource(R.drawable.actionbar_divider);
		}
	}

	public void setTitle(int titleId) {
		setTitle(activity.getString(titleId));
	}

	public void setTitle(String title) {
		setTitle(title, false);
	}

	@SuppressWarnings("deprecation")
	public void setTitle(String title, boolean resetFontStyle) {
		// Titles containing '<' are rendered as HTML; a null title goes to setText, which leaves
		// it empty.
		if (null != title && title.contains("<")) {
			if (resetFontStyle) txtTitle.setTypeface(null, Typeface.NORMAL);
			txtTitle.setText(Html.fromHtml(title));
		} else {
			txtTitle.setText(title);
		}
	}

	public void setTitleColor(int color) {
		txtTitle.setTextColor(color);
	}

	public void enableAction1Img(boolean enable) {
		if (imgAction1 != null) imgAction1.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void enableAction1Text(boolean enable) {
		if (txtAction1 != null) txtAction1.setVisibility(enable ? View.VISIBLE : View.GONE);
	}
	
	public void setAction1Img(int resId) {
		if (imgAction1 != null) imgAction1.setImageResource(resId);
	}

	public void setAction1Text(String text) {
		if (txtAction1 != null) txtAction1.setText(text);
	}

	public void setAction1Text(int resId) {
		if (txtAction1 != null) txtAction1.setText(resId);
	}
	
	public ImageView getLogoImageView() {
		return imgLogo;
	}
	
	@TargetApi (11)
	public void enableSearch(boolean enable) {
		// This null check does not cover the lines below, which use searchView directly.
		if (null != searchView) searchView.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			searchView.setVisibility(View.VISIBLE);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// getCurrentFocus can return null when no view has focus.
					activity.getCurrentFocus().clearFocus();
					return false;
				}
				@Override
				public boolean onQueryTextChange(String newText) {
					if (activity instanceof SearchActivity) {
						((SearchActivity) activity).onQueryTextChange(newText);
					}
					return false;
				}
			});
			searchView.setFocusable(true);
			// Not iconified means the field opens expanded and ready for input rather than as a
			// search icon.
			searchView.setIconified(false);
		} 
		else {
			searchView.setVisibility(View.GONE);
			searchView.setOnQueryTextListener(null);
		}
	}
	
	public void switchKeyboard(boolean on) {
		if (on) showSoftKeyboard();
		else hideSoftKeyboard();
	}
	
	private void showSoftKeyboard() {
		if (null == searchView) return;
		searchView.requestFocusFromTouch();
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,1);
	}
	
	private void hideSoftKeyboard() {
		if (null == searchView) return;
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}

	@SuppressLint("NewApi")
	public void setBiggerRightMarginTitle() {
		ViewTreeObserver vto = txtTitle.getViewTreeObserver();
        // The line count is known only after layout, so the check runs once on the first layout
        // pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
 
            @SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
            	
            	ViewTreeObserver obs = txtTitle.getViewTreeObserver();
            	
                // removeGlobalOnLayoutListener is the only name before API 16, and it was renamed
                // from then on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                	obs.removeGlobalOnLayoutListener(this);
                }
                
                int lines = txtTitle.getLineCount();
                // A title wrapped over two or more lines gets the smaller right margin and left
                // alignment to gain width.
                if (lines > 1) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)txtTitle.getLayoutParams();
                    int left  = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_title_marginLeft);
                    int right = activity.getResources().getDimensionPixelSize(R.dimen.actionbar_title_marginRightSmall);
                    int top   = 0;
                    int bottom= 0;
                    mlp.setMargins(left, top, right, bottom);
                    txtTitle.setLayoutParams(mlp);
                    txtTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
        });
	}
 
	public void hide() {
		actionBar.setVisibility(View.GONE);
	}

	public void show() {
		actionBar.setVisibility(View.VISIBLE);
	}

	/**
	 * The click is forwarded only for these two base activity types; in any other activity it is
	 * ignored.
	 */
	public void onClick(View v) {
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).onActionClicked(v);
		}
		else if (activity instanceof BaseAppCompatActivity) {
			((BaseAppCompatActivity) activity).onActionClicked(v);
		}
	}

	public void setActionLogo(View.OnClickListener onClickListener) {
		if (null != imgLogo) imgLogo.setOnClickListener(onClickListener);
	}
	
}
