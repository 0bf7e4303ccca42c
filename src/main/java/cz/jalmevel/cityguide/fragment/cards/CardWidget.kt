/*
 * Binds a single card view from a Card model: its title, its icon tinted with the card's text
 * color and a gradient background from the card's color. The holder name is shown only for ID
 * cards. A background image, when present, replaces the color gradient with a darker one built
 * from black.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.graphics.Color
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.Card
import cz.jalmevel.cityguide.model.CardType
import cz.jalmevel.cityguide.utils.createGradientFromBaseColor
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.layout_card.view.*

class CardWidget: MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.layout_card

    var card: Card? = null
    var holderName: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            // A null or unparsable textColor falls back to white, which then also tints the title,
            // the name and the card icon.
            val textColor = ColorsUtils.colorFromRGB(card?.textColor) ?: Color.WHITE
            // Replaces the inflated layout params so the card fills the list's width and wraps its
            // height.
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
            cardTitle.text = card?.title
            cardTitle.setTextColor(textColor)

            cardName.visible(card?.cardType == CardType.ID)

            // The text is set even while the view is hidden, so it is already in place if the card
            // type changes on a later bind.
            cardName.text = holderName
            cardName.setTextColor(textColor)

            val icon = Icon(card?.iconUrl, textColor)

            val color = ColorsUtils.colorFromRGB(card?.color)

            // Without a parsable card color the layout gets back the color it was inflated with.
            color?.let {
                cardLayout.background = createGradientFromBaseColor(it)
            } ?: cardLayout.setBackgroundColor(appContext.getETColor(R.color.primaryEtColor))

            // This runs after the color branch, so a card with a background image always ends up
            // with the black-based gradient whatever its own color is.
            if (card?.backgroundImage !== null) {
                val backgroundIcon = Icon(card?.backgroundImage)
                backgroundImageView.setImageDrawable(backgroundIcon.drawable)

                val colorRgb = appContext.getETColor(R.color.black, 0.2f)
                cardLayout.background = createGradientFromBaseColor(colorRgb)
            } else {
                // Clears the image so a recycled view does not keep the previous card's background
                // picture.
                backgroundImageView.setImageDrawable(null)
            }

            cardIcon.setImageDrawable(icon.drawable)
            cardLogo.setImageDrawable(appContext.getETDrawable(R.drawable.icon_default, textColor))
        }
    }

}
