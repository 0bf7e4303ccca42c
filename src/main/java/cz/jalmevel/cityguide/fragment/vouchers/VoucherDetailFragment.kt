/*
 * Shows one voucher as a scrolling list of widgets. It draws the voucher passed in the arguments
 * at once, then fetches the full detail from the repository and redraws. Every result from loading
 * or redeeming is stored in voucherArg or voucherDetail and passed to renderModel, which rebuilds
 * the whole list each time. Depending on the voucher's state, the list can hold the card, a redeem
 * or QR action, the redemption history, an info section and the fetched description blocks.
 * Redeeming sends a one-time code when the voucher has a secret, and leaving the view marks the
 * voucher list for a refresh.
 */
package cz.jalmevel.cityguide.fragment.vouchers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.HtmlBlocksDialogFragment
import cz.jalmevel.cityguide.fragment.cards.CardButtonWidget
import cz.jalmevel.cityguide.fragment.cards.CardContentWidget
import cz.jalmevel.cityguide.fragment.cards.QrCodeDialogFragment
import cz.jalmevel.cityguide.model.UsageMode
import cz.jalmevel.cityguide.model.Voucher
import cz.jalmevel.cityguide.model.VoucherRedeemReq
import cz.jalmevel.cityguide.model.VoucherStatus
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.sp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import dev.turingcomplete.kotlinonetimepassword.GoogleAuthenticator

class VoucherDetailFragment : BaseDynamicWidgetFragmentV2(showPtrHandler = false) {

    /**
     * One row of the info section. Rows are collected in a list first so that isFirst and isLast
     * can be set once the full count is known.
     */
    private data class InfoItem(
        val title: String,
        val subtitle: String,
        val icon: Icon?,
        val onClick: View.OnClickListener? = null
    )

    companion object {
        const val VOUCHER = "VOUCHER"

        /**
         * The voucher is stored under the VOUCHER key, which onCreate reads back.
         */
        fun newInstance(voucher: Voucher): VoucherDetailFragment {
            return VoucherDetailFragment().apply {
                arguments = Bundle().apply { putParcelable(VOUCHER, voucher) }
            }
        }
    }

    /**
     * Set from the arguments and replaced by the server's copy after a successful redeem.
     */
    private var voucherArg: Voucher? = null
    /**
     * Stays null until a fetch or redeem returns a voucher; rendering always prefers it over
     * voucherArg.
     */
    private var voucherDetail: Voucher? = null

    /**
     * Used until prepareNavigation swaps in the voucher title.
     */
    override var sectionTitle: String = "Kupón"

    override fun prepareNavigation(activity: FragmentActivity) {
        sectionTitle = voucherArg?.title ?: "Kupón"
        sectionColor = appContext.getThemeColor(R.attr.primaryEtColor)

        (activity as? MainActivity)?.let {
            it.showToolbar(sectionColor, sectionTitle, hasBackButton = true)
            it.hideStatusBar(false)
            it.handleBottomNavigation(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the arguments are missing or hold no voucher under this key; renderModel then
        // shows the not-found text.
        voucherArg = arguments?.getParcelable(VOUCHER)

        // Pull-to-refresh runs the same fetch as the first load.
        w.swipeToRefresh {
            loadVoucherDetail()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Set every time the view is destroyed, not only when the fragment is removed.
        VouchersFragment.needsRefreshOnResume = true
    }

    override fun showData() {
        super.showData()
        // Draws at once with isLoading set to true, so the card shows before the network answers.
        // On a later showData, the already fetched detail is drawn first.
        renderModel(voucher = voucherDetail ?: voucherArg, isLoading = true, showError = false)
        loadVoucherDetail()
    }

    private fun loadVoucherDetail() {
        // Prefers the fetched detail's id, which after a redeem is the server's copy.
        val id = voucherDetail?.id ?: voucherArg?.id
        // With a null or blank id nothing can be requested, so the cached voucher is drawn with
        // the error flag instead.
        if (id.isNullOrBlank()) {
            renderModel(voucher = voucherDetail ?: voucherArg, isLoading = false, showError = true)
            return
        }

        w.swipeLayout?.isRefreshing = true
        NiaRepository.voucherDetail(id).observeOnceWhenFinished(viewLifecycleOwner) {
            // The refresh indicator stays on only while the status is LOADING.
            w.swipeLayout?.isRefreshing = it.status == Status.LOADING
            // While still loading, render only if the interim data already carries a voucher
            if (it.status == Status.LOADING && it.data?.voucher == null) return@observeOnceWhenFinished

            // A result without a voucher keeps the earlier detail. If a refresh fails after an
            // earlier success, the old detail is drawn and no error text appears, because the
            // error text lives only in the no-detail branch.
            voucherDetail = it.data?.voucher ?: voucherDetail
            renderModel(voucher = voucherDetail ?: voucherArg, isLoading = false, showError = it.status == Status.ERROR)
        }
    }

    /**
     * Builds a new model each call and replaces all adapter data, so nothing from an earlier
     * render survives.
     */
    private fun renderModel(voucher: Voucher?, isLoading: Boolean, showError: Boolean) {
        val m = MyDynamicWidgetListModel()

        // Reached only when both the detail and the argument are null.
        if (voucher == null) {
            m.add(W.baseTextWidget("Kupón nebyl nalezen.").apply {
                paddingTopPx = 32.dp
                gravity = android.view.Gravity.CENTER
            })
            w.adapter?.updateData(m)
            return
        }

        m.add(buildVoucherCard(voucher).apply {
            paddingTopPx = 16.dp
            paddingBottomPx = 8.dp
        })

        // The action is offered only for open vouchers; a null status counts as open.
        if (voucher.status != VoucherStatus.REDEEMED && voucher.status != VoucherStatus.EXPIRED) {
            // Only an explicit true enables self-redeem; null or false falls through to the QR
            // branch.
            if (voucher.allowSelfRedeem == true) {
                m.add(CardButtonWidget().apply {
                    paddingLeftPx = 32.dp
                    paddingRightPx = 32.dp
                    title = "Uplatnit kupón"
                    icon = Icon("assets://send", appContext.getETColor(R.color.white))
                    backgroundColor = appContext.getThemeColor(R.attr.primaryEtColor)
                    textColor = appContext.getETColor(R.color.white)
                    iconTint = appContext.getETColor(R.color.white)
                    setOnClickListener {
                        // If the fragment has no context, the tap does nothing. Confirming calls
                        // redeemVoucher with the voucher drawn in this render.
                        this@VoucherDetailFragment.context?.showYesNoDialog(
                            "Uplatnit kupón?",
                            "Opravdu si přejete uplatnit tento kupón? Tuto akci nelze vrátit zpět.",
                            dialogListener = { _, _ -> redeemVoucher(voucher) }
                        )
                    }
                })
            } else {
                // Without a non-blank scheme, no action button is added at all.
                voucher.qrCodeScheme?.takeIf { it.isNotBlank() }?.let { scheme ->
                    m.add(CardButtonWidget().apply {
                        paddingLeftPx = 32.dp
                        paddingRightPx = 32.dp
                        title = "Zobrazit QR kód"
                        icon = Icon("assets://qrcode", appContext.getETColor(R.color.white))
                        backgroundColor = appContext.getThemeColor(R.attr.primaryEtColor)
                        setOnClickListener {
                            // The lambda passed last calls loadVoucherDetail again.
                            QrCodeDialogFragment.showDialog(
                                childFragmentManager,
                                voucher.totpSecret,
                                null,
                                scheme,
                                voucher.code,
                                voucher.id
                            ) {
                                loadVoucherDetail()
                            }
                        }
                    })
                }
            }
        }

        // The history block depends only on redeemedAt being set, not on the status.
        voucher.redeemedAt?.let { redeemed ->
            m.add(TextWidget().apply {
                text = "Historie uplatnění"
                textSize = 20f.sp
                typeface = Typeface.BOLD
                paddingTopPx = 16.dp
                paddingBottomPx = 0.dp
            })
            m.add(CardContentWidget().also { card ->
                card.isFirst = true
                card.isLast = true
                card.title = "Datum"
                card.subtitle = redeemed.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM)
                card.icon = Icon("assets://kalendar")
            })
            m.add(SpaceWidget().apply { heightPx = 8.dp })
        }

        // Uses the fetched detail when there is one, so the info rows can show fields the argument
        // lacks.
        addInfoSection(m, voucherDetail ?: voucher)

        // The description and text blocks come only from the fetched detail, never from the
        // argument.
        voucherDetail?.let { detail ->
            detail.description?.takeIf { it.isNotBlank() }?.let { desc ->
                m.add(W.baseTextWidget(desc).apply {
                    paddingTopPx = 12.dp
                })
            }

            // textBlocks holds JSON that BlockRenderer turns into widgets.
            detail.textBlocks?.let { json ->
                m.addAll(BlockRenderer.getWidgetsFromJson(json))
            }

            m.add(SpaceWidget().apply { heightPx = 16.dp })
        } ?: run {
            if (isLoading) {
                m.add(W.baseTextWidget("Nacitání detailu ...").apply {
                    paddingTopPx = 24.dp
                    gravity = android.view.Gravity.CENTER
                })
            } else if (showError) {
                m.add(W.baseTextWidget("Detail kupónu se nepodařilo načíst.").apply {
                    paddingTopPx = 24.dp
                    gravity = android.view.Gravity.CENTER
                })
            }
        }

        w.adapter?.updateData(m)
    }

    /**
     * Adds a heading and grouped cards for the partner, validity, use count, external redeem link
     * and code, skipping any empty field.
     */
    private fun addInfoSection(m: MyDynamicWidgetListModel, voucher: Voucher) {
        val infoItems = mutableListOf<InfoItem>()

        voucher.partner?.name?.takeIf { it.isNotBlank() }?.let { partnerName ->
            val partnerTextBlocks = voucher.partner?.textBlocks
                ?.takeIf { it.isNotBlank() && it.trim() != "[]" }
            val partnerOnClick = partnerTextBlocks?.let { blocks ->
                View.OnClickListener {
                    HtmlBlocksDialogFragment.showDialog(childFragmentManager, partnerName, blocks)
                }
            }

            infoItems += InfoItem("Partner", partnerName, Icon("assets://mesto"), partnerOnClick)
        }

        // A formatted expiresAt is preferred; otherwise the raw validTo string is shown as it is.
        val validTo = voucher.expiresAt?.toString(FormatterUtils.FMT_D_M_YYYY_NO_SPACE)
            ?: voucher.validTo?.takeIf { it.isNotBlank() }
        validTo?.let { infoItems += InfoItem("Platnost", it, Icon("assets://kalendar")) }

        // Only REUSABLE vouchers with a maxUses value get this row. For example, uses 2 with
        // maxUses 5 shows "2 z 5", and a null uses count shows "? z 5".
        if (voucher.usageMode == UsageMode.REUSABLE && voucher.maxUses != null) {
            val usageCount = voucher.uses?.toString() ?: "?"
            val maxUses = voucher.maxUses.toString()
            infoItems += InfoItem("Použito", "$usageCount z $maxUses", Icon("assets://zatrzeno"))
        }

        // The external link is hidden once the voucher is redeemed or expired, just like the
        // action button.
        if (voucher.status != VoucherStatus.REDEEMED && voucher.status != VoucherStatus.EXPIRED) {
            voucher.externalRedeemButtonUrl?.takeIf { it.isNotBlank() }?.let { url ->
                infoItems += InfoItem(
                    title = voucher.externalRedeemButtonTitle?.takeIf { it.isNotBlank() } ?: "Externí uplatnění",
                    subtitle = voucher.externalRedeemButtonSubtitle.orEmpty(),
                    icon = voucher.externalRedeemButtonIconUrl
                        ?.takeIf { it.isNotBlank() }
                        ?.let { Icon(it) },
                    onClick = View.OnClickListener { openExternalUrl(url) }
                )
            }
        }

        // Tapping the code row copies the code to the clipboard.
        voucher.code?.takeIf { it.isNotBlank() }?.let { code ->
            infoItems += InfoItem(
                title = "Kód kupónu",
                subtitle = code,
                icon = Icon("assets://info"),
                onClick = View.OnClickListener { copyToClipboard("Kód kupónu", code) }
            )
        }

        // When no row qualifies, the heading is left out as well.
        if (infoItems.isEmpty()) return

        m.add(TextWidget().apply {
            text = "Informace o kupónu"
            textSize = 20f.sp
            typeface = Typeface.BOLD
            paddingTopPx = 12.dp
            paddingBottomPx = 0.dp
        })

        // With three rows, index 0 is first and index 2 is last; a single row is both first and
        // last.
        infoItems.forEachIndexed { index, item ->
            m.add(CardContentWidget().also { card ->
                card.isFirst = index == 0
                card.isLast = index == infoItems.lastIndex
                card.title = item.title
                card.subtitle = item.subtitle
                card.icon = item.icon
                // Rows without an action pass a null listener.
                card.setOnClickListener(item.onClick)
            })
        }
    }

    private fun openExternalUrl(url: String) {
        // Relative URLs are resolved against the configured base URL
        val targetUrl = when {
            // A value starting with "/" gets the base prepended, so "/a" becomes the base followed
            // by "/a"; any other value is opened unchanged.
            url.startsWith("/") -> "${RC.defaultAbsoluteBaseUrl}$url"
            else -> url
        }
        // The tab is tinted with sectionColor, which prepareNavigation sets.
        ChromeTabUtils.launch(targetUrl, sectionColor)
    }

    private fun buildVoucherCard(voucher: Voucher): VoucherCardWidget {
        // Closed vouchers are drawn gray with white text, whatever colors the server sends.
        val isClosed = voucher.status == VoucherStatus.REDEEMED || voucher.status == VoucherStatus.EXPIRED
        val backgroundColor: Int? = if (isClosed) {
            appContext.getETColor(R.color.voucher_gray)
        } else {
            // For open vouchers, the background comes from the voucher's own color and can be
            // null.
            ColorsUtils.colorFromRGB(voucher.color)
        }
        // Open vouchers fall back to white when textColor yields no color.
        val titleColor = (if (!isClosed) ColorsUtils.colorFromRGB(voucher.textColor) else null) ?: Color.WHITE
        val subtitleColor = (if (!isClosed) ColorsUtils.colorFromRGB(voucher.textColor) else null) ?: Color.WHITE
        // Used only to tint the card icon below.
        val validToTextColor = if (isClosed) Color.WHITE else ColorsUtils.colorFromRGB(voucher.textColor)
        val partnerName = voucher.partner?.name ?: ""
        // Closed cards show the status title in place of the validity date.
        val expiresText = if (isClosed) {
            voucher.status?.localizedTitle ?: ""
        } else {
            // Same order as the info row: a formatted expiresAt first, then the raw validTo, then
            // an empty string.
            voucher.expiresAt?.toString(FormatterUtils.FMT_D_M_YYYY_NO_SPACE)?.let {
                "Platí do: $it"
            } ?: voucher.validTo?.let { "Platí do: $it" } ?: ""
        }

        return VoucherCardWidget().apply {
            title = voucher.title ?: ""
            subtitle = partnerName
            expiresAtText = expiresText
            this.backgroundColor = backgroundColor
            this.titleColor = titleColor
            this.subtitleColor = subtitleColor
            this.validToColor = subtitleColor
            // Only asset icons are shown; any other icon URL leaves the card without an icon.
            icon = voucher.iconUrl
                ?.takeIf { it.startsWith("assets://") }
                ?.let { Icon(it, validToTextColor) }
        }
    }

    private fun copyToClipboard(label: String, value: String) {
        // The system clipboard comes from the application context.
        val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, value))
        appContext.toast("Kód kupónu zkopírován")
    }

    private fun redeemVoucher(voucher: Voucher) {
        // Without an id, no request is sent and the refresh indicator is not started.
        val voucherId = voucher.id ?: return
        // The code is generated at tap time from the voucher's secret; a voucher without a secret
        // sends null.
        val totpCodeString = voucher.totpSecret?.let { generateTotpCode(it) }
        // The second request field is always null here.
        val req = VoucherRedeemReq(voucherId, null, totpCodeString)
        w.swipeLayout?.isRefreshing = true
        NiaRepository.voucherRedeem(voucherId, req).observeOnceWhenFinished(viewLifecycleOwner) {
            w.swipeLayout?.isRefreshing = it.status == Status.LOADING
            // While still loading, render only if the interim data already carries a voucher
            if (it.status == Status.LOADING && it.data?.voucher == null) return@observeOnceWhenFinished

            // The returned voucher replaces both fields, so later renders and reloads use the
            // server's state. A response without a voucher keeps the old data.
            it.data?.voucher?.let { updatedVoucher ->
                voucherDetail = updatedVoucher
                voucherArg = updatedVoucher
            }
            // An error still redraws the current voucher, passing the error flag.
            renderModel(voucher = voucherDetail ?: voucherArg, isLoading = false, showError = it.status == Status.ERROR)
        }
    }

    private fun generateTotpCode(secret: String): String {
        // The secret string's UTF-8 bytes are the key, and the code is generated for the current
        // time.
        return GoogleAuthenticator(secret.toByteArray()).generate()
    }
}
