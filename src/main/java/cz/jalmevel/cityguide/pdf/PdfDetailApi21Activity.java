/*
 * Shows a PDF as a horizontal list of rendered pages that snaps to one page at a time. Callers
 * build the launch intent with intentPath or intentUrl. onCreate reads the title and then either a
 * content URI or a remote URL from the extras. Only the URI path opens a document, through
 * PdfPageAdapter, which owns the open renderer until onDestroy closes it.
 */
package cz.jalmevel.cityguide.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import cz.jalmevel.cityguide.BaseActivity;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.util.B;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.StringUtils;

import java.io.IOException;

public class PdfDetailApi21Activity extends BaseActivity {

	private static final String PDF_NAME = "eternal.PDF_NAME";
	private static final String PDF_URI = "eternal.PDF_URI";
	private static final String PDF_REMOTE_URL = "eternal.PDF_REMOTE_URL";
	private static final String STATE_PICKED = "picked";

	private final SnapHelper snapperCarr = new PagerSnapHelper();
	private RecyclerView pager;
	private PdfPageAdapter adapter;
	private Uri pickedDocument = null;

	@Override
	@SuppressLint("MissingSuperCall")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.pdf_activity);
		pager = (RecyclerView) findViewById(R.id.pager);
		pager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		// The snap helper stops each fling on a single page, so the horizontal list behaves like a
		// pager.
		snapperCarr.attachToRecyclerView(pager);

		final String title = B.getString(getIntent(), PDF_NAME);
		// A missing or empty PDF_NAME extra falls back to a fixed title.
		actionBar.setTitle(!StringUtils.isNotEmpty(title) ? "Prohlížeč PDF" : title);

		final String uri = B.getString(getIntent(), PDF_URI);
		// Both extras are checked on their own. An intent from intentPath carries only the URI,
		// and one from intentUrl carries only the remote URL.
		if (StringUtils.isNotEmpty(uri))
			show(Uri.parse(uri));

		final String remoteUrl = B.getString(getIntent(), PDF_REMOTE_URL);
		if (StringUtils.isNotEmpty(remoteUrl))
			show(remoteUrl);
	}

	@Override
	protected void onDestroy() {
		// adapter stays null when no document was opened, so there is nothing to close.
		if (adapter != null)
			adapter.close();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STATE_PICKED, pickedDocument);
	}

	private void show(final String remoteUrl) {
		// remote documents are not displayed
	}

	private void show(final Uri uri) {
		try {
			// The descriptor is opened read-only and handed to the adapter, which builds its
			// PdfRenderer from it. A failure in either step throws IOException and leaves both
			// adapter and the pager unchanged.
			adapter = new PdfPageAdapter(getLayoutInflater(), getContentResolver().openFileDescriptor(uri, "r"));
			pager.setAdapter(adapter);
		} catch (final IOException e) {
			// the document cannot be opened, nothing is shown
		}
	}

	public static Intent intentUrl(final Context context, final String title, final String remoteUrl) {
		final Intent intent = Intents.intent(context, R.string.activity_pdf_detail);
		intent.putExtra(PDF_NAME, title);
		intent.putExtra(PDF_REMOTE_URL, remoteUrl);
		return intent;
	}

	public static Intent intentPath(final Context context, final String title, final String uri) {
		final Intent intent = Intents.intent(context, R.string.activity_pdf_detail);
		intent.putExtra(PDF_NAME, title);
		intent.putExtra(PDF_URI, uri);
		return intent;
	}
}
