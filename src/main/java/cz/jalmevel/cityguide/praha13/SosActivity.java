/*
 * Adds a police officer lookup to the shared SOS screen. The police officer item is listed with
 * its own widget, which is registered with the mapper. loadPoliceOfficer sends the user's stored
 * address to the server. Once the action reports success, onActivityResult opens the detail screen
 * of that item.
 */
package cz.jalmevel.cityguide.praha13;

import android.content.Intent;

import cz.jalmevel.action.ActionResult;
import cz.jalmevel.cityguide.ActionActivity;
import cz.jalmevel.cityguide.ListItem;
import cz.jalmevel.cityguide.constant.Constants;
import cz.jalmevel.cityguide.constant.Icon;
import cz.jalmevel.cityguide.entity.Content;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.praha13.widget.PoliceOfficerWidget;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.PoliceOfficerLoader;
import cz.jalmevel.cityguide.widget.ListItemWidget;
import cz.jalmevel.widget.dynamics.DynamicWidget;
import cz.jalmevel.widget.dynamics.MapperContext;

import org.taltevik.Parameter;
import org.taltevik.Parameters;

public class SosActivity extends cz.jalmevel.cityguide.SosActivity implements PoliceOfficerLoader {

	@Override
	protected MapperContext createMapper() {
		final MapperContext context = super.createMapper();
		// Registering the widget lets the mapper handle PoliceOfficerWidget entries in addition to
		// those the base class registers.
		context.register(PoliceOfficerWidget.class);
		return context;
	}

	@Override
	public DynamicWidget<?> createListableWidget(final ListItem li) {
		if (li instanceof Item) {
			final Item item = (Item) li;
			// Every other item, and any list entry that is not an Item, falls back to the base
			// widget.
			if (item.getGuid() == Constants.ITEM_POLICE_OFFICER_GUID) // the police officer item gets its own widget
				return new PoliceOfficerWidget(this,
						true, ListItemWidget.ItemWidgetType.ITEM,
						item.getGuid(),
						Icon.item2ResourceId(item, true),
						item.getTitle(),
						item.getSubtitle());
		}
		return super.createListableWidget(li);
	}

	@Override
	public void loadPoliceOfficer() {
		final String url = getString(R.string.api_url_find_bobbies);

		final Content content = AppUtils.loadContent();
		final Parameters parameters = new Parameters();
		// The address parts are read from the locally stored Content, so the lookup uses whatever
		// the user saved there.
		parameters.add(new Parameter("street", content.getUserStreet()));
		parameters.add(new Parameter("landRegistryNumber", content.getUserLandRegistryNumber()));
		parameters.add(new Parameter("houseNumber", content.getUserHouseNumber()));

		// A RESOURCE_DOES_NOT_EXIST reply is shown as the officer-not-found message instead of the
		// server text.
		ActionActivity.show(this, url, parameters, ActionResult.createHandler().replaceMessage("RESOURCE_DOES_NOT_EXIST", R.string.error_policeOfficerNotFound));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final ActionResult loadPoliceOfficerApiResult = ActionActivity.onActionResult(requestCode, resultCode, data);
		// The result is read without a request code, and a SUCCESS result opens the fixed police
		// officer item in this package's ItemDetailActivity.
		if (loadPoliceOfficerApiResult != null && loadPoliceOfficerApiResult.is("SUCCESS")) {
			startActivity(ItemDetailActivity.intent(this, Constants.ITEM_POLICE_OFFICER_GUID));
		}
	}
}
