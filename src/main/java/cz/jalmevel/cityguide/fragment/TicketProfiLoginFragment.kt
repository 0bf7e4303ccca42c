/*
 * Shows a ticketing login screen as a dynamic widget list, choosing between two layouts from
 * whether TicketProfiPrefs holds a stored login response. With a response it shows read-only name
 * and email, an info text, an image and a sign-out button; without one it shows email and password
 * fields and a login button. Typed values are posted to the view model, whose sendButtonEnable
 * value drives the login button through an observer. login() sends the request through
 * TicketRepository, stores a successful response and calls showData() again, which is the single
 * place that rebuilds the list.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.cityguide.viewModel.TicketProfiLoginVIewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginReq
import cz.jalmevel.et_kutils.tickets.TicketUser
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class TicketProfiLoginFragment : BaseDynamicWidgetFragmentV2(false)  {
    /**
     * Created lazily on first access and scoped to this fragment by ViewModelProvider(this), so
     * every use here reads the same login, password and sendButtonEnable values.
     */
    val ticketDetailViewModel: TicketProfiLoginVIewModel by lazy {
        ViewModelProvider(this).get(
            TicketProfiLoginVIewModel::class.java
        )
    }

    companion object {
        fun newInstance() = TicketProfiLoginFragment()
    }

    override var sectionTitle: String = "Ticketing Profi"
    /**
     * Any reload the provider triggers goes through showData(), so the list is always rebuilt from
     * the current stored response.
     */
    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2(this) {
        override fun loadData() = showData()
    }

    /**
     * Assigned only when the logged-out layout is built; until then the observer's safe call does
     * nothing.
     */
    var sendButtonWidget: RoundedButtonWidget? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Bound to viewLifecycleOwner so enable updates stop when the view is destroyed.
        ticketDetailViewModel.sendButtonEnable.observe(viewLifecycleOwner) { sendButtonWidget?.buttonEnable(it) }
    }

    /**
     * Shows the toolbar with the section colour and title and hides the bottom navigation while
     * this screen is open.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as MainActivity).supportActionBar?.title = sectionTitle
        (activity as MainActivity).handleBottomNavigation(false)
    }


    override fun showData(){
        super.showData()
        val model = MyDynamicWidgetListModel()
        // A non-null stored response means signed in; null falls through to the run block with the
        // login form.
        TicketProfiPrefs.response?.let { response ->
            model.add(EditTextWidget("NAME").apply {
                // Both fields stay empty when the response has no data.
                setTextValue(response.data?.firstName)
                setHint("Jméno")
                isClickable = false
                isEditable = false
            })
            model.add(EditTextWidget("EMAIL2").apply {
                setTextValue(response.data?.email)
                setHint("Email")
                isClickable = false
                isEditable = false
            })



            model.add(TextWidget("INFO").apply {
                setText("Jste přihlášeni. Pro přístup do Ticketingu Profi použijte nové tlačítko v sekci Závady.")
                paddingBottomPx = 0
                gravity = Gravity.CENTER
            })


            model.add(ImageWidget().apply {
                paddingTopPx = 0
                paddingBottomPx = 0
                heightPx = 20.dp
                drawableRes = R.drawable.icon_professional_hexagon_00
                scaleType = ImageView.ScaleType.CENTER_INSIDE
            })

            model.add(RoundedButtonWidget("SIGN_OUT_BUTTON").apply {
                fillColor = appContext?.getETColor(cz.jalmevel.et_kutils.R.color.colorPrimary)
                textColorRes = cz.jalmevel.et_kutils.R.color.white
                heightPx = 50.dp
                widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                roundRadiusPx = 30f.dp
                paddingBottomPx = 24.dp
                setOnClickListener {
                    // sign out: forget the stored login response and redraw the form
                    TicketProfiPrefs.response = null
                    showData()
                }
                text = "Odhlásit"
                bgColorRes = cz.jalmevel.et_kutils.R.color.transparent

            })
        } ?: run {



            // postValue applies the text on the main thread later, so login() reads the last value
            // already applied rather than the one being typed.
            model.add(EditTextWidget("EMAIL").apply {
                hint = "Email"
                imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
                textChangedDelegate = object : IEditTextDelegate {
                    override fun afterTextChanged(textNew: String, valid: Boolean) {
                        ticketDetailViewModel.login.postValue(textNew)
                    }
                }
            })
            model.add(EditTextWidget("PASSWORD").apply {
                hint = "Heslo"
                imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
                // Masks the typed characters as a password.
                inputTypeEditText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                textChangedDelegate = object : IEditTextDelegate {
                    override fun afterTextChanged(textNew: String, valid: Boolean) {
                        ticketDetailViewModel.password.postValue(textNew)
                    }
                }
            })

            model.add(RoundedButtonWidget("LOGIN_BUTTON").apply {
                fillColor = appContext?.getETColor(cz.jalmevel.et_kutils.R.color.colorPrimary)
                textColorRes = cz.jalmevel.et_kutils.R.color.white
                heightPx = 50.dp
                widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                roundRadiusPx = 30f.dp
                paddingBottomPx = 24.dp
                // Enabled from the form's state when built; the sendButtonEnable observer keeps it current.
                isEnable = ticketDetailViewModel.sendButtonEnable?.value == true
                // Kept so the sendButtonEnable observer can enable or disable this widget after it
                // is built.
                sendButtonWidget = this
                setOnClickListener {
                    login()
                }
                text = "Přihlásit"
                bgColorRes = cz.jalmevel.et_kutils.R.color.transparent

            })
        }



        // Replaces the adapter's contents with the new model; nothing is shown if the adapter is
        // null.
        w.adapter?.updateData(model)
    }



    /**
     * Builds a TicketUser from the current view model values, which may be null if a field was
     * never edited, and sends it as a TicketProfiLoginReq.
     */
    fun login() {

        val login = ticketDetailViewModel.login?.value
        val password = ticketDetailViewModel.password?.value
        val user = TicketUser(login, password)
        val req = TicketProfiLoginReq(user)
        val data =  TicketRepository.loginTicketingProfi(req)
        data.observeOnceWhenFinished(
            viewLifecycleOwner
        ) { resource ->
            if (resource.status == Status.LOADING) {
                w.showLoading()
                return@observeOnceWhenFinished
            }
            w.hideLoading()
            // On success with data the response is stored and showData() switches to the signed-in
            // layout; with null data the toast still shows but the form stays.
            if (resource.status == Status.SUCCESS) {
                resource.data?.let { response ->
                    TicketProfiPrefs.response = response
                    showData()
                }

                toast(this, "Úspěšně přihlášen")
            } else {
                // With no context, for example once the fragment is detached, the error dialog is
                // skipped.
                context?.let {
                    // Uses the server's error text when the response carries one, otherwise a
                    // generic failure message.
                    val message = resource.data?.error ?: "Neúspěšné přihlášení"
                    it.showOkDialog("Chyba", message)

                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
