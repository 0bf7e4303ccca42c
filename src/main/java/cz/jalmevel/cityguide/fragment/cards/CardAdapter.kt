/*
 * RecyclerView adapter that shows a fixed list of cards with the layout_card view. Each bind sets
 * every visual property again, so a recycled view keeps nothing from the card it showed before.
 * Colors come as strings parsed by ColorsUtils; when parsing fails, text falls back to white and
 * the background to the one the layout was inflated with. A tap on a card hands that card to the
 * onItemClick callback.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.Card
import cz.jalmevel.cityguide.model.CardType
import cz.jalmevel.cityguide.utils.createGradientFromBaseColor
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.visible

/**
 * holderName is the same for every card and only shows on ID cards.
 */
class CardAdapter(private val items: List<Card>, val holderName: String?, val onItemClick: (Card) -> Unit) : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {

    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Captured once when the holder is created, before any bind replaces it, so later binds
         * can put the inflated background back.
         */
        val defaultBackground = itemView.findViewById<RelativeLayout>(R.id.cardLayout).background
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_card, parent, false)
        return CardViewHolder(view)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val card = items[position]

        // A single color is shared by the title, name, icon and logo, so one unparseable textColor
        // turns all of them white.
        val textColor = ColorsUtils.colorFromRGB(card.textColor) ?: Color.WHITE

        with(holder.itemView) {
            // The listener is set again on each bind so that a recycled view reports the card it
            // shows now.
            setOnClickListener {
                onItemClick(card)
            }

            findViewById<TextView>(R.id.cardTitle).text = card.title
            findViewById<TextView>(R.id.cardTitle).setTextColor(textColor)
            // The name text is set for every card but is visible only when the card type is ID.
            findViewById<TextView>(R.id.cardName).visible(card.cardType == CardType.ID)
            findViewById<TextView>(R.id.cardName).text = holderName
            findViewById<TextView>(R.id.cardName).setTextColor(textColor)
            val cardIcon = Icon(card.iconUrl, textColor)
            findViewById<ImageView>(R.id.cardIcon).setImageDrawable(cardIcon.drawable)
            findViewById<ImageView>(R.id.cardLogo).setImageDrawable(getETDrawable(getAppContext(), R.drawable.icon_default, textColor))

            // If the color does not parse, the layout gets back the background it was inflated with.
            val backgroundColor = ColorsUtils.colorFromRGB(card.color)
            if (backgroundColor != null) {
                findViewById<RelativeLayout>(R.id.cardLayout).background = createGradientFromBaseColor(backgroundColor)
            } else {
                findViewById<RelativeLayout>(R.id.cardLayout).background = holder.defaultBackground
            }
            // Cleared first so that a card without an image does not keep the previous card's
            // image.
            findViewById<ImageView>(R.id.backgroundImageView).setImageDrawable(null)

            // A background image replaces the gradient from card.color with a black-based
            // gradient, so the card color shows only on cards without an image.
            card.backgroundImage?.let { backgroundIcon ->
                findViewById<ImageView>(R.id.backgroundImageView).setImageDrawable(Icon(backgroundIcon).drawable)
                findViewById<RelativeLayout>(R.id.cardLayout).background = createGradientFromBaseColor(getETColor(getAppContext(), R.color.black, 0.2f))
            }

            // Add selectable background foreground
            val attrs = intArrayOf(android.R.attr.selectableItemBackground)
            val typedValue = TypedValue()
            // Resolving the theme's selectableItemBackground with references followed gives a
            // drawable resource id, and that drawable becomes the card's touch feedback
            // foreground.
            holder.itemView.context.theme.resolveAttribute(attrs[0], typedValue, true)
            val selectableBackground = typedValue.resourceId
            val drawable = ContextCompat.getDrawable(holder.itemView.context, selectableBackground)
            findViewById<MaterialCardView>(R.id.cardView).foreground = drawable
        }
    }

    override fun getItemCount(): Int = items.size
}
