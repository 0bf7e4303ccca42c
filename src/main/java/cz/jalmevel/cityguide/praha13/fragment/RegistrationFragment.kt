/*
 * Builds a registration form of five text fields and a button, passes them as one list to the
 * widget adapter, and sends the entered values to the registration endpoint. Every field's
 * text-change callback calls refreshLoginButton, which recomputes isAllSet, so the button is
 * enabled only while the form is complete. A click runs registration, which shows loading, wraps
 * each value as a plain-text request body and observes the result. registrationResponse then
 * toasts and goes back on success, or shows a dialog on error, and hides loading afterwards.
 */
package cz.jalmevel.cityguide.praha13.fragment

import android.text.InputType
import android.view.ViewGroup
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.praha13.R
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import androidx.fragment.app.FragmentActivity
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

class RegistrationFragment : BaseDynamicWidgetFragmentV2() {

    override var sectionTitle: String = appContext.getString(R.string.registration_P13)

    /**
     * The validator lambda only produces error text. The button depends on the separate
     * isEmailValid check in isAllSet, so a blank email shows no message but still keeps the button
     * disabled.
     */
    val emailW = W.getEditTextWidget(
        appContext.getString(R.string.email_P13),
        "",
        InputType.TYPE_CLASS_TEXT,
        6,
        object : IEditTextDelegate {
            // The valid flag is ignored on purpose. One field's change says nothing about the
            // other fields, so the whole form is re-checked.
            override fun afterTextChanged(name: String, valid: Boolean) {
                refreshLoginButton()
            }
        },
        // error message for a non-blank, invalid e-mail
        { email ->
            if (email.isNotBlank() && !ValidatorUtil.isEmailValid(email)) {
                appContext.getString(R.string.invalid_email_P13)
            } else null
        }
    ).apply {
        paddingTopPx = getDp(0)
        required = true
    }
    /**
     * Combining the text class with the password variation masks the typed characters.
     */
    val passwordW = W.getEditTextWidget(
        appContext.getString(R.string.password_P13),
        "",
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
        6,
        object : IEditTextDelegate {
            override fun afterTextChanged(name: String, valid: Boolean) {
                refreshLoginButton()
            }
        }
    ).apply {
        paddingTopPx = getDp(0)
        required = true
    }
    val firstNameW = W.getEditTextWidget(
        appContext.getString(R.string.name_P13),
        "",
        InputType.TYPE_CLASS_TEXT,
        6,
        object : IEditTextDelegate {
            override fun afterTextChanged(name: String, valid: Boolean) {
                refreshLoginButton()
            }
        }
    ).apply {
        paddingTopPx = getDp(0)
        required = true
    }
    val lastNameW = W.getEditTextWidget(
        appContext.getString(R.string.surname_P13),
        "",
        InputType.TYPE_CLASS_TEXT,
        6,
        object : IEditTextDelegate {
            override fun afterTextChanged(name: String, valid: Boolean) {
                refreshLoginButton()
            }
        }
    ).apply {
        paddingTopPx = getDp(0)
        required = true
    }
    /**
     * This is the only field with number-only input and the only one not marked required.
     */
    val phoneW = W.getEditTextWidget(
        appContext.getString(R.string.phone_P13),
        "",
        InputType.TYPE_CLASS_NUMBER,
        6,
        object : IEditTextDelegate {
            override fun afterTextChanged(name: String, valid: Boolean) {
                refreshLoginButton()
            }
        }
    ).apply {
        paddingTopPx = getDp(0)
        // isAllSet accepts a null or blank phone only because required is false. Setting it to
        // true would make the phone mandatory for enabling the button.
        required = false
    }
    val registrationButtonW = RoundedButtonWidget().apply {
        fillColor = appContext?.let { appContext.getThemeColor(R.attr.colorPrimary) }
        textColor = appContext.getETColor(R.color.white)
        heightPx = getDp(50)
        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
        roundRadiusPx = getDp(30f)
        paddingBottomPx = 0
        setOnClickListener {
            registration()
        }
        // The button starts disabled because every field starts empty. Only refreshLoginButton
        // turns it on later.
        isEnable = false
        text = appContext.getString(R.string.register_P13)
    }

    /**
     * The cast assumes the host is MainActivity; any other activity would throw ClassCastException
     * here.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as MainActivity).showToolbar(
            title = sectionTitle,
        )
    }

    override fun showData() {
        // The order of the add calls is the order the widgets appear on screen.
        MyDynamicWidgetListModel().apply {
            add(emailW)
            add(passwordW)
            add(firstNameW)
            add(lastNameW)
            add(phoneW)
            add(registrationButtonW)
        }.also {
            // If the adapter is null, updateData is skipped and the form is not shown.
            w.adapter?.updateData(it)
        }
    }

    fun refreshLoginButton() {
        registrationButtonW.buttonEnable(isAllSet())
    }

    fun isAllSet(): Boolean {
        // Comparing the nullable result with true makes a null text count as not set, so the
        // button stays disabled until every required field holds a value.
        return emailW.textValue?.let { ValidatorUtil.isEmailValid(it) } == true
                && passwordW.textValue?.isNotBlank() == true
                && firstNameW.textValue?.isNotBlank() == true
                && lastNameW.textValue?.isNotBlank() == true
                && (phoneW.textValue?.isNotBlank() == true || !phoneW.required)
    }

    /**
     * The non-null assertions below rely on the button being enabled only when isAllSet() returned
     * true, so every required field was non-null and non-blank at that point.
     */
    fun registration() {
        w.showLoading()
        // A missing phone is sent as an empty string, so the request always carries five parts,
        // e.g. an empty body for a skipped phone.
        CityguideClient.jsonInstance.registration(
            RequestBody.create("text/plain".toMediaTypeOrNull(), emailW.textValue!!),
            RequestBody.create("text/plain".toMediaTypeOrNull(), passwordW.textValue!!),
            RequestBody.create("text/plain".toMediaTypeOrNull(), firstNameW.textValue!!),
            RequestBody.create("text/plain".toMediaTypeOrNull(), lastNameW.textValue!!),
            RequestBody.create("text/plain".toMediaTypeOrNull(), phoneW.textValue ?: "")
        ).observe(this) {
            // The observer is registered with this fragment as lifecycle owner, so the result is
            // handled in the fragment's context.
            registrationResponse(it)
        }
    }

    private fun registrationResponse(response: ApiResponse<*>) {
        // The two independent checks mean a response of any other type does neither action and
        // only reaches hideLoading.
        if (response is ApiSuccessResponse<*>) {
            toast(
                appContext,
                appContext.getString(R.string.registration_successful_P13)
            )
            // activity is null once the fragment is detached, in which case the toast still shows
            // but no navigation happens.
            activity?.onBackPressed()
        }
        if (response is ApiErrorResponse<*>) {
            activity?.let {
                showOkDialog(
                    it,
                    appContext.getString(R.string.error_P13),
                    response.errorMessage
                )
            }
        }
        // Runs for every response, balancing the showLoading call made in registration.
        w.hideLoading()
    }

}
