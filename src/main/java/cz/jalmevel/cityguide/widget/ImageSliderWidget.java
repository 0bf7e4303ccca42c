/*
 * Image slider that, when a slide is clicked, opens PhotoPagerActivity with the item's guid and
 * the guid of the clicked image.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import cz.jalmevel.cityguide.PhotoPagerActivity;

import java.util.List;

public class ImageSliderWidget extends cz.jalmevel.widget.dynamics.ImageSliderWidget {

    final private long itemGuid;

    public ImageSliderWidget(long id, Context context, long itemGuid, List<SliderImage> sliderImages) {
        super(id, context, sliderImages, false);
        this.itemGuid = itemGuid;
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Each slide's bundle must hold "imageGuid" as a decimal string; Long.valueOf throws
        // NumberFormatException if it is missing or not a number.
        final long imageGuid = Long.valueOf(slider.getBundle().getString("imageGuid"));
        context.startActivity(PhotoPagerActivity.intentForAttributes(context, itemGuid, imageGuid));
    }
}
