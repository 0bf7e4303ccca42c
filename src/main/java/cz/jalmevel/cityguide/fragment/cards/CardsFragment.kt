/*
 * Shows the resident card section. Depending on the stored registration, PIN and authorization
 * state, it shows a login prompt, asks for a PIN, or loads the user's cards, vouchers and profile
 * into a dynamic widget list. showData is the single entry point: the widget provider's loadData,
 * swipe-to-refresh, the logout action and the security and registration callbacks all route
 * through it. Loaded cards are kept in cardsList, which works as a cache, because showSecuredData
 * only calls NiaRepository while it is null, so every path that wants fresh data clears it first.
 * Each screen state is built as a new MyDynamicWidgetListModel and handed whole to the adapter.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.EshopRegistrationFragment
import cz.jalmevel.cityguide.fragment.HtmlBlocksDialogFragment
import cz.jalmevel.cityguide.fragment.IEshopRegistrationDelegate
import cz.jalmevel.cityguide.fragment.ISecurity
import cz.jalmevel.cityguide.fragment.PinDialogFragment
import cz.jalmevel.cityguide.fragment.SetPinDialogFragment
import cz.jalmevel.cityguide.fragment.vouchers.VouchersFragment
import cz.jalmevel.cityguide.model.Card
import cz.jalmevel.cityguide.model.CardType
import cz.jalmevel.cityguide.preparator.NiaRegistrationException
import cz.jalmevel.cityguide.preparator.NoRegistrationException
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.ErrorUtils
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.widget.NoDataWidgetWithButton
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.toDate
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityLinearLayoutManager
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class CardsFragment : BaseDynamicWidgetFragmentV2(false), ISecurity, IEshopRegistrationDelegate {
    companion object {
        const val TOOLBAR_TITLE = "TOOLBAR_TITLE"

        /**
         * When title is null, no argument is stored, so prepareNavigation falls back to its
         * default title.
         */
        fun newInstance(title: String?) = CardsFragment().apply {
            arguments = Bundle().apply {
                title?.let {
                    putString(TOOLBAR_TITLE, it)
                }
            }
        }
    }

    override var sectionTitle = "Cards"
    /**
     * Null means nothing is cached yet. It also becomes null after a load without cards, because
     * it takes the response's card list as is, so the next showData fetches again.
     */
    var cardsList: List<Card>? = null

    override fun prepareNavigation(activity: FragmentActivity) {
        this.sectionTitle = arguments?.getString(TOOLBAR_TITLE) ?: "Karty"
        this.sectionColor = appContext.getThemeColor(R.attr.primaryEtColor)

        (activity as? MainActivity)?.showToolbar(
            sectionColor,
            sectionTitle,
            true
        )
        (activity as? MainActivity)?.hideStatusBar(false)

        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override val w = object : BaseWidgetProvider2() {
        override val accessibilityIsList = true

        override fun initAdditional() {
            super.initAdditional()

            if (c.toolbarType != 1) {
                setScrollBarHeight(100.getDp())
            }
        }

        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter =
            MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())

        // Every data load of the provider goes through showData, so the PIN and registration gate
        // is checked on each load.
        override fun loadData() {
            super.loadData()

            this@CardsFragment.showData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clearing the cache first makes showSecuredData request the cards again instead of only
        // stopping the spinner.
        w.swipeToRefresh {
            this.cardsList = null
            showData()
        }
    }

    /**
     * Requires the recycler's layout manager to be an EtAccessibilityLinearLayoutManager; any
     * other type, or a missing recycler, makes this cast throw.
     */
    fun canScrolling(enable: Boolean){
        (w.recyclerView?.layoutManager as EtAccessibilityLinearLayoutManager).setScrollEnabled(enable)
    }

    /**
     * Gate order is as follows. A registered user must set a PIN first. A registered and
     * authorized user sees the data. A registered user who is not authorized is asked for the PIN.
     * Anyone without a registration result sees the login prompt. For example, registered with a
     * PIN set but not authorized leads to PinDialogFragment.
     */
    override fun showData() {
        super.showData()
        val isAuthorized = CityguidePrefs.isAuthorized()
        val isNiaRegistered = NiaPrefs.niaRegRes != null

        // A registered user has to set a PIN before anything else
        if (isNiaRegistered && CityguidePrefs.pin.isNullOrBlank()) {
            SetPinDialogFragment.showDialog(childFragmentManager)
            return
        }

        if (isNiaRegistered && isAuthorized) {
            showSecuredData()
        } else if (isNiaRegistered) {
            PinDialogFragment.showDialog(childFragmentManager)
        } else {
            showRegistration()
            // This branch loads nothing, so a refresh spinner started by a swipe is stopped here.
            w.swipeLayout?.isRefreshing = false
        }
    }

    /**
     * The list holds only this one widget, and its button opens the e-shop registration dialog.
     */
    fun showRegistration(){
        canScrolling(true)
        val m = MyDynamicWidgetListModel()

        m.add(NoDataWidgetWithButton().apply {
            iconRes = R.drawable.icon_card_login_00
            text = "Přihlášení k rezidentní kartě.\n\nZískejte přehled o poplatcích, výhodách a službách pro obyvatele s trvalým pobytem."
            buttonText = "Přihlásit se"
            buttonOnClick = {
                EshopRegistrationFragment.showDialog(childFragmentManager)
            }
        })

        w.adapter?.updateData(m)
    }

    fun showSecuredData() {
        // With cards already cached, nothing is rebuilt; the current list stays and only the
        // spinner is stopped.
        if (cardsList == null) {
            NiaRepository.cards().observeOnceWhenFinished(
                this.viewLifecycleOwner
            ) { resource ->
                    val status = resource.status
                    // The spinner stays visible only while the resource reports LOADING.
                    w.swipeLayout?.isRefreshing = status == Status.LOADING

                    val m = MyDynamicWidgetListModel()
                    val data = resource.data

                    // A LOADING state that already carries cards falls through and renders them.
                    // Only a loading state without cards shows the placeholder and returns to wait
                    // for a later callback.
                    if (status == Status.LOADING && data?.cardsList == null) {
                        m.add(W.baseTextWidget("Načítání položek ...").apply {
                            paddingTopPx = 32.getDp()
                            gravity = Gravity.CENTER
                        })

                        w.adapter?.updateData(m)
                        return@observeOnceWhenFinished
                    }


                    // Stored even when null, so a failed load leaves the cache empty and a later
                    // showData retries.
                    cardsList = data?.cardsList

                    val vouchers = data?.vouchersList
                    val cards = data?.cardsList

                    // Cards take priority: if they arrived, the error branches are not checked at
                    // all. The two registration exceptions are tested before the generic error so
                    // each gets a dialog whose action leads back to login.
                    if (cards != null) {
                        addCards(m)
                        addVouchersButton(m, vouchers)
                        addProfile(m)

                    } else if (status == Status.ERROR && resource.exception is NoRegistrationException) {
                        context?.showOkCancelDialog(
                            title = "Chyba přihlášení",
                            message = "Pro pokračování je potřeba se znovu přihlásit.",
                            okCallback = { _, _ ->
                                EshopRegistrationFragment.showDialog(childFragmentManager)
                            },
                            okText = "Přihlášení"
                        )

                    } else if (status == Status.ERROR && resource.exception is NiaRegistrationException) {
                        // Uses the exception's own title and message when present, with the
                        // generic texts as fallback.
                        val niaException = resource.exception as? NiaRegistrationException
                        context?.showOkCancelDialog(
                            title = niaException?.etTitle ?: "Chyba přihlášení",
                            message = niaException?.etMessage
                                ?: "Pro pokračování je potřeba se znovu přihlásit.",
                            okCallback = { _, _ ->
                                EshopRegistrationFragment.showDialog(childFragmentManager)
                            },
                            okText = "Přihlášení"
                        )

                    } else if (status != Status.LOADING && status != Status.SUCCESS) {
                        // Any remaining status other than LOADING or SUCCESS has its message
                        // parsed as a JSON error body; a missing title or message falls back to
                        // generic texts.
                        val errorUtils = ErrorUtils()
                        val responseError = errorUtils.errorFromJson(resource.message)
                        context?.showOkDialog(
                            title = responseError?.error?.title ?: "Chyba",
                            message = responseError?.error?.msg ?: "Neznámá chyba"
                        )
                    }

                    // The model is still empty here after any error dialog, or after a success
                    // without cards, so a text row is added and the list is never blank.
                    if (m.size() == 0) {
                        canScrolling(true)
                        m.add(W.baseTextWidget("Nejsou dostupné žádné položky.").apply {
                            paddingTopPx = 32.getDp()
                            gravity = Gravity.CENTER
                        })
                    }

                    w.adapter?.updateData(m)
                }

        } else {
            w.swipeLayout?.isRefreshing = false
        }
    }

    /**
     * Tapping a card of type EMPTY_CARD opens an HTML dialog built from that card's own title and
     * text blocks, with empty strings when they are absent. Any other card opens its detail
     * screen. The holder name comes from the stored token and is empty when missing.
     */
    fun addCards(m: MyDynamicWidgetListModel) {
        val niaJWTTokenRes = NiaPrefs.niaJWTTokenRes
        val holderName = niaJWTTokenRes?.user?.name ?: ""

        val cw = CardsPagerWidget {
            if (it.cardType == CardType.EMPTY_CARD) {
                HtmlBlocksDialogFragment.showDialog(
                    childFragmentManager,
                    it.dialogTitle ?: "",
                    it.dialogTextBlocks ?: ""
                )
            } else {
                navigator?.navigate(CardDetailFragment.newInstance(it))
            }
        }.apply {
            // Takes the cached list, which showSecuredData has just set from the same response.
            setCards(this@CardsFragment.cardsList)
            setHolderName(holderName)
            setPaddingBottomPx(0)
        }
        m.add(cw)

        if (m.size() == 0) {
            m.add(W.baseTextWidget("Nejsou dostupné žádné položky.").apply {
                paddingTopPx = 32.getDp()
                gravity = Gravity.CENTER
            })
        }
    }

    /**
     * Adds nothing when the list is null or empty. The subtitle follows Czech plural forms: 1
     * takes the singular, 2 to 4 take one plural form, and 5 or more take another. For example, 3
     * vouchers give "3 aktivní kupóny" and 7 give "7 aktivních kupónů".
     */
    fun addVouchersButton(m: MyDynamicWidgetListModel, vouchers: List<String>?) {
        val vouchersSize = vouchers?.size ?: 0

        if (vouchersSize <= 0) return

        val subtitle = when (vouchersSize) {
            1 -> "1 aktivní kupón"
            in 2..4 -> "$vouchersSize aktivní kupóny"
            else -> "$vouchersSize aktivních kupónů"
        }

        m.add(CardContentWidget().apply {
            isFirst = true
            isLast = true
            title = "Kupóny"
            this.subtitle = subtitle
            icon = Icon("assets://kupon")
            setOnClickListener {
                navigator?.navigate(
                    VouchersFragment.newInstance("Kupóny")
                )
            }
        })

        // This spacer separates the vouchers row from the profile section that follows.
        m.add(SpaceWidget().apply { setHeightPx(12.getDp()) })
    }

    /**
     * Each profile row appears only when its field exists in the stored token. isFirst and isLast
     * mark the edges of the grouped block, with the name row opening it and the address row
     * closing it.
     */
    fun addProfile(m: MyDynamicWidgetListModel) {
        val niaJWTTokenRes = NiaPrefs.niaJWTTokenRes

        m.add(TextWidget().apply {
            paddingTopPx = 0
            text = "Informace o uživateli"
            textSize = 20f.getSp()
            typeface = Typeface.BOLD
            paddingBottomPx = 0.getDp()
        })

        niaJWTTokenRes?.user?.name?.let {
            m.add(CardContentWidget().apply {
                isFirst = true
                isLast = false
                title = "Jméno"
                subtitle = it
                icon = Icon("assets://obcanka")
            })
        }

        niaJWTTokenRes?.user?.email?.let {
            m.add(CardContentWidget().apply {
                isFirst = false
                isLast = false
                title = "Email"
                subtitle = it
                icon = Icon("assets://obalka")
            })
        }

        // Reformats the stored year-month-day value into day-month-year; a value that does not
        // parse shows as an empty subtitle.
        niaJWTTokenRes?.user?.dateOfBirth?.let {
            val dateOfBirth = it
                .toDate(FormatterUtils.FMT_YYYY_MM_DD_ESHOP)
                ?.toString(FormatterUtils.FMT_D_M_YYYY_NO_SPACE)
                ?: ""

            m.add(CardContentWidget().apply {
                isFirst = false
                isLast = false
                title = "Datum narození"
                subtitle = dateOfBirth
                icon = Icon("assets://kalendar")
            })
        }

        niaJWTTokenRes?.user?.address?.let {
            // Prefers thoroughfare and uses area when thoroughfare is null or empty. For example,
            // an empty thoroughfare with area "A", locator "5", post name "P" and code "100" gives
            // "A 5, P, 100".
            val city = if (it.thoroughfare.isNullOrEmpty()) it.area else it.thoroughfare

            m.add(CardContentWidget().apply {
                isFirst = false
                isLast = true
                title = "Adresa"
                subtitle = "${city ?: ""} ${it.locatorDesignator}, ${it.postName}, ${it.post_code}"
                icon = Icon("assets://mesto")
            })
        }

        // The logout row forms its own group, so it is marked both first and last.
        m.add(CardContentWidget().apply {
            isFirst = true
            isLast = true
            title = "Odhlásit"
            subtitle = "Chcete se odhlásit z aplikace?"
            icon = Icon("assets://dvere")

            // Confirming clears the registration result and the token as well as the card cache,
            // so the following showData finds no registration and shows the login prompt.
            setOnClickListener { v ->
                this@CardsFragment.context?.showYesNoDialog(
                    title = "Odhlášení",
                    message = "Opravdu se chcete odhlásit?",
                    yesCallback = { _, _ ->
                        NiaPrefs.niaRegRes = null
                        NiaPrefs.niaJWTTokenRes = null
                        this@CardsFragment.cardsList = null
                        this@CardsFragment.showData()
                    }
                )
            }
        })
    }

    /**
     * Re-runs the gate in showData so it picks up whatever state changed before this callback.
     */
    override fun success() {
        showData()
    }

    /**
     * Same re-check as success, so a finished registration moves the user on to the PIN or data
     * step.
     */
    override fun registrationDone() {
        showData()
    }

    override fun failed() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
