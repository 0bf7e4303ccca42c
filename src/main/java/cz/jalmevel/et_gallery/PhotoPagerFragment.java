/*
 * Photos and options travel in the fragment arguments, so they survive recreation. onCreateView
 * builds a ViewPager whose adapter makes one zoomable PhotoView per page and loads it with
 * Picasso. On the first creation only, it jumps to the selected photo. showActionBar hides the bar
 * when the view is created and shows it again in onDestroyView; it acts only for an
 * AppCompatActivity that has a support bar.
 */
package cz.jalmevel.et_gallery;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import cz.jalmevel.cityguide.R;

/**
 * Full-screen swipeable photos, opened at the selected one; with fullScreen the activity's action bar is hidden
 * while it is shown.
 */
public class PhotoPagerFragment extends Fragment {

	private static final String PHOTOS = "PHOTOS";
	private static final String SELECTED_ID = "SELECTED_ID";
	private static final String FULL_SCREEN = "FULL_SCREEN";

	public static PhotoPagerFragment newInstance(ArrayList<Photo> photos, Long selectedId, boolean fullScreen) {
		PhotoPagerFragment f = new PhotoPagerFragment();
		Bundle b = new Bundle();
		b.putSerializable(PHOTOS, photos);
		// A null selectedId leaves the key out, which onCreateView tests with containsKey.
		if (selectedId != null) b.putLong(SELECTED_ID, selectedId);
		b.putBoolean(FULL_SCREEN, fullScreen);
		f.setArguments(b);
		return f;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ArrayList<Photo> photos = (ArrayList<Photo>) requireArguments().getSerializable(PHOTOS);
		ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_photo_pager, container, false);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public Object instantiateItem(ViewGroup c, int position) {
				PhotoView photoView = new PhotoView(c.getContext());
				photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				c.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
				Photo p = photos.get(position);
				// A local path wins over url. A path containing "://", such as a content URI, is
				// parsed as a URI; any other path is read as a file. A photo with neither shows
				// nothing.
				if (p.path != null) Picasso.with(c.getContext()).load(p.path.contains("://") ? Uri.parse(p.path) : Uri.fromFile(new File(p.path))).into(photoView);
				else if (p.url != null) Picasso.with(c.getContext()).load(p.url).into(photoView);
				return photoView;
			}

			@Override
			public void destroyItem(ViewGroup c, int position, Object object) {
				// Each page object is its PhotoView, so removing the view is all the cleanup, and
				// isViewFromObject compares by identity.
				c.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				return view == o;
			}
		});
		// After recreation the ViewPager restores its own page, so the jump happens only when
		// there is no saved state.
		if (savedInstanceState == null && requireArguments().containsKey(SELECTED_ID)) {
			long selected = requireArguments().getLong(SELECTED_ID);
			for (int i = 0; i < photos.size(); i++) {
				// The null check must come first, because unboxing a null id would throw. The loop
				// does not stop at a match, so when ids repeat, the last match is shown.
				if (photos.get(i).id != null && photos.get(i).id == selected) pager.setCurrentItem(i, false);
			}
		}
		showActionBar(false);
		return pager;
	}

	@Override
	public void onDestroyView() {
		showActionBar(true);
		super.onDestroyView();
	}

	private void showActionBar(boolean show) {
		ActionBar bar = getActivity() instanceof AppCompatActivity ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
		if (bar == null || !requireArguments().getBoolean(FULL_SCREEN)) return;
		if (show) bar.show();
		else bar.hide();
	}

	/** One photo: an online url or a local path. */
	public static class Photo implements Serializable {
		private static final long serialVersionUID = 1L;

		public Long id;
		public String url;
		public String path;

		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getUrl() { return url; }
		public void setUrl(String url) { this.url = url; }
		public String getPath() { return path; }
		public void setPath(String path) { this.path = path; }
	}
}
