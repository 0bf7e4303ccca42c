/*
 * Builds a detail screen for a participatory-budget campaign as a vertical list of widgets shown
 * through a recycler adapter. The widget provider's loadData triggers showData. showData assembles
 * a MyDynamicWidgetListModel from top to bottom: header image, campaign and title texts, tags, a
 * location button, a description and a thumbnail slider. It then hands the model to the provider's
 * adapter. Taps on the header or the slider go through getOpenGalleryClickListener, which swaps a
 * photo pager into the activity's container on the back stack.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.TagsWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class ParticipatoryCampaignDetailFragment: SectionWidgetFragment() {

    companion object {
        fun newInstance(): ParticipatoryCampaignDetailFragment {
            val args = Bundle()
            val fragment = ParticipatoryCampaignDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override var sectionTitle: String = "Participace"
    /**
     * The provider builds its adapter with the hosting activity, so it needs the fragment to be
     * attached.
     */
    override val w = object : BaseWidgetProvider2() {

        override val accessibilityIsList: Boolean
            get() = true

        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            return MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())
        }

        // The base loading runs first, and then showData fills the adapter it created.
        override fun loadData() {
            super.loadData()
            showData()
        }
    }

    override fun showData() {
        val model = MyDynamicWidgetListModel()



        // The three entries share one resource URL, so every image shown is the same picture.
        val urls = listOf(
            getString(R.string.participatory_demo_image_url),
            getString(R.string.participatory_demo_image_url),
            getString(R.string.participatory_demo_image_url)
        )
        // Each photo's id is its list index (0, 1, 2). This lets the slider pass an index as the
        // selected photo id.
        val photos = ArrayList(urls.mapIndexed { index, url -> PhotoPagerFragment.Photo().apply {  id = index.toLong(); this.url = url } })


        // With an empty photo list, no header image is added and the description starts the
        // screen.
        photos.firstOrNull()?.let {
            model.add(W.detailImageWidget( it.url!!, ImageView.ScaleType.CENTER_CROP).apply {
                setOnClickListener(getOpenGalleryClickListener(photos, photos[0].id))
                accessibilityClickText = getString(R.string.access_show_gallery)
            })
        }

        // paddingTopPx is assigned twice, and the later assignment of 10dp is the one the widget
        // keeps.
        model.add(TextWidget().apply {
            paddingTopPx = 0
            text = "Kampaň participativní rozpočet 2025"
            textSize = getSp(14f)
            typeface = Typeface.BOLD
            paddingTopPx = getDp(10)
            paddingBottomPx = getDp(0)
        })

        model.add(TextWidget().apply {
            text = "Titulek"
            textSize = getSp(20f)
            typeface = Typeface.BOLD
            paddingBottomPx = 0
        })

        model.add(TagsWidget().apply {
            paddingTopPx = 0
            tags = listOf(
                TagsWidget.Tag("test", colorRes = R.color.primaryEtColor, textColorRes = R.color.white),
                TagsWidget.Tag("adasda", colorRes = R.color.primaryEtColor, textColorRes = R.color.white),
                TagsWidget.Tag("ads", colorRes = R.color.primaryEtColor, textColorRes = R.color.white),
                TagsWidget.Tag("teasdst", colorRes = R.color.primaryEtColor, textColorRes = R.color.white),
                TagsWidget.Tag("adasasdda", colorRes = R.color.primaryEtColor, textColorRes = R.color.white),
                TagsWidget.Tag("adasdasd asds", colorRes = R.color.primaryEtColor, textColorRes = R.color.white),
            )
        })

        // A 46dp height with a 23dp corner radius gives fully rounded ends. The fill follows the
        // section's colour, with white text and a gray outline.
        model.add(RoundedButtonWidget().apply {
            accessibilityClickText = "Zobrazit lokaci"
            onClickListener = { }
            text = "Zobrazit lokaci"
            heightPx = getDp(46)
            roundRadiusPx = getDp(23f)
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            strokeWidthPx = getDp(1)
            fillColor = sectionColor
            textColor = appContext.getETColor(R.color.white)
            strokeColor = appContext.getETColor(R.color.gray)
            typeface = Typeface.NORMAL
        })
        model.add(TextWidget().apply {
            text = "Popis projektu"
            textSize = getSp(20f)
            typeface = Typeface.BOLD
        })

        model.add(TextWidget().apply {
            paddingTopPx = 0
            text = "Popisek tralala tralal tralal trallalalalald adasdasdasd ac adas asd as"
            textSize = getSp(16f)
        })

        // Slider items start at index 1. With three URLs, this builds two items that open the
        // gallery at photo ids 1 and 2.
        val sliderItems = arrayListOf<SlideWidget.SliderItem?>()
        // The first photo is already shown as the header image
        for (i in 1 until urls.size) {
            sliderItems.add(SlideWidget.SliderItem("", "", null, urls[i], null, getOpenGalleryClickListener(photos,i.toLong())))
        }

        // The slider is added only when there are at least two URLs, since a single URL is already
        // used by the header.
        if (sliderItems.isNotEmpty()) {
            val sliderWidget = W.slideWidget(sliderItems)
            sliderWidget?.paddingTopPx = Defaults.paddingTop
            sliderWidget?.paddingBottomPx = Defaults.paddingBottom
            sliderWidget?.heightPx = getDp(100)
            sliderWidget?.cornerRadiusPx = getDp(10f)
            sliderWidget?.spaceBetwenImagesPx = Defaults.paddingRight
            model.add(sliderWidget)
        }


        // If the provider has no adapter yet, the call is skipped and nothing is displayed.
        w.adapter?.updateData(model)
    }

    /**
     * The returned listener captures the full photo list, so the pager can page through every
     * image while starting at selectedPhotoId.
     */
    fun getOpenGalleryClickListener(photos: ArrayList<PhotoPagerFragment.Photo>, selectedPhotoId: Long) : View.OnClickListener {
        return View.OnClickListener {
            ( activity as? MainActivity)?.hideToolbar()
            // The toolbar is hidden before the pager replaces this screen in R.id.container.
            // Adding the transaction to the back stack lets Back return here.
            // commitAllowingStateLoss lets the transaction commit even after the activity has
            // saved its state.
            activity?.supportFragmentManager?.beginTransaction()?.addToBackStack("PhotoPagerFragment")
                ?.replace(
                    R.id.container, PhotoPagerFragment.newInstance(
                        photos, selectedPhotoId , true
                    ), "PhotoPagerFragment"
                )?.commitAllowingStateLoss()
        }
    }
}
