/*
 * Static widget that shows a list of image paths in a slider. The inflated view is kept in
 * convertView and rebuilt only after addKeys or setImages clear it and call redraw. The keys list
 * is the widget's data and is saved and restored as a string list. Each slide carries its path in
 * its own bundle under IMAGE_PATH_PARAM, and slide clicks do nothing.
 */
package cz.jalmevel.cityguide.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import cz.jalmevel.cityguide.R;
import cz.jalmevel.widget.statics.StaticWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FormImageSliderStaticWidget extends StaticWidget implements BaseSliderView.OnSliderClickListener {

    /**
     * Null after the no-arg constructor until restore or setImages fills it; getView and addKeys
     * need it to be set.
     */
    protected ArrayList<String> keys;

    /**
     * getView inflates only while this is null.
     */
    protected View convertView = null;

    public static final String IMAGE_PATH_PARAM = "imagePath";
    public FormImageSliderStaticWidget(){

    }
    public FormImageSliderStaticWidget(ArrayList<String> keys){
        this.keys = keys;
    }

    public ArrayList<String> getKeys() {
        return keys;
    }

    public boolean addKeys(List<String> keys) {
        // Returns true only if at least one key was new, and only then are the view dropped and
        // redrawn: with [a, b], adding [b, c] gives [a, b, c] and true, while adding [a] gives
        // false.
        boolean ret = addKeysToListIfNotContained(keys);
        if (ret) {
            // makes refresh view
            convertView = null;
            redraw();
        }
        return ret;
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_form_image_slider;
    }

    @Override
    public View getView(Context context, LayoutInflater inflater) {

        if (convertView == null) {
            // Inflated with no parent and built once, reused until convertView is cleared.
            convertView = inflater.inflate(getViewLayoutId(), null);
            SliderLayout sliderLayout = (SliderLayout)convertView.findViewById(R.id.slider);

            for (int i = 0; i < keys.size(); i++) {
                String filePath = keys.get(i);
                DefaultSliderView textSliderView = new DefaultSliderView(context);
                // Puts the path into the slide's own bundle so that click handlers can read it
                // back.
                textSliderView.bundle(new Bundle()).getBundle().putString(IMAGE_PATH_PARAM, filePath);

                textSliderView
                        .description(null).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(FormImageSliderStaticWidget.this)
                        .errorDisappear(false).error(R.drawable.placeholder_error).image(filePath);

                sliderLayout.addSlider(textSliderView);

            }
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
            sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            // Auto cycling is off, so slides change only when the user swipes.
            sliderLayout.stopAutoCycle();
        }
        return convertView;
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putStringArrayList("keys", keys);
    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        keys = b.getStringArrayList("keys");
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    public void setImages(Set<String> images, Set<String> fullImages) {
        // The list is rebuilt in the set's iteration order, replacing any earlier keys.
        keys = new ArrayList<String>(images);
        convertView = null;
        redraw();
    }
    public ArrayList<String> getImagesList() {
        return keys;
    }

    public Set<String> getImages() {
        // A new set, so duplicate keys collapse and changes to it leave keys untouched.
        return new HashSet<String>(keys);
    }

    private boolean addKeysToListIfNotContained(List<String> keys) {
        boolean ret = false;
        // Each candidate is checked against the list as it grows, so adding [c, c] adds c once.
        for (int j = 0; j < keys.size(); j++) {
            String key = keys.get(j);
            boolean contains = false;
            for (String existingKey : this.keys) {
                if (existingKey.equals(key)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                this.keys.add(key);
                ret = true;
            }
        }
        return ret;
    }

}
