/*
 * Builds the profile screen as a widget list whose content depends on whether CityguidePrefs holds
 * user info: stored details are shown read-only with a logout button, and otherwise a login form
 * and a registration button are shown. Each keystroke in the login fields calls
 * refreshLoginButton, which enables the login button only while isAllSet passes. login sends both
 * values as text/plain request bodies and observes the reply for the fragment's lifecycle. A
 * successful login stores the returned user and calls showData again, and logout clears the user
 * and does the same, so showData is the single place that switches between the two layouts.
 */
package cz.jalmevel.cityguide.praha13.fragment

import android.text.InputType
import android.view.Menu
import android.view.MenuInflater
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.praha13.R
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class ProfileFragment : BaseDynamicWidgetFragmentV2() {
    override var sectionTitle: String = appContext.getString(R.string.profile_P13)

    /**
     * Kept as a field rather than built inside showData so that refreshLoginButton can toggle the
     * same instance that is shown in the list.
     */
    val loginButton = RoundedButtonWidget().apply {
        this.setFillColor(appContext.getThemeColor(R.attr.colorPrimary))
        this.setTextColor(appContext.getETColor(R.color.white))
        this.setHeightPx(getDp(50))
        this.setWidthPx(LinearLayout.LayoutParams.MATCH_PARENT)
        this.setRoundRadiusPx(getDp(30.toFloat()))
        this.setPaddingBottomPx(0)
        // login force-unwraps both field values, so this click is only reached safely while the
        // button is enabled, which isAllSet allows only when both values are non-null.
        this.setOnClickListener {
            login()
        }
        // Enabled once both fields hold valid values
        this.setEnable(false)
        this.setText(appContext.getString(R.string.login_P13))
    }

    /**
     * The email field is a property, so showData adds the same instance on each rebuild.
     */
    val loginW = W.getEditTextWidget(
        appContext.getString(R.string.email_P13),
        "",
        InputType.TYPE_CLASS_TEXT,
        6,
        object : IEditTextDelegate {
            override fun afterTextChanged(name: String, isTextValid: Boolean) {
                refreshLoginButton()
            }
        },
        { value ->
            if (value.isBlank()) {
                // Blank input returns null, so an empty field shows no error message. Only
                // non-blank text that fails ValidatorUtil gets invalid_email_P13: "abc" shows the
                // message, and "" shows nothing. The login button still stays disabled for blank
                // input because isAllSet checks the address separately.
                null
            } else {
                if (!ValidatorUtil.isEmailValid(value))
                    appContext.getString(R.string.invalid_email_P13)
                else null
            }
        }
    ).apply {
        this.setPaddingTopPx(getDp(0))
        this.setRequired(true)
    }

    /**
     * Has no validator lambda. The only check on the password is the non-blank test in isAllSet,
     * and the password variation masks the typed text.
     */
    val passwordW = W.getEditTextWidget(
        appContext.getString(R.string.password_P13),
        "",
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
        6,
        object : IEditTextDelegate {
            override fun afterTextChanged(name: String, isTextValid: Boolean) {
                refreshLoginButton()
            }
        }
    ).apply {
        this.setPaddingTopPx(getDp(0))
        this.setRequired(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds a settings item with a tinted icon. The click does nothing while navigator is null.
        createMenuItem(
            appContext.getString(R.string.settings_P13),
            Icon("assets://settings", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).drawable
        ) {
            navigator?.navigateToSettings()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        // Bottom navigation is switched on only when the host is a MainActivity.
        if (activity is MainActivity) {
            activity.handleBottomNavigation(true)
        }
    }

    /**
     * Builds the whole list from scratch on each call from the current prefs state and replaces
     * the adapter's data, so calling it again is how login and logout refresh the screen.
     */
    override fun showData() {
        CityguidePrefs.getUserInfo()
        val data = MyDynamicWidgetListModel()
        val userInfo = CityguidePrefs.getUserInfo()
        if (userInfo != null) {
            data.add(W.detailHeaderWidget(appContext.getString(R.string.user_P13)))

            // These fields are display-only copies of the stored user, made non-editable so they
            // cannot be mistaken for a form.
            data.add(W.getEditTextWidget(
                appContext.getString(R.string.email_P13),
                userInfo.email,
                InputType.TYPE_CLASS_TEXT,
                6
            ).apply {
                this.setPaddingTopPx(getDp(0))
                this.setEditable(false)
            })

            data.add(W.getEditTextWidget(
                appContext.getString(R.string.name_P13),
                userInfo.firstname,
                InputType.TYPE_CLASS_TEXT,
                6
            ).apply {
                this.setPaddingTopPx(getDp(0))
                this.setEditable(false)
            })

            data.add(W.getEditTextWidget(
                appContext.getString(R.string.surname_P13),
                userInfo.surname,
                InputType.TYPE_CLASS_TEXT,
                6
            ).apply {
                this.setPaddingTopPx(getDp(0))
                this.setEditable(false)
            })

            data.add(W.getEditTextWidget(
                appContext.getString(R.string.phone_P13),
                userInfo.phone,
                InputType.TYPE_CLASS_TEXT,
                6
            ).apply {
                this.setPaddingTopPx(getDp(0))
                this.setEditable(false)
            })

            data.add(RoundedButtonWidget().apply {
                this.setFillColor(appContext.getThemeColor(R.attr.colorPrimary))
                this.setTextColor(appContext.getETColor(R.color.white))
                this.setHeightPx(getDp(50))
                this.setWidthPx(LinearLayout.LayoutParams.MATCH_PARENT)
                this.setRoundRadiusPx(getDp(30.toFloat()))
                this.setPaddingBottomPx(0)
                this.setOnClickListener {
                    // The dialog is skipped when the fragment has no activity. The positive
                    // callback clears the stored user and rebuilds the list, which switches the
                    // screen to the login layout.
                    activity?.showYesNoDialog(
                        appContext.getString(R.string.log_out_P13),
                        appContext.getString(R.string.log_out_text_P13),
                        { _, _ ->
                            CityguidePrefs.setUserInfo(null)
                            showData()
                        }
                    )
                }
                this.setText(appContext.getString(R.string.log_out_2_P13))
            })
        } else {
            data.add(W.detailHeaderWidget(appContext.getString(R.string.logging_P13)))

            data.add(
                W.baseTextWidget(appContext.getString(R.string.logging_text_P13)).apply {
                    this.setPaddingTopPx(0)
                    this.setLinespacingMultiplier(1.5f)
                }
            )

            // The same widget instances are added on every rebuild.
            data.add(loginW)
            data.add(passwordW)
            data.add(loginButton)
            data.add(RoundedButtonWidget().apply {
                this.setFillColor(context?.getThemeColor(R.attr.colorPrimary))
                this.setTextColor(appContext.getETColor(R.color.white))
                this.setHeightPx(getDp(50))
                this.setWidthPx(LinearLayout.LayoutParams.MATCH_PARENT)
                this.setRoundRadiusPx(getDp(30.toFloat()))
                this.setPaddingBottomPx(0)
                this.setOnClickListener {
                    navigator?.navigate(RegistrationFragment())
                }
                this.setText(appContext.getString(R.string.register_P13))
            })
        }
        // If the adapter is null, the prepared list is dropped without being shown.
        w.adapter?.updateData(data)
    }

    fun refreshLoginButton() {
        // Called from both fields' afterTextChanged, so the button state follows every edit.
        loginButton.buttonEnable(isAllSet())
    }

    fun isAllSet(): Boolean {
        return (loginW.getTextValue() != null && ValidatorUtil.isEmailValid(loginW.getTextValue()!!)
                && passwordW.getTextValue() != null && !passwordW.getTextValue()!!.isBlank())
    }

    fun login() {
        // The loading state started here is cleared at the end of the observer.
        w.showLoading()
        CityguideClient.jsonInstance
            .login(
                loginW.getTextValue()!!.toRequestBody("text/plain".toMediaTypeOrNull()),
                passwordW.getTextValue()!!.toRequestBody("text/plain".toMediaTypeOrNull())
            ).observe(this) { response ->
                if (response is ApiSuccessResponse) {
                    appContext.toast(appContext.getString(R.string.logging_successful_P13))
                    // Stores the returned user before calling showData, because showData reads
                    // prefs to decide which layout to build.
                    CityguidePrefs.setUserInfo(response.body)
                    showData()
                }
                if (response is ApiErrorResponse) {
                    // Shows the server's error message. The form keeps its values, so the user can
                    // retry.
                    activity?.showOkDialog(
                        appContext.getString(R.string.error_P13),
                        response.errorMessage
                    )
                }

                // Runs after each emitted response, whatever its type, so the loading indicator is
                // cleared after both success and error.
                w.hideLoading()
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
