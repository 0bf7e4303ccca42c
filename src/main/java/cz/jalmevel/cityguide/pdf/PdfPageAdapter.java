/*
 * Feeds a RecyclerView one row per PDF page. A PdfRenderer built from the given file descriptor
 * renders each page into a PdfPageController as that row is bound. The owner must call close once
 * the list is no longer shown.
 */
package cz.jalmevel.cityguide.pdf;

import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cz.jalmevel.cityguide.R;

import java.io.IOException;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class PdfPageAdapter extends RecyclerView.Adapter<PdfPageController> {

	private final LayoutInflater inflater;
	private final PdfRenderer renderer;

	PdfPageAdapter(final LayoutInflater inflater, final ParcelFileDescriptor parcelFd) throws IOException {
		this.inflater = inflater;
		renderer = new PdfRenderer(parcelFd);
	}

	@Override
	public PdfPageController onCreateViewHolder(final ViewGroup parent, final int viewType) {
		return new PdfPageController(inflater.inflate(R.layout.pdf_page, parent, false));
	}

	@Override
	public void onBindViewHolder(final PdfPageController controller, final int position) {
		// PdfRenderer keeps only one page open at a time, so the page is closed right after
		// rendering and before the next bind opens another.
		PdfRenderer.Page page = renderer.openPage(position);
		controller.setPage(page);
		page.close();
	}

	@Override
	public int getItemCount() {
		return renderer.getPageCount();
	}

	void close() {
		renderer.close();
	}
}
