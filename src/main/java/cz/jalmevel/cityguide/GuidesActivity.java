/*
 * Lists the gallery guides stored in DB and offers a map action that shows all of them.
 * onLoadAsyncData turns each guide into an Item and returns them under "listables". While doing
 * so, it refills guidesGuidList in the same order. onActionClicked reads that list to build one
 * map layer per guide, so the map shows the guides from the most recent load.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.entity.GalleryGuide;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.map.MapContent;
import cz.jalmevel.cityguide.util.AsyncResult;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.Intents;

import java.util.ArrayList;
import java.util.List;

public class GuidesActivity extends ListItemActivity {

    /**
     * Holds the listed guides' guids in display order; it is cleared and refilled on every load.
     */
    private List<Long> guidesGuidList = new ArrayList<Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Action1 is the map button that onActionClicked handles.
        actionBar.setAction1Text(R.string.action_map);
        actionBar.enableAction1Text(true);
    }

    @Override
    public AsyncResult onLoadAsyncData(Object... params) {
        AsyncResult result = new AsyncResult();

        List listables = new ArrayList<>();
        // Cleared so a reload does not duplicate guids or the map layers built from them.
        guidesGuidList.clear();

        for(GalleryGuide gg : DB.loadGalleryGuides()) {
            Item i = new Item();
            i.setGuid(gg.getGuid());
            i.setItemSection(DashboardItem.GUIDE.guid);
            i.setTitle(gg.getTitle());
            i.setSubtitle(gg.getShortDesc());
            // The thumbnail path is stored in the item's text field.
            i.setText(gg.getThumbnailPath());
            listables.add(i);
            guidesGuidList.add(gg.getGuid());
        }

        result.put("listables", listables);
        return result;
    }

    @Override
    public void onActionClicked(View view) {
        if (view.getId() == R.id.actionbar_txtAction1) {
            // One layer per guid, in list order; three loaded guides give three GALLERY_GUIDE
            // layers.
            MapContent[] layers = new MapContent[guidesGuidList.size()];
            for (int i = 0; i < guidesGuidList.size(); i++) {
                layers[i] = new MapContent(guidesGuidList.get(i), MapContent.Type.GALLERY_GUIDE, true);
            }
            startActivity(MapActivity.intent(this, layers));
        }
    }

    public static Intent intent(Context context) {
        Intent intent = Intents.intent(context, R.string.activity_guides);
        // Tags the list with the GUIDE section, the same guid each Item gets as its item section.
        intent.putExtra("PARAM_SECTION_GUID", DashboardItem.GUIDE.guid);
        return intent;
    }
}
