package cz.jalmevel.cityguide;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;
import com.viewpagerindicator.CirclePageIndicator;

import cz.jalmevel.view.pager.HackyViewPager;

/**
 * Full-screen swipeable photo viewer; subclasses provide the data, the photo count and the loading
 * of each photo.
 */
@SuppressLint("Registered")
public abstract class AbstractPhotoPagerActivity extends FragmentActivity {

	private final static String ISLOCKED_ARG = "isLocked";

	protected ViewPager mViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_pager);
		// Must run before the adapter is created, because getCount reads getPhotoCount
		// immediately.
		loadData();
		PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(pagerAdapter);
		CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The page indicator is shown only for three or more photos; with two or fewer it is
		// hidden.
		if (pagerAdapter.getCount() > 2) {
			mIndicator.setViewPager(mViewPager);
		}
		else {
			mIndicator.setVisibility(View.GONE);
		}

		// The saved lock state is restored with a cast that assumes the layout's pager is a
		// HackyViewPager.
		if (savedInstanceState != null) {
			boolean isLocked = savedInstanceState.getBoolean(ISLOCKED_ARG, false);
			((HackyViewPager) mViewPager).setLocked(isLocked);
		}
	}

	private boolean isViewPagerActive() {
		return (mViewPager != null && mViewPager instanceof HackyViewPager);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (isViewPagerActive()) outState.putBoolean(ISLOCKED_ARG, ((HackyViewPager) mViewPager).isLocked());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected abstract void loadData();
	protected abstract void loadPhoto(PhotoView photoView, int position);
	protected abstract int getPhotoCount();

	/**
	 * Each page gets a new PhotoView filling the container, on a black background.
	 */
	protected View instantiatePhoto(ViewGroup container, final int position) {
		PhotoView photoView = new PhotoView(container.getContext());
		photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		photoView.setBackgroundColor(getResources().getColor(R.color.black));
		container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);

		loadPhoto(photoView, position);
		return photoView;
	}

	class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return getPhotoCount();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			return instantiatePhoto(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The title is just the zero-based page index, for example "0" for the first page.
			return String.valueOf(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// Pages are identified by their own view, because instantiateItem returns the
			// PhotoView itself.
			return view == o;
		}
	}
}
