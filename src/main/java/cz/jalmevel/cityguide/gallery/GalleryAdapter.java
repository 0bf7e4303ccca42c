/*
 * Supplies cell views for Gallery from a list of GalleryPoint items and applies the selection
 * highlight. Cell sizes come from dimension resources read once in the constructor. Each cell is
 * inflated fresh, dimmed to half opacity, and gets its thumbnail loaded asynchronously through the
 * application's Picasso instance. releaseView cancels that load for a discarded cell, and
 * setSelectedInternal dims the old cell, brightens the new one, then calls onSelected.
 */
package cz.jalmevel.cityguide.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.entity.GalleryPoint;
import cz.jalmevel.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of views
 */
public class GalleryAdapter {
    
    private static final String TAG = "GalleryAdapter";

    /**
     * Gallery reads size() and indexes into this list when building cells, and setModel only swaps
     * the reference, so a new model shows only after Gallery rebuilds.
     */
    private List<GalleryPoint> model = new ArrayList<GalleryPoint>();
    
    private Context context;

    private LayoutInflater inflater;

    private int cellWidth;

    private int cellHeight;

    public GalleryAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Pixel sizes already scaled for screen density; Gallery uses them for spacer widths and
        // index arithmetic.
        cellWidth = context.getResources().getDimensionPixelSize(R.dimen.cell_width); 
        cellHeight = context.getResources().getDimensionPixelSize(R.dimen.cell_height); 
    }

    public int size() {
        return model.size();
    }

    public int getCellWidth() {
        return cellWidth;
    }
    
    public int getCellHeight() {
        return cellHeight;
    }
    
    public List<GalleryPoint> getModel() {
        return model;
    }

    public void setModel(List<GalleryPoint> model) {
        this.model = model;
    }

    public void releaseView(View view) {
        if (view != null) {
            ImageView v = (ImageView) view.findViewById(R.id.image);
            // Cancelling stops a pending load from writing into a discarded view, and clearing the
            // bitmap drops its image reference.
            Application.App.getPicasso().cancelRequest(v);
            v.setImageBitmap(null);
        }
    }

    public View getView(int index) {
        View view = inflater.inflate(R.layout.gallery_item, null); 
        // Every cell starts dimmed, and only the selected one is raised to full opacity.
        ViewHelper.setAlpha(view, 0.5f);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        
        int padding = context.getResources().getDimensionPixelSize(R.dimen.cell_padding);
        
        // The image excludes padding on both sides; for example, a cell width of 300 with padding
        // 10 gives a 280-pixel image.
        int width = cellWidth - (2 *padding);
        int height = cellHeight - (2 *padding);

        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
        
        GalleryPoint galleryPoint = model.get(index);

        // The image is resized to the exact box and centre-cropped so it fills the box without
        // distortion, and the placeholder and error drawables cover loading and failure.
        Application.App.getPicasso()
            .load(ResourceUtils.resourceURI(context, galleryPoint.getThumbnailPath()))
            .resize(width, height)
            .centerCrop()
            .placeholder(R.drawable.placeholder_loading)
            .error(R.drawable.placeholder_error)
            .into(imageView);

        return view;
    }
    
    
    /**
     * Called when the model is selected
     */
    public void onSelected(int selectedIndex) {
        
    }

    /**
     * Both views are the same when the selection has not moved; the alpha then ends at 1.0 because
     * the brighten call runs second.
     */
    public void setSelectedInternal(View lastView, View selectedView, int lastIndex, int selectedIndex) {
        ViewHelper.setAlpha(lastView, 0.5f);
        ViewHelper.setAlpha(selectedView, 1.0f);
        onSelected(selectedIndex);
    }
}
