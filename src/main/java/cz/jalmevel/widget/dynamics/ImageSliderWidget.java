/*
 * Builds a non-recycled image slider from SliderImage entries, one slide each, loaded through the
 * Picasso instance from ImageSliderPicassoFactory. getView builds the view on its first call and
 * returns that same view afterwards. With fewer than two images, the slider stops cycling, hides
 * its indicator and lays a cover over itself that turns taps into onSliderClick calls.
 * showBlackBar chooses between text slides with a visible zoom icon and plain slides without one.
 */
package cz.jalmevel.widget.dynamics;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.ImageSliderPicassoFactory;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import cz.jalmevel.utils.R;

import java.util.List;

public class ImageSliderWidget
        extends DynamicWidget<ViewHolder>
        implements BaseSliderView.OnSliderClickListener {

    /**
     * Bundle key holding the image guid as a string; the same value is also stored under "extra".
     */
    public final static String IMAGE_GUID_PARAM = "imageGuid";

    protected Context context;

    protected List<SliderImage> keys;

    protected boolean showBlackBar;

    /**
     * Once set, getView returns this view and ignores its inflater and context arguments.
     */
    private View convertView = null;

    public ImageSliderWidget(long id, Context context, List<SliderImage> keys) {
        super(id);
        this.context = context;
        this.keys = keys;
        this.showBlackBar = true;
    }

    public ImageSliderWidget(long id, Context context, List<SliderImage> keys, boolean showBlackBar) {
        super(id);
        this.context = context;
        this.keys = keys;
        this.showBlackBar = showBlackBar;
    }

    @Override
    public boolean isRecycleView() {
        return false;
    }

    @Override
    public View getView(Context context, LayoutInflater layoutInflater) {
        if (convertView == null) {
            convertView = inflate(layoutInflater);
            SliderLayout mDemoSlider = (SliderLayout) convertView.findViewById(R.id.slider);

            // After the loop this holds the last slide built, or null when the list is empty; the
            // cover listener uses it.
            BaseSliderView textSliderView = null;
            for (SliderImage keyAndPosition : keys) {
                if (showBlackBar) {
                    TextSliderView tmp = new TextSliderView(context);
                    textSliderView = tmp;

                } else {
                    DefaultSliderView tmp = new DefaultSliderView(context);
                    textSliderView = tmp;

                }
                textSliderView.bundle(new Bundle());
                textSliderView.setPicasso(ImageSliderPicassoFactory.getPicasso(context));
                textSliderView
                        .getBundle()
                        .putString(IMAGE_GUID_PARAM, String.valueOf(keyAndPosition.guid));
                textSliderView
                        .getBundle()
                        .putString("extra", String.valueOf(keyAndPosition.guid));
                // The CenterCrop set here is replaced just below by the isPortrait choice, so
                // portrait images end up CenterInside.
                textSliderView
                        .description(null)
                        .image(keyAndPosition.imagePath)
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener(this);

                if (keyAndPosition.isPortrait) {
                    textSliderView.setScaleType(BaseSliderView.ScaleType.CenterInside);
                } else {
                    textSliderView.setScaleType(BaseSliderView.ScaleType.CenterCrop);
                }
                textSliderView.errorDisappear(false);
                textSliderView.error(R.drawable.placeholder_error);
                mDemoSlider.addSlider(textSliderView);
            }
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.setDuration(20000);


            // With zero or one image the cover intercepts touches. With one image a tap calls
            // onSliderClick with that slide; with none, taps are ignored because the slide is
            // null.
            if (keys.size() < 2) {
                mDemoSlider.stopAutoCycle();
                mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);

                View cover = convertView.findViewById(R.id.cover);
                cover.setVisibility(View.VISIBLE);
                SliderCover touchListener = new SliderCover(textSliderView);

                cover.setOnTouchListener(touchListener);
                cover.setOnClickListener(touchListener);
            }

            // The zoom icon is shown only together with the text slides.
            ImageView imgZoom = (ImageView) convertView.findViewById(R.id.zoom);
            if (showBlackBar) {
                imgZoom.setVisibility(View.VISIBLE);
            } else {
                imgZoom.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_image_slider;
    }

    /**
     * Consumes every touch on the cover, so the slider underneath never gets it, and turns each
     * ACTION_UP into a click.
     */
    private class SliderCover
            implements View.OnTouchListener, View.OnClickListener {

        private BaseSliderView sliderView;

        public SliderCover(BaseSliderView sliderView) {
            this.sliderView = sliderView;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // performClick goes to the OnClickListener set on the same view, which is this
                // object.
                view.performClick();
            }
            return true;
        }

        @Override
        public void onClick(View view) {
            if (sliderView != null) {
                onSliderClick(sliderView);
            }
        }
    }

    /**
     * Does nothing here; subclasses can override it and read IMAGE_GUID_PARAM from the slide's
     * bundle.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    /**
     * One slide's source: guid goes into the bundle, imagePath to the image loader, and isPortrait
     * picks the scale type.
     */
    public static class SliderImage {
        public long guid;
        public String imagePath;
        public boolean isPortrait;

        /**
         * isPortrait defaults to false, so the slide uses CenterCrop.
         */
        public SliderImage(long guid, String imagePath) {
            this.guid = guid;
            this.imagePath = imagePath;
            this.isPortrait = false;
        }

        public SliderImage(long guid, String imagePath, boolean isPortrait) {
            this.guid = guid;
            this.imagePath = imagePath;
            this.isPortrait = isPortrait;
        }
    }

}
