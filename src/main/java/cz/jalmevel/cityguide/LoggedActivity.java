/*
 * Shows the signed-in user's profile, taken from the stored Content, as caption and text widgets,
 * with a logout action in the action bar. The profile is built into the adapter model once, on
 * first creation. Logout clears every user field on Content, saves it, closes this screen and
 * opens the login screen.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cz.jalmevel.cityguide.entity.Content;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.widget.CaptionStaticWidget;
import cz.jalmevel.cityguide.widget.TextStaticWidget;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.statics.StaticWidgetListModel;

public class LoggedActivity extends BaseStaticActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(R.string.logged_title);
        actionBar.setAction1Text(R.string.logged_logout);
        actionBar.enableAction1Text(true);


        // Filled only on first creation; when the activity is recreated from saved state, this
        // step is skipped.
        if (savedInstanceState == null) {
            Content content = AppUtils.loadContent();

            StaticWidgetListModel model = adapter.getModel();

            model.add(new CaptionStaticWidget(getString(R.string.profile_caption_user), null));

            // One builder is reused for both text blocks: first the name and contact lines, then
            // the address.
            StringBuilder emailCaption = new StringBuilder();
            emailCaption.append(StringUtils.nevl(content.getUserFirstName()));
            // A space is added only when both names are present, so "Ann" and "Lee" give "Ann Lee"
            // while "Lee" alone has no leading space.
            if (StringUtils.isAllNotEmpty(content.getUserFirstName(), content.getUserLastName())) {
                emailCaption.append(" ");
            }

            emailCaption.append(StringUtils.nevl(content.getUserLastName()));
            if (StringUtils.isNotEmpty(content.getUserEmail())) {
                emailCaption.append("\n");
                emailCaption.append(content.getUserEmail());
            }
            if (StringUtils.isNotEmpty(content.getUserPhoneNumber())) {
                emailCaption.append("\n");
                emailCaption.append(content.getUserPhoneNumber());
            }

            model.add(new TextStaticWidget(emailCaption.toString()));


            model.add(new CaptionStaticWidget(getString(R.string.profile_caption_address), null));

            // Cleared so the address block starts empty.
            emailCaption.setLength(0);
            emailCaption.append(StringUtils.nevl(content.getUserStreet()));
            // House and land-registry numbers are joined with "/" after the street; with only one
            // of them, it follows the street after a space. For example, "Main", "12" and "3" give
            // "Main 12/3", and "Main" with only "3" gives "Main 3".
            if (StringUtils.isNotEmpty(content.getUserHouseNumber())) {
                emailCaption.append(" ");
                emailCaption.append(content.getUserHouseNumber());
                if (StringUtils.isNotEmpty(content.getUserLandRegistryNumber())) {
                    emailCaption.append("/");
                    emailCaption.append(content.getUserLandRegistryNumber());
                }
            } else {
                if (StringUtils.isNotEmpty(content.getUserLandRegistryNumber())) {
                    emailCaption.append(" ");
                    emailCaption.append(content.getUserLandRegistryNumber());
                }
            }
            // City and zip each go on their own line only when they are non-empty.
            if (StringUtils.isNotEmpty(content.getUserCity())) {
                emailCaption.append("\n");
                emailCaption.append(content.getUserCity());
            }
            if (StringUtils.isNotEmpty(content.getUserZip())) {
                emailCaption.append("\n");
                emailCaption.append(content.getUserZip());
            }
            model.add(new TextStaticWidget(emailCaption.toString()));

            String editationText = getString(R.string.login_editation_label);
            // The editing section is added only when its text resource is non-empty.
            if (EmptinessChecker.isNotEmpty(editationText)) {
                model.add(new CaptionStaticWidget(getString(R.string.login_editation_title), null));
                model.add(new TextStaticWidget(editationText));
            }
        }
    }

    @Override
    public void onActionClicked(View view) {
        if (view.getId() == R.id.actionbar_txtAction1) {
            Content content = AppUtils.loadContent();

            // All stored user fields are cleared, the token and password included.
            content.setUserToken(null);
            content.setUserCity(null);
            content.setUserEmail(null);
            content.setUserHouseNumber(null);
            content.setUserFirstName(null);
            content.setUserLastName(null);
            content.setUserLandRegistryNumber(null);
            content.setUserPassword(null);
            content.setUserPhoneNumber(null);
            content.setUserRegion(null);
            content.setUserStreet(null);
            content.setUserZip(null);

            // The cleared Content is written back through a new session's content DAO before the
            // screen changes.
            DB.createSession().getContentDao().update(content);

            // Finishing first keeps this screen off the back stack behind the login screen.
            finish();
            startActivity(LoginActivity.intent(this));
        }
    }

    public static Intent intent(Context context) {
        return Intents.intent(context, R.string.activity_logged);
    }
}
