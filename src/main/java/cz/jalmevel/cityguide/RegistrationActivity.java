/*
 * A registration form built from static widgets. Each edit widget carries a FIELD_* id that
 * getValue uses to read its text back. Action1 in the action bar checks connectivity, four
 * required fields and the email format, then sends all fields to the register URL via
 * ActionActivity, which maps NOT_ACCEPTABLE to the email-in-use message. A SUCCESS result notifies
 * login listeners with freshly loaded content, returns RESULT_OK and finishes.
 */
package cz.jalmevel.cityguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import cz.jalmevel.action.ActionResult;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.widget.AutoCompleteStaticWidget;
import cz.jalmevel.cityguide.widget.CaptionStaticWidget;
import cz.jalmevel.cityguide.widget.EditStaticWidget;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.NetworkUtils;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.util.Toasts;
import cz.jalmevel.validation.Validation;
import cz.jalmevel.widget.statics.StaticWidget;
import cz.jalmevel.widget.statics.StaticWidgetListModel;

import org.taltevik.Parameter;
import org.taltevik.Parameters;

public class RegistrationActivity extends BaseStaticActivity
{
    /**
     * These are widget ids, not list positions. They must be unique among edit widgets because
     * getValue returns the first match.
     */
    private static final int FIELD_FIRST_NAME = 1;
    private static final int FIELD_SURNAME = 2;
    private static final int FIELD_EMAIL = 3;
    private static final int FIELD_PASSWORD = 4;
    private static final int FIELD_STREET = 5;
    private static final int FIELD_NUMBER = 6;
    private static final int FIELD_NUMBERORI = 7;
    private static final int FIELD_TOWN = 8;
    private static final int FIELD_ZIP = 9;
    private static final int FIELD_PHONE = 10;

    EditStaticWidget email;
    EditStaticWidget password;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        actionBar.setTitle(R.string.registration_title);
        actionBar.setAction1Text(R.string.registration_do);
        actionBar.enableAction1Text(true);

        // The form is built only when there is no saved state, so recreation does not add a second
        // copy of the fields.
        if (savedInstanceState == null)
        {
            StaticWidgetListModel model = adapter.getModel();

            // Captions are not edit widgets, so getValue skips them.
            model.add(new CaptionStaticWidget(getString(R.string.profile_caption_user),null));
            model.add(new EditStaticWidget(FIELD_FIRST_NAME, "", getString(R.string.registration_hint_firstname), EditorInfo.TYPE_CLASS_TEXT));
            model.add(new EditStaticWidget(FIELD_SURNAME, "", getString(R.string.registration_hint_surname), EditorInfo.TYPE_CLASS_TEXT));

            model.add(new EditStaticWidget(FIELD_EMAIL, "", getString(R.string.registration_hint_email), EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
            model.add(new EditStaticWidget(FIELD_PASSWORD, "", getString(R.string.registration_hint_password), EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD));
            // Phone is optional: it is sent but not checked before submitting.
            model.add(new EditStaticWidget(FIELD_PHONE, "", getString(R.string.registration_hint_phone), EditorInfo.TYPE_CLASS_PHONE));

            model.add(new CaptionStaticWidget(getString(R.string.profile_caption_address),null));
            model.add(new AutoCompleteStaticWidget(FIELD_STREET, "", getString(R.string.registration_hint_street),
                EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
                R.array.streets_array));
            model.add(new EditStaticWidget(FIELD_NUMBER, "", getString(R.string.registration_hint_number), EditorInfo.TYPE_CLASS_NUMBER));
            model.add(new EditStaticWidget(FIELD_NUMBERORI, "", getString(R.string.registration_hint_numberori), EditorInfo.TYPE_CLASS_NUMBER));
            model.add(new EditStaticWidget(FIELD_TOWN, "", getString(R.string.registration_hint_town), EditorInfo.TYPE_CLASS_TEXT));
            model.add(new EditStaticWidget(FIELD_ZIP, "", getString(R.string.registration_hint_zip), EditorInfo.TYPE_CLASS_NUMBER));
        }
    }

    @Override
    public void onActionClicked(View view)
    {
        // Only Action1 submits. Any other action view is ignored here.
        if (view.getId() == R.id.actionbar_txtAction1)
        {
            // Checked before validation, so offline users see only the offline message.
            if (NetworkUtils.isOffline(this))
            {
                Toasts.showLongToast(R.string.deviceOffline);
                return;
            }

            // Any one empty required field stops submission. Phone and address fields may stay
            // empty.
            if (StringUtils.isOneEmpty(getValue(FIELD_EMAIL), getValue(FIELD_PASSWORD), getValue(FIELD_FIRST_NAME), getValue(FIELD_SURNAME)))
            {
                Toasts.showLongToast(R.string.registration_validation);
                return;
            }

            // Format is checked only after the email is known to be non-empty.
            if (!Validation.isEmail(getValue(FIELD_EMAIL)))
            {
                Toasts.showLongToast(R.string.registration_validation_email);
                return;
            }

            String loginUrl = getString(R.string.api_url_register);
            Parameters parameters = new Parameters();
            parameters.add(new Parameter("email", getValue(FIELD_EMAIL)));
            parameters.add(new Parameter("password", getValue(FIELD_PASSWORD)));
            parameters.add(new Parameter("firstname", getValue(FIELD_FIRST_NAME)));
            parameters.add(new Parameter("surname", getValue(FIELD_SURNAME)));

            parameters.add(new Parameter("phone", getValue(FIELD_PHONE)));
            parameters.add(new Parameter("street", getValue(FIELD_STREET)));
            // FIELD_NUMBERORI is sent as houseNumber and FIELD_NUMBER as landRegistryNumber.
            parameters.add(new Parameter("houseNumber", getValue(FIELD_NUMBERORI)));
            parameters.add(new Parameter("landRegistryNumber", getValue(FIELD_NUMBER)));
            parameters.add(new Parameter("city", getValue(FIELD_TOWN)));
            parameters.add(new Parameter("zip", getValue(FIELD_ZIP)));

            // NOT_ACCEPTABLE from the server is shown as error_emailUsed instead of the default
            // message.
            ActionActivity.show(this, loginUrl, parameters,
                ActionResult.createHandler().replaceMessage("NOT_ACCEPTABLE", R.string.error_emailUsed));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        ActionResult result = ActionActivity.onActionResult(requestCode, resultCode, data);
        // Results other than SUCCESS leave the form open and filled, so the user can correct and
        // resend.
        if (result != null)
        {
            if (result.is("SUCCESS"))
            {
                Toasts.showShortToast(R.string.registration_succesful);
                // Listeners receive content reloaded after registration, before RESULT_OK is set
                // and the screen closes.
                Application.App.fireLoginChangeListeners(AppUtils.loadContent());

                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Linear scan of the model each time. Returns null when no edit widget has the id.
     */
    private String getValue(int id)
    {
        StaticWidgetListModel items = adapter.getModel();
        for (StaticWidget widget : items)
        {
            if (widget instanceof EditStaticWidget)
            {
                EditStaticWidget edit = (EditStaticWidget) widget;
                if (edit.id == id)
                {
                    return edit.getValue();
                }
            }
        }

        return null;
    }

    public static Intent intent(Context ctx)
    {
        return Intents.intent(ctx, R.string.activity_registration);
    }
}
