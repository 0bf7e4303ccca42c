/*
 * Builds and drives a login form made of static widgets: onCreate fills the adapter's model with
 * captions, texts, two edit fields, a registration button and an optional editorial note, and the
 * action-bar button reads the edit fields back through getValue. After local checks for
 * connectivity, emptiness and e-mail format, the credentials go to the login URL through
 * ActionActivity. The result comes back in onActivityResult, which closes the screen after a
 * successful login, or after a registration that left the user logged in.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import cz.jalmevel.action.ActionResult;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.widget.CaptionStaticWidget;
import cz.jalmevel.cityguide.widget.EditStaticWidget;
import cz.jalmevel.cityguide.widget.RegistrationButtonStaticWidget;
import cz.jalmevel.cityguide.widget.TextStaticWidget;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.NetworkUtils;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.util.Toasts;
import cz.jalmevel.validation.Validation;
import cz.jalmevel.widget.statics.StaticWidget;
import cz.jalmevel.widget.statics.StaticWidgetListModel;

import org.taltevik.Parameter;
import org.taltevik.Parameters;

public class LoginActivity extends BaseStaticActivity
{
    /**
     * Ids given to the edit widgets and matched again by getValue; they only need to differ from
     * each other.
     */
    private static final int FIELD_EMAIL = 1;

    private static final int FIELD_PASSWORD = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        actionBar.setTitle(R.string.login_login);

        // pridani tlacitka na dalsi kroky
        actionBar.setAction1Text(R.string.login_dologin);
        actionBar.enableAction1Text(true);

        // nejprve vytvorime widgety
        if (savedInstanceState == null)
        {
            StaticWidgetListModel model = adapter.getModel();

            // login
            model.add(new CaptionStaticWidget(getString(R.string.login_title), null));
            model.add(new TextStaticWidget(getString(R.string.login_label)));
            model.add(new EditStaticWidget(FIELD_EMAIL, "", getString(R.string.login_hint_email),
                    EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
            model.add(new EditStaticWidget(FIELD_PASSWORD, "", getString(R.string.login_hint_password),
                    EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD));

            // registrace
            model.add(new CaptionStaticWidget(getString(R.string.login_registration_title), null));
            model.add(new TextStaticWidget(getString(R.string.login_registration_label)));
            model.add(new RegistrationButtonStaticWidget(getString(R.string.login_registration_registration),
                    R.drawable.ic_button_registration, RegistrationActivity.intent(this)));

			// redakcni
			String editationLabel = getString(R.string.login_editation_label);

			// The editorial section is shown only when its label resource is non-empty, so leaving
			// that string empty hides both its caption and its text.
			if (EmptinessChecker.isNotEmpty(editationLabel))
			{
				model.add(new CaptionStaticWidget(getString(R.string.login_editation_title), null));
				model.add(new TextStaticWidget(editationLabel));
			}
        }
    }

    /**
     * Scans the model in order and returns the value of the first edit widget whose id matches, or
     * null when no such widget exists; the emptiness check in onActionClicked then rejects the
     * null.
     */
    private String getValue(int fieldId)
    {
        StaticWidgetListModel model = adapter.getModel();

        for (StaticWidget staticWidget : model)
        {
            if (staticWidget instanceof EditStaticWidget)
            {
                EditStaticWidget editStaticWidget = (EditStaticWidget) staticWidget;
                if (editStaticWidget.id == fieldId)
                {
                    return editStaticWidget.getValue();
                }
            }
        }

        return null;
    }

    @Override
    public void onActionClicked(View v)
    {
        if (v.getId() == R.id.actionbar_txtAction1)
        {
            // Checks run from cheapest to costliest and each stops with its own toast: offline,
            // then a missing field, then a malformed e-mail. Only a complete, well-formed pair
            // reaches the network.
            if (NetworkUtils.isOffline(this))
            {
                Toasts.showLongToast(R.string.deviceOffline);
                return;
            }

            String email = getValue(FIELD_EMAIL);
            String password = getValue(FIELD_PASSWORD);

            if (StringUtils.isOneEmpty(email, password))
            {
                Toasts.showShortToast(R.string.login_validation);
                return;
            }

            if (!Validation.isEmail(email))
            {
                Toasts.showShortToast(R.string.login_validation_email);
                return;
            }

            String loginUrl = getString(R.string.api_url_login);
            Parameters params = new Parameters();
            params.add(new Parameter("email", email));
            params.add(new Parameter("password", password));

	        // The handler swaps the server's UNAUTHORIZED message for the localized
	        // wrong-credentials text, and the outcome is delivered back through onActivityResult.
	        ActionActivity.show(
		        this,
		        loginUrl,
		        params,
		        ActionResult.createHandler()
		            .replaceMessage("UNAUTHORIZED", R.string.error_wrongCredentials));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // The registration's code is handled apart from the action result: the activity closes only if the launched
        // screen returned RESULT_OK and the user is now logged in; any other outcome leaves the
        // login form open.
        if (requestCode == RegistrationButtonStaticWidget.REQUEST_CODE)
        {
            if (resultCode == RESULT_OK && AppUtils.isLogged())
            {
                finish();
            }

            return;
        }

        // Any request code other than the registration one is passed on as a possible action
        // result; a null result is ignored.
        ActionResult actionResult = ActionActivity.onActionResult(requestCode, resultCode, intent);

        if (actionResult != null)
        {
            if (actionResult.is("SUCCESS"))
            {
                Toasts.showShortToast(R.string.login_succesful);

                // Login listeners receive freshly loaded content before the screen finishes.
                Application.App.fireLoginChangeListeners(
                    AppUtils.loadContent());

                finish();
            }
        }
    }

    /**
     * Builds the intent that opens this screen, resolved through the activity name resource.
     */
    public static Intent intent(Context context)
    {
        return Intents.intent(context, R.string.activity_login);
    }
}
