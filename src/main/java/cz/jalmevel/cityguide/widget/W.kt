/*
 * Factory functions set up the shared widget classes with the screens' fixed sizes, paddings and
 * text styles, so a screen builds rows by calling W rather than setting properties itself.
 * SeparatorWidget applies its margins to the line on bind and falls back to 8.dp vertical padding.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.widget.FrameLayout
import android.widget.ImageView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

// The widgets the fragment screens build their rows from, in their common look.
object W {

    fun baseTextWidget(text: String) = TextWidget().apply { this.text = text }

    fun basicButtonWidget() = BasicButtonWidget()

    fun detailButtonWidget(title: String, iconUrl: String, color: Int, onClick: () -> Unit) = BasicButtonWidget().apply {
        this.title = title
        this.iconUrl = iconUrl
        tintColor = color
        setOnClickListener { onClick() }
    }

    fun detailCommentWidget(author: String, text: String) = BasicButtonWidget().apply {
        title = text
        subtitle = author
        hideArrow = true
    }

    fun detailHeaderWidget(title: String) = TextWidget().apply {
        text = title
        textSize = getSp(18f)
        typeface = Typeface.BOLD
    }

    /**
     * The string is read through appContext, so callers need no context of their own.
     */
    fun detailHeaderWidget(titleRes: Int) = detailHeaderWidget(appContext.getString(titleRes))

    /**
     * Only the top padding is set; the bottom stays null, which SeparatorWidget's bind turns into
     * 8.dp, giving 16.dp above and 8.dp below.
     */
    fun detailHeaderSeparatorWidget() = SeparatorWidget().apply { paddingTopPx = 16.dp }

    fun separatorWidget() = SeparatorWidget()

    /**
     * Height is fixed at 220.dp and width fills the parent, with no left, top or right padding.
     */
    fun detailImageWidget(url: String, scaleType: ImageView.ScaleType) = ImageWidget(url).apply {
        this.url = url
        this.scaleType = scaleType
        heightPx = 220.dp
        widthPx = FrameLayout.LayoutParams.MATCH_PARENT
        paddingLeftPx = 0
        paddingTopPx = 0
        paddingRightPx = 0
    }

    fun slideWidget(items: List<SlideWidget.SliderItem?>) = SlideWidget(items)

    fun businessCardWidget(vCard: String, position: Long) = BusinessCardWidget.fromVCard(vCard, position)

    fun ratingWidget(guid: String) = RatingWidget(guid)

    fun searchWidget(onTextChanged: (String) -> Unit, color: Int) = SearchWidget(onTextChanged, color)

    // errorFor gives the message for an invalid value, null when it is valid.
    fun getEditTextWidget(
        hint: String,
        value: String?,
        inputType: Int,
        imeOptions: Int,
        delegate: IEditTextDelegate? = null,
        errorFor: ((String) -> String?)? = null
    ) = EditTextWidget(hint).apply {
        this.hint = hint
        textValue = value
        inputTypeEditText = inputType
        imeOptionsEditText = imeOptions
        textChangedDelegate = delegate
        // Only whether errorFor returns a message is kept. If errorFor gives "Required" for "",
        // the validator returns false for ""; a null result makes it return true. Without
        // errorFor, no validator is set here.
        errorFor?.let { f -> validator = { f(it) == null } }
    }
}

// A thin line between parts of a screen.
class SeparatorWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId = R.layout.widget_separator
    var marginLeftPx = 16.dp
    var marginRightPx = 16.dp

    override fun bind(holder: DynamicViewHolder) {
        // The line's parent must be a FrameLayout for this cast. Assigning layoutParams again,
        // rather than only editing them, makes the view lay out anew with the new margins.
        holder.itemView.findViewById<android.view.View>(R.id.separatorLine).layoutParams =
            (holder.itemView.findViewById<android.view.View>(R.id.separatorLine).layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = marginLeftPx
                rightMargin = marginRightPx
            }
        // Horizontal padding is always 0, since the margins give the inset; a null top or bottom
        // padding becomes 8.dp.
        holder.itemView.setPadding(0, paddingTopPx ?: 8.dp, 0, paddingBottomPx ?: 8.dp)
    }
}
