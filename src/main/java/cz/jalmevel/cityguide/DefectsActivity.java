/*
 * Lists the user's reported defects. onLoadData runs the base loading and, when online, asks the
 * server for the user's defects keyed by the push id; a successful reply reloads the list through
 * the base class. The action button opens the report screen, and its result reloads the list when
 * it reports a finished report.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.jalmevel.action.ActionResult;
import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.NetworkUtils;
import cz.jalmevel.util.Toasts;

import org.taltevik.Parameter;
import org.taltevik.Parameters;

public class DefectsActivity extends ListItemActivity {

    protected static final int REQ_CODE_DEFECTS = 55344;

    protected static final int REQ_CODE_NEW_DEFECT = 55345;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar.setAction1Text(getString(R.string.text_new));
        actionBar.enableAction1Text(true);
    }

    @Override
    public void onLoadData() {
        super.onLoadData();

        if (NetworkUtils.checkConnection(this)) {
            // The push service id from Application is sent as the user id for the server.
            requestDeparts(Application.App.getOneSignalId());
        } else {
            Toasts.showLongToast(getString(R.string.error_defects_nointernet));
        }
    }

    @Override
    protected CharSequence getEmptyListText() {
        return getString(R.string.defects_empty_text);
    }

    public void requestDeparts(String userId) {
        String url = getString(R.string.defect_my_url);

        Parameters params = new Parameters();

        params.add(new Parameter("userId", userId));

        // A CONFLICT reply shows the general defects error instead.
        ActionActivity.show(this, REQ_CODE_DEFECTS, url, params,
                ActionResult.createHandler().replaceMessage("CONFLICT", getString(R.string.error_defects_general)));
    }

    @Override
    public void onActionClicked(View v) {
        startActivityForResult(DefectsReportActivity.intent(this), REQ_CODE_NEW_DEFECT);
    }

    @Override
    protected DashboardItem getDashboardType(Item item) {
        // Every item in this list is treated as a fault, whatever its own type.
        return DashboardItem.FAULTS;
    }

    public static Intent intent(Context c) {
        Intent intent = Intents.intent(c, R.string.activity_defects);
        intent.putExtra("PARAM_SECTION_GUID", DashboardItem.FAULTS.guid);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ActionResult result = ActionActivity.onActionResult(REQ_CODE_DEFECTS, requestCode, resultCode, data);

        if (result != null && result.is("SUCCESS")) {
            // Calls the base version so the list reloads without sending another server request,
            // as this class's onLoadData would.
            super.onLoadData();
        } else {
            // Reached when the defect-list result is missing or not successful; the new-defect
            // request code is tried next.
            result = ActionActivity.onActionResult(REQ_CODE_NEW_DEFECT, requestCode, resultCode, data);

            if (result != null) {
                // The list reloads only when the report screen marks the report as finished.
                if (result.is("SUCCESS") && data.getBooleanExtra("finished", false)) {
                    loadData();
                }
            } else {
                // Shown when neither request code yields a result.
                Toasts.showShortToast(getString(R.string.error_defects_general));
            }
        }
    }
}
