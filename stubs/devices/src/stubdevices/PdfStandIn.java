// Stand-in for the platform's PDF renderer (android.graphics.pdf.PdfRenderer), whose SDK 35 code cannot run under
// Robolectric (its pdf module needs FileDescriptor.getOwnerId$): a Robolectric shadow that reads the document from the
// descriptor with PDFBox, answers its real page count and page sizes (points) and draws a page with PDFBox into the
// whole bitmap, within the clip if one is given, as the app calls it (no transform).
package stubdevices;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@Implements(PdfRenderer.class)
public class PdfStandIn {

	@RealObject
	private PdfRenderer real;
	private ParcelFileDescriptor input;
	private PDDocument document;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		this.input = input;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(input.getFileDescriptor());
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		document = Loader.loadPDF(bytes.toByteArray());
	}

	@Implementation
	protected int getPageCount() {
		return document.getNumberOfPages();
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		if (index < 0 || index >= getPageCount()) {
			throw new IllegalArgumentException("Invalid page index");
		}
		PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
				ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
		PageStandIn shadow = Shadow.extract(page);
		shadow.document = document;
		shadow.index = index;
		return page;
	}

	@Implementation
	protected void close() throws IOException {
		document.close();
		input.close();
	}

	/** A page of the document: its size in points, drawn by PDFBox. */
	@Implements(PdfRenderer.Page.class)
	public static class PageStandIn {

		private PDDocument document;
		private int index;

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
			this.index = index;
		}

		@Implementation
		protected int getIndex() {
			return index;
		}

		@Implementation
		protected int getWidth() {
			return (int) box().getWidth();
		}

		@Implementation
		protected int getHeight() {
			return (int) box().getHeight();
		}

		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
			int w = destination.getWidth();
			int h = destination.getHeight();
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			// PDFBox clears the page with the background first: transparent, so the bitmap's own pixels show there
			g.setBackground(new Color(0, true));
			new PDFRenderer(document).renderPageToGraphics(index, g, w / box().getWidth(), h / box().getHeight());
			g.dispose();
			Canvas canvas = new Canvas(destination);
			if (destClip != null) {
				canvas.clipRect(destClip);
			}
			canvas.drawBitmap(Bitmap.createBitmap(image.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888), 0, 0, null);
		}

		@Implementation
		protected void close() {
			// nothing held per page
		}

		private PDRectangle box() {
			return document.getPage(index).getMediaBox();
		}
	}
}
