/*
 * Holds the cards and the holder name set from outside. On each bind it gives the pager a fresh
 * CardAdapter built from them and the click callback. New cards change nothing on screen until the
 * widget is bound again.
 */
package cz.jalmevel.cityguide.fragment.cards

import androidx.viewpager2.widget.ViewPager2

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.Card
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

// The resident's cards side by side, swiped one at a time; a tap hands the card on.
class CardsPagerWidget(private val onCardClick: (Card) -> Unit) : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_cards_pager

    private var cards: List<Card>? = null
    private var holderName: String? = null

    fun setCards(cards: List<Card>?) {
        this.cards = cards
    }

    fun setHolderName(holderName: String?) {
        this.holderName = holderName
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        // A null card list binds as an empty pager.
        holder.itemView.findViewById<ViewPager2>(R.id.cardsViewPager).adapter = CardAdapter(cards.orEmpty(), holderName, onCardClick)
    }
}
