/*
 * Shows live departures for one bus stop item. onCreate reads the item and its stop id.
 * onLoadData, or the refresh action, asks ActionActivity to fetch departures. A successful reply
 * is read back from DB as BUSSTOP_DEPART attributes, which fillModel turns into list rows, and the
 * stored rows are then deleted. Each attribute value is one departure record with
 * semicolon-separated fields.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.jalmevel.action.ActionResult;
import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.widget.BusDepartWidget;
import cz.jalmevel.cityguide.widget.DelimiterWidget;
import cz.jalmevel.cityguide.widget.RopidFooterWidget;
import cz.jalmevel.cityguide.widget.TextWidget;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.NetworkUtils;
import cz.jalmevel.util.Toasts;
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel;
import cz.jalmevel.widget.dynamics.MapperContext;

import java.util.Date;
import java.util.List;

import org.taltevik.Parameter;
import org.taltevik.Parameters;

public class BusDepartsActivity extends BaseListActivity {

    protected static final int REQ_CODE_DEPARTS = 55343;

    protected static final String PARAM_ITEM_GUID = "PARAM_ITEM_GUID";

    private Item item;

    private int busStopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The item and stop id are set before super.onCreate so they are ready before the base
        // class setup runs.
        Bundle bundle = this.getIntent().getExtras();

        item = DB.loadItem(bundle.getLong(PARAM_ITEM_GUID));

        List<Attribute> busStopId = AppUtils.extractAttributes(AttributeType.BUSSTOP_ID, item.getItemAttributes());

        // busStopId is set only when exactly one BUSSTOP_ID attribute exists and parses; otherwise
        // it keeps its default of 0.
        if (busStopId.size() == 1) {
            try {
                this.busStopId = Integer.parseInt(busStopId.get(0).getValue());
            } catch (NumberFormatException e) {

            }
        }

        super.onCreate(savedInstanceState);

        actionBar.setTitle(item.getTitle());
        actionBar.setAction1Text(getString(R.string.action_text_refresh));
        actionBar.enableAction1Text(true);
    }

    @Override
    public void onLoadData() {
        // Without a connection no request is made and the current list stays as it is.
        if (NetworkUtils.checkConnection(this)) {
            requestDeparts();
        } else {
            Toasts.showLongToast(getString(R.string.busdeparts_dialog_connect_and_refresh));
        }
    }

    @Override
    protected MapperContext createMapper() {
        MapperContext mapper = super.createMapper();

        mapper.register(BusDepartWidget.class);
        mapper.register(TextWidget.class);
        mapper.register(DelimiterWidget.class);
        mapper.register(RopidFooterWidget.class);

        return mapper;
    }

    /**
     * Rebuilds the whole list on each call; a null list or a failed request shows only the
     * no-departures text.
     */
    private void fillModel(List<Attribute> attributes, boolean success) {
        DynamicWidgetListModel model = adapter.getModel();
        model.clear();

        if (attributes == null || !success) {
            model.add(new TextWidget(getString(R.string.empty_list_no_busdeparts)));
            return;
        }

        // Stays true when the list is empty or the first record is already too short, which adds
        // the no-departures row.
        boolean noRealDepart = true;

        for (Attribute a : attributes) {
            String[] array = a.getValue().split(";");

            // A record with fewer than five fields ends the rows; rows already added stay.
            if (array.length < 5) {
                break;
            }

            noRealDepart = false;

            BusDepartWidget.DelayType delay;

            // Field four is the delay code: "1" gives NORMAL, "0" gives ONTIME, any other value
            // gives DELAYED; for "A;B;C;D;0" the row is ONTIME with the sixth-field flag false.
            switch (array[4]) {
                case "1":
                    delay = BusDepartWidget.DelayType.NORMAL;
                    break;

                case "0":
                    delay = BusDepartWidget.DelayType.ONTIME;
                    break;

                default:
                    delay = BusDepartWidget.DelayType.DELAYED;
                    break;
            }

            BusDepartWidget widget =
                    new BusDepartWidget(array[0], array[1], array[2], array[3], delay, array.length > 5 && array[5].equals("1"));

            model.add(widget);
            model.add(new DelimiterWidget());
        }

        if (noRealDepart) {
            model.add(new TextWidget(getString(R.string.busdeparts_no_depart)));
            model.add(new DelimiterWidget());
        }

        // Footer shows the local time at which the list was filled.
        model.add(new TextWidget(getString(R.string.busdepart_lastactualization) + CalendarUtils.format(new Date(), "HH:mm:ss")));

        model.add(new RopidFooterWidget());

        adapter.notifyDataSetChanged();
    }

    public void requestDeparts() {
        String url = getString(R.string.api_url_departs);

        Parameters params = new Parameters();

        params.add(new Parameter("busStopId", busStopId));
        params.add(new Parameter("attributeItem", item.getGuid()));

        // A CONFLICT reply shows the stop-unavailable message instead.
        ActionActivity.show(this, REQ_CODE_DEPARTS, url, params,
                ActionResult.createHandler().replaceMessage("CONFLICT", getString(R.string.busdepart_unavailable)));
    }

    @Override
    public void onActionClicked(View v) {
        requestDeparts();
    }

    public static Intent intent(Context c, long itemGuid) {
        Intent intent = Intents.intent(c, R.string.activity_busdeparts);
        intent.putExtra(PARAM_ITEM_GUID, itemGuid);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ActionResult result = ActionActivity.onActionResult(REQ_CODE_DEPARTS, requestCode, resultCode, data);

        // Any other outcome, including a null result, replaces the list with the no-departures
        // text.
        if (result != null && result.is("SUCCESS")) {
            fillModel(DB.loadAttributes(item.getGuid(), AttributeType.BUSSTOP_DEPART), true);

            DB.removeAllBusStops(item.getGuid());
        } else {
            fillModel(null, false);
        }
    }

    @Override
    protected CharSequence getEmptyListText() {
        // Empty, because fillModel always adds its own message rows.
        return "";
    }
}
