package cz.jalmevel.cityguide.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import cz.jalmevel.cityguide.R;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class PdfPageController extends RecyclerView.ViewHolder {

	private final SubsamplingScaleImageView iv;
	private Bitmap bitmap;

	/**
	 * Each holder keeps one bitmap reused for every page of the same proportions it shows.
	 */
	PdfPageController(View itemView) {
		super(itemView);
		iv = (SubsamplingScaleImageView) itemView.findViewById(R.id.page);
	}

	void setPage(PdfRenderer.Page page) {
		// The bitmap is sized from the page bound: fixed 2000 px height, width keeps the
		// aspect ratio. Example: a 595x842 page gives 2000*595/842 = 1413 px wide. Pages
		// of other proportions get a new bitmap.
		int bmp_height = 2000;
		int bmp_width = bmp_height * page.getWidth() / page.getHeight();
		if (bitmap == null || bitmap.getWidth() != bmp_width || bitmap.getHeight() != bmp_height) {
			bitmap = Bitmap.createBitmap(bmp_width, bmp_height, Bitmap.Config.ARGB_8888);
		}
		// Clears the previous page; rendering does not paint transparent areas.
		bitmap.eraseColor(Color.WHITE);
		page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
		// Reset zoom so a recycled holder does not keep the previous page's scale.
		iv.resetScaleAndCenter();
		iv.setImage(ImageSource.cachedBitmap(bitmap));
	}
}
