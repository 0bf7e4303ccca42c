/*
 * Shows the points of one gallery guide in a swipeable gallery with a text panel for the selected
 * point. Selecting a point sets the title counter and posts a delayed TextChanger, which fades the
 * panel out, swaps in that point's texts and fades it back in, but only if the point is still
 * selected. The selected guid is shared by the panel update, the "more" link, which opens the
 * point's own screen, and the map action, which opens the guide on a map centred on the selection.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;

import cz.jalmevel.cityguide.entity.GalleryGuide;
import cz.jalmevel.cityguide.entity.GalleryPoint;
import cz.jalmevel.cityguide.gallery.Gallery;
import cz.jalmevel.cityguide.gallery.GalleryAdapter;
import cz.jalmevel.cityguide.map.MapContent;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.B;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.HtmlExtended;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    protected static final String PARAM_GUIDE_GUID = "PARAM_GUIDE_GUID";
    protected static final String PARAM_GUIDE_SELECTED = "PARAM_GUIDE_SELECTED";

    private Gallery gallery;
    private View content;
    private TextView txtTitle, txtDesc, txtMore;
    private long guideGuid;
    private GalleryAdapter adapter;
    /**
     * Holds -1 until a point is selected. Because onClick requires it to be above 0, it also
     * controls whether the "more" link opens anything.
     */
    private long selectedPointGuid = -1l;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_gallery);

        content = findViewById(R.id.content);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtDesc = (TextView) findViewById(R.id.txtDescription);
        txtMore = (TextView) findViewById(R.id.txtMore);

        guideGuid = B.getLong(getIntent(), PARAM_GUIDE_GUID, -1);
        // The selection is read as an int, which matches the int extra written by the
        // three-argument intent factory; -1 is used when the extra is absent.
        selectedPointGuid = B.getInt(getIntent(), PARAM_GUIDE_SELECTED, -1);
        GalleryGuide galleryGuide = DB.loadGuide(guideGuid);

        actionBar.setAction1Text(R.string.action_map);
        actionBar.enableAction1Text(true);

        GalleryAdapter adapter = new GalleryAdapter(this) {
            @Override
            public void onSelected(int position) {
                super.onSelected(position);

                // The title shows the 1-based position against the number of points, for example
                // "1/5" for the first of five.
                actionBar.setTitle( (position+1) + "/" + size());
                GalleryPoint galleryPoint = (GalleryPoint) getModel().get(position);
                selectedPointGuid = galleryPoint.getGuid();

                // The 400 ms delay and the guid check in TextChanger mean that quick swiping
                // updates the text only for the point the user stops on.
                Application.App.getHandler().postDelayed(new TextChanger(galleryPoint), 400);
            }


        };
        for (GalleryPoint galleryPoint :
                AppUtils.extractGalleryPoints(galleryGuide)) {
            // Only points that have a thumbnail path are added to the gallery, so the count in the
            // title leaves out points without one.
            if (StringUtils.isNotEmpty(galleryPoint.getThumbnailPath())) {
                adapter.getModel().add(galleryPoint);
            }
        }


        gallery = new Gallery(this, findViewById(R.id.gallery));
        gallery.setAdapter(adapter);
    }

    private class TextChanger implements Runnable {

        private final GalleryPoint galleryPoint;

        public TextChanger(GalleryPoint galleryPoint) {
            this.galleryPoint = galleryPoint;
        }

        @Override
        public void run() {
            // The text changes only when the user has not moved to another point since this
            // runnable was posted.
            if (selectedPointGuid == galleryPoint.getGuid()) {
                changeText(galleryPoint);
            }
        }
    }
    private void changeText( final GalleryPoint galleryPoint) {
        // The panel fades out over 200 ms, its texts are replaced once the fade ends, and then it
        // fades back in over 200 ms, so the user never sees the swap.
        final ObjectAnimator object = ObjectAnimator.ofFloat(content, "alpha", 0.0f);
        object.setDuration(200);

        object.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(final Animator animation) {

                txtTitle.setText(galleryPoint.getTitle());
                txtDesc.setText(HtmlExtended.fromHtml(galleryPoint.getShortText()));
                txtDesc.setMovementMethod(LinkMovementMethod.getInstance());

                // The "more" link is shown only when the point has a media cards definition URL.
                if (StringUtils.isEmpty(galleryPoint.getMediaCardsDefinitionUrl())) {
                    txtMore.setVisibility(View.GONE);
                } else {
                    txtMore.setVisibility(View.VISIBLE);
                    txtMore.setText(R.string.gallery_guide_more);
                    txtMore.setOnClickListener(GuideActivity.this);
                }

                ObjectAnimator.ofFloat(content, "alpha", 1.0f).setDuration(200).start();
            }
        });
        object.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtMore: {
                if (selectedPointGuid > 0) {
                    startActivity(GuidePointActivity.intent(this, selectedPointGuid));
                }
                break;
            }
        }
    }

    @Override
    public void onActionClicked(View v) {
        switch (v.getId()) {
            case R.id.actionbar_txtAction1: {
                // The current selectedPointGuid is passed to the map, which is -1 when no point
                // has been selected yet.
                startActivity(MapActivity.intent(this, new MapContent(guideGuid, MapContent.Type.GALLERY_GUIDE , true, selectedPointGuid)));
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Gallery state is saved and restored by the gallery itself, alongside the activity's own
        // state.
        gallery.onRestoreInstanceState(savedInstanceState);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        gallery.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The gallery is destroyed before super.onDestroy so its resources are released while the
        // activity is still alive.
        gallery.destroy();
        super.onDestroy();
    }

    public static Intent intent(Context context, long guideGuid) {
        Intent intent = Intents.intent(context, R.string.activity_guide);
        intent.putExtra(PARAM_GUIDE_GUID, guideGuid);
        return intent;
    }

    /**
     * This overload also preselects a point; the value is stored as an int extra, which is what
     * onCreate reads.
     */
    public static Intent intent(Context context, long guideGuid, int choosenGalleryPoint) {
        Intent intent = Intents.intent(context, R.string.activity_guide);
        intent.putExtra(PARAM_GUIDE_GUID, guideGuid);
        intent.putExtra(PARAM_GUIDE_SELECTED, choosenGalleryPoint);
        return intent;
    }

}
