/*
 * Builds the profile screen from widgets: a status line, an optional note about the MPLA card,
 * and, when no user is signed in, an e-mail and password form. Signing in goes through
 * FirebaseAuth, and success leaves the screen through the activity's back handling. A user who is
 * signed in but unverified sees only the text.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.text.InputType
import android.view.inputmethod.EditorInfo
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.ButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import com.google.firebase.auth.FirebaseAuth

// The profile while the account is not signed in or its e-mail not verified; a signed-out user signs
// in here with e-mail and password and returns to the screen that asked. After sign-in it can load a new MPLA card.
class ProfileFragmentEmailNotVerified : BaseDynamicWidgetFragmentV2(false) {

    /**
     * Both fields are held across redraws so that signIn() reads whatever the user typed.
     */
    private val email = W.getEditTextWidget(appContext.getString(R.string.email_P13), "",
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_NEXT)
    private val password = W.getEditTextWidget(appContext.getString(R.string.password_P13), "",
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, EditorInfo.IME_ACTION_DONE)

    companion object {
        private const val LOAD_MPLA_CARD = "LOAD_MPLA_CARD"

        // The only way LOAD_MPLA_CARD is set; an instance without arguments reads the flag as
        // false.
        fun newInstanceShouldLoadNewMplaCard() = ProfileFragmentEmailNotVerified().apply {
            arguments = Bundle().apply { putBoolean(LOAD_MPLA_CARD, true) }
        }
    }

    override fun showData() {
        super.showData()
        // A null currentUser means nobody is signed in, and that choice decides both the message
        // and whether the form appears.
        val user = FirebaseAuth.getInstance().currentUser
        val model = MyDynamicWidgetListModel()
        model.add(TextWidget().apply {
            setText(getString(if (user == null) R.string.profile_not_signed_in else R.string.profile_email_not_verified))
            paddingTopPx = 24.dp
        })
        if (arguments?.getBoolean(LOAD_MPLA_CARD) == true) {
            model.add(TextWidget().apply { setText(getString(R.string.profile_mpla_card_after_sign_in)) })
        }
        // The form is offered only to a signed-out user; a signed-in but unverified user sees the
        // messages and nothing else.
        if (user == null) {
            model.add(email)
            model.add(password)
            model.add(ButtonWidget("signIn").apply {
                setText(getString(R.string.login_P13))
                onClickListener = { signIn() }
            })
        }
        w.adapter?.updateData(model)
    }

    private fun signIn() {
        // The e-mail is trimmed but the password is used as typed, so its spaces count.
        val mail = email.textValue?.trim().orEmpty()
        val pass = password.textValue.orEmpty()
        // Either field empty shows the validation toast and sends no request.
        if (mail.isEmpty() || pass.isEmpty()) { toast(this, getString(R.string.login_validation)); return }
        // On success the back press returns to the screen that opened this one; a failure shows
        // the same validation toast.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(mail, pass)
            .addOnCompleteListener { if (it.isSuccessful) activity?.onBackPressed() else toast(this, getString(R.string.login_validation)) }
    }
}
