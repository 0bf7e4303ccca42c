/*
 * Shows one guide point, loaded by the guid passed in the launching intent, as a dynamic widget
 * list. If the point has no media cards yet, it hands the point's media-card definition URL to
 * ActionActivity.show instead of building the list. When that returns a non-null action result,
 * onActivityResult reloads the point and builds the list. pointGuid is the state shared between
 * these two paths: onLoadData must set it before onActivityResult reads it back.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;

import cz.jalmevel.cityguide.constant.MediaCardType;
import cz.jalmevel.cityguide.entity.GalleryPoint;
import cz.jalmevel.cityguide.entity.MediaCard;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.widget.ActionBarWidget;
import cz.jalmevel.cityguide.widget.CaptionWidget;
import cz.jalmevel.cityguide.widget.TextWidget;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.ResourceUtils;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel;
import cz.jalmevel.widget.dynamics.ImageWidget;
import cz.jalmevel.widget.dynamics.MapperContext;

import java.util.EnumSet;

public class GuidePointActivity extends BaseListActivity {

    /**
     * Stays -1 until onLoadData reads the "guid" extra; onActivityResult reloads the point using
     * this value.
     */
    protected long pointGuid = -1;

    @Override
    protected MapperContext createMapper() {
        // The four widget classes that loadModel adds to the model are registered here, on top of
        // whatever the base mapper holds.
        MapperContext context = super.createMapper();
        context.register(ActionBarWidget.class);
        context.register(CaptionWidget.class);
        context.register(TextWidget.class);
        context.register(ImageWidget.class);
        return context;
    }

    @Override
    public void onLoadData() {
        // Reads the same "guid" key that intent() writes.
        pointGuid = getIntent().getExtras().getLong("guid");
        GalleryPoint point = DB.loadGuidePoint(pointGuid);
        if (point == null) {
            finish();
            return;
        }

        actionBar.setTitle(point.getTitle());
        // A point with no media cards has nothing to show yet, so its cards are requested first
        // and the list is built later in onActivityResult.
        if (point.getGalleryPointMediaCards().isEmpty()) {
            updatePoint(point);
        } else {
            loadModel(point);
        }
    }

    private void loadModel(GalleryPoint point) {
        // The list's own ActionBarWidget row takes over the title, so the activity action bar is
        // hidden.
        actionBar.hide();
        DynamicWidgetListModel model = adapter.getModel();
        // Clearing first keeps a rebuild from doubling the rows.
        model.clear();

        String title = StringUtils.nevl(point.getTitle(), getString(R.string.activity_title_guide_point));
        model.add(new ActionBarWidget(title, this));

        // Only IMAGE and TEXT cards are used, and each can add up to three rows, each only if its
        // field is non-empty: a card with a title and a thumbnail but no text gives a caption row
        // and then an image row.
        for(MediaCard mc : AppUtils.extractMediaCards(point, EnumSet.of(MediaCardType.IMAGE, MediaCardType.TEXT))) {
            if (StringUtils.isNotEmpty(mc.getTitle())) {
                model.add(new CaptionWidget(mc.getTitle(), null));
            }
            if (StringUtils.isNotEmpty(mc.getText())) {
                model.add(new TextWidget(mc.getText()));
            }
            if (StringUtils.isNotEmpty(mc.getThumbnailPath())) {
                // The image widget carries an intent for PhotoPagerActivity, built from the point
                // guid and this card's guid.
                model.add(new ImageWidget(mc.getGuid(), ResourceUtils.resourceURI(this, mc.getThumbnailPath()), PhotoPagerActivity.intentForMediaCards(GuidePointActivity.this, point.getGuid(), mc.getGuid())));
            }
        }
        model.add(new TextWidget(""));

        // Called after the whole model is rebuilt so the list redraws once with the new rows.
        adapter.notifyDataSetChanged();
    }

    private void updatePoint(GalleryPoint point) {
        ActionActivity.show(this, point.getMediaCardsDefinitionUrl());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ActionActivity.onActionResult(requestCode, resultCode, data) != null) {
            loadModel(DB.loadGuidePoint(pointGuid));
        }
    }

    /**
     * Puts the point guid under the "guid" key that onLoadData reads.
     */
    public static Intent intent(Context context, long pointGuid) {
        Intent intent = Intents.intent(context, R.string.activity_guide_point);
        intent.putExtra("guid", pointGuid);
        return intent;
    }
}
