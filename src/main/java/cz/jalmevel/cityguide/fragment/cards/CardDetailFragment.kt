/*
 * Takes the card from its arguments in onCreate and draws it at once. It then asks the repository
 * for the card by id and, when a card comes back, stores it and draws again. render builds the
 * list from scratch each time. The list holds the card with the holder name from the stored token,
 * a QR button when the card has a scheme, the card number and the text blocks parsed from JSON.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.os.Bundle

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.Card
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

// One resident card: the card, its QR code, its number and text; the server's copy replaces the one handed in.
class CardDetailFragment : BaseDynamicWidgetFragmentV2(showPtrHandler = false) {
    companion object {
        const val CARD = "CARD"

        fun newInstance(card: Card) = CardDetailFragment().apply {
            arguments = Bundle().apply { putParcelable(CARD, card) }
        }
    }

    /**
     * Null when no card was passed in; render then draws nothing and no request is made.
     */
    private var card: Card? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        card = arguments?.getParcelable(CARD)
        sectionTitle = card?.title.orEmpty()
    }

    override fun showData() {
        render()
        // Without an id only the copy passed in is shown, and a failed request also leaves that
        // copy in place.
        card?.id?.let { id ->
            NiaRepository.card(id).observeOnceWhenFinished(viewLifecycleOwner) { res ->
                res.data?.card?.let {
                    card = it
                    render()
                }
            }
        }
    }

    private fun render() {
        val card = card ?: return
        val m = MyDynamicWidgetListModel()
        m.add(CardWidget().apply {
            this.card = card
            // The name comes from the saved token's user, not from the card, and is null when
            // there is no token.
            holderName = NiaPrefs.niaJWTTokenRes?.user?.name
        })
        // A null or blank scheme hides the QR button.
        card.qrCodeScheme?.takeIf { it.isNotBlank() }?.let { scheme ->
            m.add(CardButtonWidget().apply {
                title = "Zobrazit QR kód"
                icon = Icon("assets://qrcode")
                setOnClickListener {
                    // The dialog gets the card's secret and number along with the scheme. It is
                    // shown through the child fragment manager, so it belongs to this fragment.
                    QrCodeDialogFragment.showDialog(childFragmentManager, card.totpSecret, card.cardNumber, scheme)
                }
            })
        }
        card.cardNumber?.let {
            m.add(CardContentWidget().apply {
                isFirst = true
                isLast = true
                title = "Číslo karty"
                subtitle = it
                icon = Icon("assets://obcanka")
                paddingTopPx = 16.dp
            })
        }
        card.textBlocks?.let { m.addAll(BlockRenderer.getWidgetsFromJson(it)) }
        w.adapter?.updateData(m)
    }
}
