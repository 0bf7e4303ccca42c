/*
 * Gates actions behind a Firebase sign-in. When a user is signed in the action runs at once;
 * otherwise the user is asked whether to go and sign in.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context

import com.google.firebase.auth.FirebaseAuth

import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.ProfileFragmentEmailNotVerified
import cz.jalmevel.et_kutils.showYesNoDialog

// The Firebase sign-in the rating and marketplace actions need.
object FirebaseAuthUtils {

    fun isAuthorized() = FirebaseAuth.getInstance().currentUser != null

    // Runs func when signed in; otherwise offers the profile screen to sign in.
    fun showLoginOrDoFunc(context: Context?, func: () -> Unit, navigator: NavigationController?) {
        if (isAuthorized()) {
            func()
        } else {
            context?.let {
                // Only the positive answer navigates to ProfileFragmentEmailNotVerified. func is
                // not run afterwards, so the action must be repeated after signing in. With a null
                // context nothing happens.
                showYesNoDialog(it, it.getString(R.string.no_authorized_title), it.getString(R.string.no_authorized_text)) { _, _ ->
                    navigator?.navigate(ProfileFragmentEmailNotVerified())
                }
            }
        }
    }
}
