/*
 * Shows one guide item as a scrolling list of widgets, with toolbar actions to share it, mark it
 * as a favourite and, for its creator, delete or edit it. newInstance packs the item, its guid, a
 * section colour and the share and map flags into arguments, and each later step reads them back
 * from there. showData finds the item, either straight from the arguments or through the view
 * model by guid, and may wait for its POI items. It then calls showItemData, which for block
 * cleaning items first asks WorkManager whether a notification is planned. logic builds the whole
 * widget model in one pass and hands it to w.adapter.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.SchemeHandler
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.CityguideDateUtils
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DeepLinkHandler
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.utils.MapUtils
import cz.jalmevel.cityguide.utils.extractAttrs
import cz.jalmevel.cityguide.utils.extractCategories
import cz.jalmevel.cityguide.widget.ContainerProgressBarWidget
import cz.jalmevel.cityguide.widget.ContainnerWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetPoi
import cz.jalmevel.cityguide.widget.ParkingProgressBarWidget
import cz.jalmevel.cityguide.widget.RatingCommentaryWidget
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.NetworkUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.etDrawable
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.notBlank
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.pxToDp
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.spaceAfterChar
import cz.jalmevel.et_kutils.startSafe
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab
import cz.jalmevel.util.Intents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * Passes useWorkManager = false to the base fragment. logic is protected open and the first
 * showMap is open, so a subclass can change how the model is built or how a single item is shown
 * on the map.
 */
open class DetailFragment : BaseDynamicWidgetFragmentV2(useWorkManager = false) {
    /**
     * Last WorkInfo list seen for the block cleaning tag. It stays null until the first emission,
     * and showItemData reuses it when it runs again without a new emission.
     */
    private var blockCleaningWorkInfos: List<WorkInfo>? = null
    /**
     * Null means not yet known, and addBlockCleaningNotificationButton adds nothing while it is
     * null. After that it holds the answer BlockCleaningFragment.isNotificationPlanned gave for
     * the current item.
     */
    private var blockCleaningNotificationPlanned: Boolean? = null
    /**
     * Guards against registering the WorkManager observer twice for one view. onDestroyView resets
     * it, so a recreated view registers again with its own viewLifecycleOwner.
     */
    private var blockCleaningWorkInfosObserved: Boolean = false
    /**
     * Kept as a field because the click lambda passed to createMenuItem must reach the menu item
     * that createMenuItem only returns afterwards. The lambda reads favItem when the click
     * happens, not when it is created.
     */
    var favItem: MenuItem? = null

    companion object {
        /**
         * Argument keys shared by newInstance, the lifecycle methods and showData. Each one is
         * written only in newInstance and read back from arguments.
         */
        const val FROM_MAP = "FROM_MAP"
        const val ITEM_FULL = "ITEM_FULL"
        const val ITEM_GUID = "ITEM_GUID"
        const val SHARABLE = "SHARABLE"
        const val SECTION_COLOR = "SECTION_COLOR"

        /**
         * Callers give either a full item or only its guid. The default section colour is resolved
         * from the gray_darker theme attribute each time the function is called, not once.
         */
        fun newInstance(
            item: ItemFull? = null,
            itemGuid: Long? = null,
            sectionColor: Int = getThemeColor(
                appContext,
                R.attr.gray_darker
            ),
            sharable: Boolean? = null,
            fromMap: Boolean = false
        ): DetailFragment {
            val fragment = DetailFragment()
            // Only logs. The fragment is still built, and with no guid in the bundle showData
            // later asks the view model for guid 0, because Bundle.getLong returns 0 for a missing
            // key.
            if (item == null && itemGuid == null) {
                Timber.e("Inicializujes Detail bez vstupnich dat")
            }

            val bundle = android.os.Bundle().apply {
                // The full item is stored serialized, and its guid is stored too, so code that
                // only reads ITEM_GUID (favourites, share) works for both kinds of caller.
                if (item != null) {
                    putSerializable(
                        ITEM_FULL,
                        item
                    )
                    putLong(ITEM_GUID, item.guid)
                }
                // Written after the item's guid. When both are passed, itemGuid wins: item.guid 5
                // with itemGuid 7 leaves ITEM_GUID at 7.
                itemGuid?.let {
                    putLong(ITEM_GUID, it)
                }
                // Stored only when given. onCreateOptionsMenu can then tell "not set" from false
                // and fall back to its own default.
                sharable?.let {
                    putBoolean(SHARABLE, it)
                }
                // Always written, so FROM_MAP reads false unless the caller asked for the map
                // mode.
                putBoolean(FROM_MAP, fromMap)
                putInt(SECTION_COLOR, sectionColor)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    // In a map's bottom sheet the map keeps its own toolbar and menu.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The != true test also gives an options menu when arguments are missing.
        setHasOptionsMenu(arguments?.getBoolean(FROM_MAP) != true)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        // Returns before super, so in map mode the activity's toolbar and bottom navigation are
        // left as the map set them.
        if (arguments?.getBoolean(FROM_MAP) == true) return
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(
            sectionColor,
            sectionTitle,
            true
        )
        (activity as MainActivity).supportActionBar?.title = appContext.getString(R.string.detail)
        activity.handleBottomNavigation(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Sharing is offered by default only when RC.dynamicLink.url is set, because share goes
        // through DeepLinkHandler.
        val urlnyEmpty = RC.dynamicLink.url.isNullOrBlank()
        // The default applies both when the SHARABLE key is absent and when there are no
        // arguments. An explicit SHARABLE false hides the share item even when the URL is set.
        val sharable = arguments?.getBoolean(SHARABLE, !urlnyEmpty) ?: !urlnyEmpty

        if (sharable) {
            createMenuItem(appContext.getString(R.string.share),
                Icon("assets://share", getThemeColor(
                    appContext,
                    R.attr.toolbarMenuItemTint
                )).drawable,
                onClickItemListener = { share() }
            )

        }

        // The favourite toggle exists only when RC.hasFavorites is on. Bundle.getLong never yields
        // null, so the block runs whenever arguments exist.
        if (RC.hasFavorites) {
            arguments?.getLong(ITEM_GUID)?.let {itemGuid ->
                val iconFavoriteSimple =
                    etDrawable(
                        this,
                        R.drawable.icon_srdce_00,
                        getThemeColor(
                            appContext,
                            R.attr.toolbarMenuItemTint
                        )
                    )
                        ?: return

                // Both heart drawables are built before the item. If either one is null, return
                // leaves onCreateOptionsMenu entirely, so the delete and edit items below are not
                // added either.
                val iconFavoritFull =
                    etDrawable(
                        this,
                        R.drawable.icon_srdce_thoseg,
                        getThemeColor(
                            appContext,
                            R.attr.toolbarMenuItemTint
                        )
                    )
                        ?: return

                // The initial accessibility text matches the current state: the remove text for a
                // favourite, the add text otherwise.
                val contentDescriptionRes =
                    if (CityguidePrefs.favoriteItems.contains(itemGuid)) R.string.access_favourites_remove else R.string.access_favourites_add

                val title = appContext.getString(R.string.favourite)
                // The item is created with the plain heart. The correct icon is set only after
                // creation, at the end of this block.
                favItem = createMenuItem(title, iconFavoriteSimple, getString(contentDescriptionRes)) {
                    // Each click checks CityguidePrefs again instead of a captured flag, so
                    // toggles and undos in any order stay in step with the stored favourites.
                    favItem?.let { item ->
                        if (CityguidePrefs.favoriteItems.contains(itemGuid)) {
                            CityguidePrefs.removeFavoriteItem(itemGuid)
                            item.setIcon(iconFavoriteSimple)
                            val message = appContext.getString(R.string.remove_from_fav)
                            // Undo reverses only the preference and the icon. The content
                            // description set a few lines below stays as it is.
                            showUndoSnackbar(message) {
                                CityguidePrefs.addFavoriteItem(itemGuid)
                                item.setIcon(iconFavoritFull)
                            }
                            MenuItemCompat.setContentDescription(item, getString(R.string.access_favourites_add))
                        } else {
                            CityguidePrefs.addFavoriteItem(itemGuid)
                            item.setIcon(iconFavoritFull)
                            val message = appContext.getString(R.string.add_to_fav)
                            showUndoSnackbar(message) {
                                CityguidePrefs.removeFavoriteItem(itemGuid)
                                item.setIcon(iconFavoriteSimple)
                            }
                            MenuItemCompat.setContentDescription(item, getString(R.string.access_favourites_remove))
                        }
                    }
                }

                // Picks the filled heart when the guid is already a favourite, for example on
                // reopening a saved item.
                val isFavorite = CityguidePrefs.favoriteItems.contains(itemGuid)
                favItem?.setIcon(if (isFavorite) iconFavoritFull else iconFavoriteSimple)
            }
        }


        // Delete and edit are offered only when the serialized item carries both originaEditorItem
        // and parentSectionBrief. Items passed by guid alone never get them.
        val item = arguments?.getSerializable(ITEM_FULL) as? ItemFull
        if (item?.originaEditorItem != null && item.parentSectionBrief != null) {
            val item2 = item.originaEditorItem!!
            val parentSectionBrief = item.parentSectionBrief!!
            val creator = item2.creator
            // Elvis binds tighter than ==, so creator is compared with the token's instance id, or
            // with the fallback when there is no id.
            if (creator == CityguidePrefs.instanceIdFromToken ?: "") {
                // If the delete icon cannot be made, return skips the edit item as well.
                createMenuItem(
                    "Smazat",
                    etDrawable(
                        this,
                        R.drawable.ic_delete,
                        getThemeColor(appContext, R.attr.toolbarMenuItemTint)
                    ) ?: return,
                    onClickItemListener = {
                        AlertDialog.Builder(requireActivity()).apply {
                            setTitle("Smazat")
                            setMessage("Opravdu chcete smazat " + item2.title)
                            setNegativeButton("Ne") { dialog, id ->
                                //nothing
                            }
                            // Only the positive button acts. The negative one just closes the
                            // dialog.
                            setPositiveButton("Ano") { dialog, id ->
                                w.showLoading()
                                // The delete request is sent only when the editor item has an id.
                                // Both the id and the instance id are sent to
                                // CityguideClient.editorInstance.deleteItem.
                                if (item2.id != null) {
                                    // observeOnce handles only the first response emitted for this
                                    // request.
                                    CityguideClient.editorInstance.deleteItem(
                                        item2.id!!,
                                        CityguidePrefs.instanceIdFromToken ?: ""
                                    ).observeOnce { viewmodelRes ->
                                        if (viewmodelRes is ApiSuccessResponse) {
                                            val res =
                                                viewmodelRes.body
                                            // Counts as success only when errorCode is exactly
                                            // 200. A null code, or any other code such as 500,
                                            // shows the long failure toast and ends the loading.
                                            if (res.errorCode == null || res.errorCode != 200) {
                                                w.hideLoading()
                                                toast(
                                                    this@apply,
                                                    "Došlo k neznámé chybě a nepodařilo se odstranit položku. Kontaktujte, prosím, vývojáře nebo akci opakujte později.",
                                                    Toast.LENGTH_LONG
                                                )
                                            } else {
                                                toast(
                                                    this@apply,
                                                    "Úspěšně smazáno"
                                                )
                                                // On success the screen is left through the
                                                // activity's back handling, so the loading is not
                                                // hidden here.
                                                activity?.onBackPressed()
                                            }
                                        } else {
                                            w.hideLoading()
                                            toast(
                                                this@apply,
                                                "Došlo k neznámé chybě a nepodařilo se odstranit položku. Kontaktujte, prosím, vývojáře nebo akci opakujte později.",
                                                Toast.LENGTH_LONG
                                            )
                                        }
                                    }
                                }
                            }
                        }.show()
                    }
                )
                // Editing reuses the same editor item and passes the categories taken from the
                // parent section brief to the editor screen.
                createMenuItem(
                    "Editovat",
                    etDrawable(
                        this,
                        R.drawable.ic_edit_black,
                        getThemeColor(appContext, R.attr.toolbarMenuItemTint)
                    ) ?: return,
                    onClickItemListener = {
                        navigator?.navigateToEditorItemFragment(
                            item2,
                            parentSectionBrief.extractCategories()
                        )
                    }
                )
            }
        }
    }

    fun share() {
        // Checked before any observer is registered, so when offline the call only shows the
        // no-internet toast and leaves itemEager untouched.
        if (NetworkUtils.isOnline()) {
            // itemEager may still hold an item shared before; the observer waits for this detail's
            // item, shares it and goes, so one tap shares once.
            viewModel.itemEager.observe(this, object : Observer<ItemFull?> { override fun onChanged(item: ItemFull?) {
                // Loading shows from the first value until this detail's item is shared.
                w.showLoading()
                if (item != null && item.guid == arguments?.getLong(ITEM_GUID)) {
                    viewModel.itemEager.removeObserver(this)
                    activity?.let {
                        // The shareItem callback ends the loading that the observer started.
                        // Without an activity the share is skipped.
                        DeepLinkHandler.shareItem(it, item) {
                            w.hideLoading()
                        }
                    }
                }
            } })
        } else {
            toast(appContext, getString(R.string.no_internet))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Init
        arguments?.apply {
            // getInt gives 0 when SECTION_COLOR is missing. newInstance always writes it.
            getInt(SECTION_COLOR).let {
                sectionColor = it
                // The darker status bar colour is derived only when C.computeStatusBarColorDetail
                // is set, by ColorsUtils.darken(sectionColor, 12).
                if (C.computeStatusBarColorDetail) {
                    sectionColorDark = ColorsUtils.darken(
                        it, 12
                    )
                }
            }
        }

        // super runs after the colours are set, so the base class already sees this detail's
        // section colour.
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Local interactions
        view.apply {
            // findViewById is typed non-null here, so the layout must contain R.id.progressBar.
            // Its spinner is tinted with the section colour using SRC_IN.
            this.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable?.setColorFilter(
                sectionColor, PorterDuff.Mode.SRC_IN
            )
        }

        w.showLoading()
    }

    private fun showItemData(item: ItemFull, poiItems: List<ItemFull>? = null) {
        // Block cleaning items need blockCleaningNotificationPlanned before logic runs, because
        // logic may add the notification button.
        if (item.type == ItemType.BLOKOVE_CISTENI.value) {
            // The WorkManager observer is registered only once per fragment view; later calls
            // reuse the last cached WorkInfo list.
            if (!blockCleaningWorkInfosObserved) {
                blockCleaningWorkInfosObserved = true
                // Because logic is called from this observer, the whole detail is rebuilt each
                // time the tagged WorkInfos change, for example after the button plans or cancels
                // work.
                WorkManager.getInstance(appContext).getWorkInfosByTagLiveData(BlockCleaningFragment.BLOCK_CLEANING_TAG)
                    .observe(viewLifecycleOwner) {
                        blockCleaningWorkInfos = it
                        blockCleaningNotificationPlanned =
                            BlockCleaningFragment.isNotificationPlanned(it, item)
                        // item and poiItems are those of the first call. Later emissions rebuild
                        // with them, not with newer arguments.
                        logic(item, poiItems)
                    }
            } else {
                // Reuses the cached list, which is still null if WorkManager has not emitted yet.
                // isNotificationPlanned receives the nullable list.
                blockCleaningNotificationPlanned =
                    BlockCleaningFragment.isNotificationPlanned(blockCleaningWorkInfos, item)
                logic(item, poiItems)
            }
        } else {
            logic(item, poiItems)
        }
    }

    private fun addBlockCleaningNotificationButton(model: MyDynamicWidgetListModel, item: ItemFull) {
        // No button while the answer is unknown. The label and click use the planned value seen
        // when logic built the model.
        blockCleaningNotificationPlanned?.let { planned ->
            model.add(
                RoundedButtonWidget().apply {
                    fillColor = context?.getETColor(R.color.colorPrimary)
                    textColor = appContext.getETColor(R.color.white)
                    heightPx = 50.dp
                    widthPx = -1
                    roundRadiusPx = 30f.dp

                    // Planned gives the disable text, not planned gives the enable text.
                    text = appContext.getString(
                        if (planned) R.string.block_cleaning_notification_disable else R.string.block_cleaning_notification_enable
                    )
                    // Passes the same planned value to prepareWorker, so the click acts on the
                    // state shown on the button.
                    setOnClickListener {
                        BlockCleaningFragment.prepareWorker(context, planned, item)
                    }
                }
            )
        }
    }

    protected open fun logic(
        item: ItemFull,
        poiItems: List<ItemFull>? = null
    ) {
        // Every widget is added to this model in the order of the blocks below. The model reaches
        // the adapter once, at the end. The order is hero image, title, parking, MPLA, custom
        // link, container states, dates, place, CTAs, description, events, hours, gallery strip,
        // online link, POIs, promos, attachments, contacts, business cards, comments, rating,
        // payments, containers and the block cleaning button.
        val model = MyDynamicWidgetListModel()

        // Images
        val images = item.extractAttrs(AttributeType.SLIDER_IMAGE)

        //handling galerie
        val photosList = ArrayList<PhotoPagerFragment.Photo>()
        // photosList collects every usable slider image. The hero image and the later gallery
        // strip both open the pager with this one list.
        run {
            var heroImage: Triple<Long?, String, String?>? = null

            for (img in images) {
                var path: String? = null
                // A local file path wins over the URL. If getLocalFilePath returns null, path
                // stays null and the URL is used.
                if (!(img.path.isNullOrBlank())) {
                    path = PreparatorUtils.getLocalFilePath(img.path!!)?.toUri()
                        ?.toString()
                }

                // Images with neither a URL nor a local path are left out of photosList.
                if (!img.url.isNullOrBlank() ||
                    !path.isNullOrBlank()
                ) {
                    // Link to the first image
                    if (heroImage == null &&
                        (path != null ||
                                img.url != null)
                    ) {
                        // The first usable image becomes the hero: its guid, its path or URL, and
                        // its value as the scale hint. For images [A with nothing, B with URL
                        // only, C with path], A is skipped, B is the hero and the photos are [B,
                        // C].
                        heroImage = Triple(
                            img.guid,
                            if (path == null) img.url ?: "" else path,
                            img.value
                        )
                    }

                    photosList.add(PhotoPagerFragment.Photo().apply {
                        id = img.guid
                        if (path != null) {
                            setPath(path)
                        } else {
                            setUrl(img.url)
                        }
                    })
                }
            }

            // Main image widget
            heroImage?.let {
                // Only the value centerInside selects CENTER_INSIDE. Any other value, or null,
                // gives CENTER_CROP.
                model.add(
                    W.detailImageWidget(
                        it.second,
                        if (it.third == "centerInside") ImageView.ScaleType.CENTER_INSIDE else ImageView.ScaleType.CENTER_CROP
                    ).apply {
                        // The hero image's guid must not be null, because it selects the first
                        // photo in the pager.
                        setOnClickListener(getOpenGalleryClickListener(photosList, it.first!!))
                        accessibilityClickText = getString(R.string.access_show_gallery)
                    })
            }
        }

        // Title
        run {
            model.add(
                TextWidget().apply {
                    text = item.title ?: appContext.getString(R.string.detail)
                    // With neither scalable font flag, the dimension is used as is. Otherwise it
                    // is converted with pxToDp and tagged as SP, so the title follows the user's
                    // font scale.
                    if (!RC.hasScalableFont && !RC.hasScalableFontOnlyAndroid) {
                        textSize = appContext.resources.getDimension(R.dimen.text_biggest)
                    } else {
                        typedValue = TypedValue.COMPLEX_UNIT_SP
                        textSize = appContext.resources.getDimension(R.dimen.text_biggest).pxToDp
                    }
                    // The title has no click action and is announced as a heading.
                    setOnClickListener(null)
                    accessibilityIsHeader = true
                }
            )
        }

        run { //freeplaces
            // Parking is shown only for an item with a PARKING_FREE_SPOTS attribute, whose value
            // must be two numbers joined by a slash.
            val freeParks = item.attributes.find {
                it.type == AttributeType.PARKING_FREE_SPOTS.value
            }

            if (freeParks != null) {
                val mapTypeAttrs = item.attributes.find {
                    it.type == AttributeType.PARKING_TYPE.value
                }
                // A missing PARKING_TYPE attribute, or a value that matches no MapType, falls back
                // to FREE_SPACES.
                val mapType =
                    SectionMapFragment.Companion.MapType.values().firstOrNull { it.type == mapTypeAttrs?.value }
                        ?: SectionMapFragment.Companion.MapType.FREE_SPACES

                val items = freeParks.value?.split("/")
                // Any other shape, for example a value with no slash, adds no parking widget.
                if (items != null && items.size == 2) {

                    // For 12/40 in occupied mode, max is 40, value is 40 - 12 = 28 and progress is
                    // 28, labelled with the occupied postfix. In the other mode value is 12 and
                    // progress is 40 - 12 = 28, so both modes fill the bar by the occupied count.
                    if (mapType == SectionMapFragment.Companion.MapType.OCCUPIED) {
                        model.add(ParkingProgressBarWidget().apply {
                            max = items[1].toInt()
                            value = items[1].toInt() - items[0].toInt()

                            paddingLeftPx = 32.dp
                            postfixText = "obsazeno"

                            progress = value
                            fullValue = max
                            paddingRightPx = 32.dp
                        })
                    } else {
                        model.add(ParkingProgressBarWidget().apply {
                            max = items[1].toInt()
                            value = items[0].toInt()

                            progress = max - value

                            paddingLeftPx = 32.dp
                            paddingRightPx = 32.dp
                        })
                    }
                }

            }

        }

        run { //Handling platby v mpla modulu
            // The MPLA payment button appears only when an MPLA_PARKING attribute has a value.
            // That value identifies the price list that is opened.
            item.attributes.find {
                it.type == AttributeType.MPLA_PARKING.value
            }?.let {
                it.value?.let { mplaValue ->

                    model.add(RoundedButtonWidget().apply {
                        fillColor = context?.let { getThemeColor(it, R.attr.colorPrimary) }
                        textColor = appContext.getETColor(R.color.white)
                        heightPx = 50.dp
                        widthPx = -1
                        roundRadiusPx = 30f.dp

                        text = "MPLA platba"
                        setOnClickListener {
                            // Without a stored MPLA card, the user is sent to the profile screen
                            // and a dialog asks them to add one. The price list opens only once a
                            // card exists.
                            if (CityguidePrefs.mplaCard == null) {
                                navigator?.navigate(ProfileFragmentEmailNotVerified())
                                context?.let {
                                    showOkDialog(
                                        it,
                                        "Připojit MPLA účet",
                                        "Je potřeba se přihlásit a přidat MPLA platební prostředek"
                                    )
                                }
                            } else {
                                // An item without a title passes an empty title to the price list.
                                navigator?.navigate(
                                    MplaPriceListFragment.newInstance(
                                        mplaValue,
                                        item.title ?: ""
                                    )
                                )
                            }
                        }
                    })
                }
            }
        }

        run {
            // Only the first CUSTOM_LINK attribute makes a button. Its text is the label.
            item.attributes.find {
                it.type == AttributeType.CUSTOM_LINK.value
            }?.let { it2->
                model.add(RoundedButtonWidget().apply {
                    fillColor = context?.getETColor(R.color.colorPrimary)
                    textColor = appContext.getETColor(R.color.white)
                    heightPx = 50.dp
                    widthPx = -1
                    roundRadiusPx = 30f.dp

                    text = it2.text ?: ""
                    // Nothing happens while there is no navigator. The URL is then parsed by
                    // SchemeHandler.
                    setOnClickListener {
                        navigator?.let { nav ->
                            val u = SchemeHandler.parseUrl(it2.url)
                            // Special schemes are handled by SchemeHandler. Any link it does not
                            // take opens in a Chrome tab with the section colour.
                            if (!SchemeHandler.handleSpecials(
                                    u,
                                    nav
                                )
                            ) {
                                ChromeTabUtils.launch(
                                    it2.url ?: "",
                                    sectionColor,
                                    appContext
                                )
                            }
                        }
                    }
                })

            }
        }

        run {

            run {
                // Each CONTAINER_STATE value is JSON, converted by TypeConvertors into one
                // progress widget per state.
                val states = item.extractAttrs(AttributeType.CONTAINER_STATE)
                if (states != null) {
                    for (state in states) {
                        val progress =
                            TypeConvertors()
                                .containerProgressFromJson(
                                    state.value
                                )


                        model.add(ContainerProgressBarWidget().apply {
                            containerProgress = progress
                        })
                    }

                }
            }

            // One button per item date, labelled by CityguideDateUtils.getFormattedDate.
            for (date in item.dates) {

                model.add(
                    W.basicButtonWidget().apply {
                        iconUrl = "assets://time"
                        tintColor = sectionColor
                        title = CityguideDateUtils.getFormattedDate(date)
                        setTextColor(
                            getThemeColor(
                                appContext,
                                R.attr.gray_darker
                            )
                        )
                        accessibilityClickText =
                            getString(R.string.access_save_calendar)
                        // addToCalIntent may return null, and then the click does nothing. If no
                        // app accepts the intent, a calendar-unavailable toast appears.
                        setOnClickListener {
                            CityguideDateUtils.addToCalIntent(item, date)
                                ?.let { if (!Intents.startSafe(requireContext(), it)) toast(this@DetailFragment, getString(R.string.calendar_unavailable)) }
                        }
                    }
                )
            }

            // A GPX path means the route CTA further down opens the map. The place button then
            // gets no click of its own.
            val navigationAttrs = item.extractAttrs(AttributeType.GPX).firstOrNull()
            val hasGpx = !(navigationAttrs?.path.isNullOrBlank())

            // In map mode the && stops at the first test, so no place button is added at all.
            // Otherwise lets adds the map button when both coordinates exist. The place-only
            // fallback below runs when lets yields null.
            if (arguments?.getBoolean(FROM_MAP) != true &&
                lets(item.longitude, item.latitude) { _, _ ->
                    model.add(
                        W.basicButtonWidget().apply {
                            iconUrl = "assets://poi"
                            tintColor = sectionColor
                            setTextColor(
                                getThemeColor(
                                    appContext,
                                    R.attr.gray_darker
                                )
                            )
                            title = item.place?.trim() ?: appContext.getString(R.string.show_on_map)
                            // Without GPX, a click shows just this item on the map, titled by its
                            // title or the route string.
                            if (!hasGpx) {
                                setOnClickListener {
                                    showMap(item.title ?: appContext.getString(R.string.route), item)
                                }
                            }
                        }
                    )
                } == null
            ) {
                // No coordinates, show the place name only
                if (!item.place.isNullOrBlank()) {
                    model.add(
                        W.basicButtonWidget().apply {
                            iconUrl = "assets://poi"
                            tintColor = sectionColor
                            setTextColor(
                                getThemeColor(
                                    appContext,
                                    R.attr.gray_darker
                                )
                            )
                            title = item.place!!.trim()
                            hideArrow = true
                        }
                    )
                }
            }
        }

        // Set inside the contacts block and read there when deciding whether to add the contact
        // header.
        var hasContacts = false
        // CTA
        run {
            // All ACTION_BUTTON attributes come before all BOOKING ones, whatever their order in
            // the item.
            val ctaAttrs = arrayListOf<Attribute>().apply {
                addAll(item.extractAttrs(AttributeType.ACTION_BUTTON))
                addAll(item.extractAttrs(AttributeType.BOOKING))
            }
            for (cta in ctaAttrs) {
                // An action button needs a URL and an attached activity. Its label falls back to
                // the URL itself.
                if (cta.type == AttributeType.ACTION_BUTTON.value) {

                    //Zobraz tlacitko

                    cta.url?.let { url ->
                        activity?.let { fragmentActivity ->
                            var textCTA = cta.text ?: url

                            // Clicks resolve like the custom link: SchemeHandler first, then a
                            // Chrome tab tinted with the section colour.
                            model.add(
                                getRoundedCTA(
                                    textCTA,
                                    View.OnClickListener {
                                        navigator?.let { nav ->
                                            val u = SchemeHandler.parseUrl(url)
                                            if (!SchemeHandler.handleSpecials(u, nav)) {
                                                ChromeTabUtils.launch(
                                                    url,
                                                    sectionColor,
                                                    fragmentActivity
                                                )
                                            }
                                        }
                                    }
                                )
                            )
                        }

                    }
                }

                // Every BOOKING attribute adds a book button, and each one opens the bookings for
                // the whole item.
                if (cta.type == AttributeType.BOOKING.value) {
                    val textCTA = appContext.getString(R.string.book)
                    model.add(getRoundedCTA(textCTA, View.OnClickListener {
                        navigator?.navigateToBookings(item)
                    }))
                }
            }

            val navigationAttrs = item.extractAttrs(AttributeType.GPX).firstOrNull()
            // Only the first GPX attribute counts, and it needs a non-null path.
            navigationAttrs?.path?.let { path ->
                var textCTA = appContext.getString(R.string.show_on_map)

                model.add(getRoundedCTA(textCTA, View.OnClickListener {
                    val title = item.title ?: appContext.getString(R.string.route)
                    // The as? cast yields null for a list that is not an ArrayList. The private
                    // showMap then sends an empty POI list.
                    showMap(title, path, poiItems as? ArrayList<ItemFull>)
                }))
            }
        }

        // Description
        run {


            // Shared link handler for the block, HTML and plain text renderers. Any exception ends
            // in the failed-to-open toast. It returns true for every URL, whichever branch ran.
            val onHtmlLinkClick: (String, Int) -> Boolean = { url, type ->
                try {
                    when {
                        // Phone links drop the four-character scheme, so tel:123 dials 123. A
                        // failure to build or start the intent shows the invalid number toast.
                        url.startsWith("tel:") -> {
                            try {
                                val pn = url.substring(4)
                                IntentUtils.startSafe(
                                    appContext,
                                    IntentUtils.callPhoneNumber(
                                        pn
                                    )
                                )
                            } catch (ex: Throwable) {
                                toast(
                                    appContext,
                                    appContext.getString(R.string.invalid_number)
                                )
                            }
                        }

                        url.startsWith("mailto:") -> {
                            try {
                                // mailto: is seven characters, so the address starts right after
                                // it. Exceptions here are swallowed without a toast.
                                val em = url.substring(7)
                                IntentUtils.startSafe(appContext, IntentUtils.sendEmail(em))
                            } catch (ex: java.lang.Exception) {

                            }
                        }

                        // A leading slash is resolved against RC.defaultAbsoluteBaseUrl. For
                        // example /news becomes that base followed by /news.
                        url.startsWith("/") ->
                        //je to absolutni cesta z domeny
                            ChromeTabUtils.launch(
                                RC.defaultAbsoluteBaseUrl + url,
                                sectionColor
                            )

                        else ->
                            ChromeTabUtils.launch(
                                url,
                                sectionColor
                            )

                    }
                } catch (ex: Throwable) {
                    // Catches failures from the Chrome tab branches. Errors inside the tel and
                    // mailto branches are caught by their own handlers first.
                    toast(
                        appContext,
                        appContext.getString(R.string.failed_to_open_target)
                    )
                }

                true
            }

            // Exactly one description source is used: textBlocks JSON first, then textHtml, then
            // plain text.
            val blocks = item.textBlocks
            if (!blocks.isNullOrBlank()) {
                model.addAll(
                    BlockRenderer.getWidgetsFromJson(blocks, onLinkClick = onHtmlLinkClick)
                )
            } else {
                // HTML is converted by HTMLParser into the same block JSON format, so both sources
                // go through BlockRenderer.
                if (!item.textHtml.isNullOrBlank()) {
                    //Tady parsuju ze html
                    val parser = HTMLParser()
                    val blocks = parser.parseToString(item.textHtml!!)
                    model.addAll(
                        BlockRenderer.getWidgetsFromJson(blocks, onLinkClick = onHtmlLinkClick)
                    )

                } else {
                    // Plain text keeps link handling through TextWidgetWithChromeTab, at 14sp with
                    // line spacing 1.5.
                    if (!item.text.isNullOrBlank()) {
                        //Tady neparsuju a vratim puvodni funkcionalitu
                        model.add(
                            TextWidgetWithChromeTab().apply {
                                text =
                                    item.text ?: appContext.getString(R.string.text)
                                linkColor = sectionColor
                                textSizePx = DisplayUtils.spToPx(14.0f)
                                toolbarColor = sectionColor
                                linespacingMultiplier = 1.5f
                                setOnLinkClick(onHtmlLinkClick)
                            }
                        )

                    }
                }
            }

        }

        // Item events
        val itemEvents = item.extractAttrs(AttributeType.ITEM_EVENTS)
        // The events are added inside runBlocking on the IO dispatcher. The calling thread waits
        // until the loop has finished, so the widgets are in the model before the next block.
        if (itemEvents != null && itemEvents.firstOrNull() != null) {
            runBlocking(Dispatchers.IO) {
                for (event in item.extractAttrs(AttributeType.ITEM_EVENTS)) {
                    // Events without text are skipped, not shown empty.
                    val eventText = event.text ?: continue
                    model.add(
                        W.basicButtonWidget().apply {
                            iconUrl = "assets://time"
                            tintColor = sectionColor
                            title = eventText
                            setTextColor(
                                getThemeColor(
                                    appContext,
                                    R.attr.gray_darker
                                )
                            )
                        }
                    )
                }
            }
        }


        run {
            val hours = item.time

            // The opening hours section, made of separator, header and text, is added only for
            // non-empty item.time.
            if (!hours.isNullOrEmpty()) {
                model.add(W.detailHeaderSeparatorWidget())
                model.add(
                    W.detailHeaderWidget(appContext.getString(R.string.office_hours))
                )
                model.add(
                    TextWidgetWithChromeTab().apply {
                        text = hours
                        linkColor = sectionColor
                        linespacingMultiplier = 1.5f
                    }
                )
            }
        }

        // Gallery cast 2
        run {
            val slideWidget: SlideWidget?
            val items = ArrayList<SlideWidget.SliderItem>()
            // Starts at index 1, so the first extracted image never appears in the strip. With a
            // single image the list stays empty and no slide widget is added. Each entry's guid
            // must not be null.
            for (i in 1 until images.size) {
                val imageUrl = images[i].url
                val imageUri = images[i].path
                val onClickListener = getOpenGalleryClickListener(photosList, images[i].guid!!)

                items.add(
                    SlideWidget.SliderItem(
                        "", "", null, imageUrl, imageUri, onClickListener
                    )
                )
            }
            // The strip is 100dp tall with 10dp corners and the default padding as the gap between
            // images.
            slideWidget = if (items.isNotEmpty()) {
                W.slideWidget(items)
            } else {
                null
            }
            if (slideWidget != null) {
                slideWidget.paddingTopPx = Defaults.paddingTop
                slideWidget.paddingBottomPx = Defaults.paddingBottom
                slideWidget.heightPx = 100.dp
                slideWidget.cornerRadiusPx = 10f.dp
                slideWidget.spaceBetwenImagesPx = Defaults.paddingRight
                model.add(slideWidget)
            }
        }

        // Online link to topic
        run {
            if (!item.url.isNullOrBlank() && !item.url!!.startsWith("piseckem://")) { // Local links not supported
                model.add(
                    W.basicButtonWidget().apply {
                        textColor = sectionColor
                        setTypeFace(Typeface.BOLD)
                        tintColor = sectionColor
                        iconUrl = "assets://globe"
                        iconSize = 32.dp
                        iconRightMargin = 8.dp
                        title = appContext.getString(R.string.show_online_detail)

                        // The click and its accessibility text are set only if an activity exists
                        // when the model is built. That activity is captured for the Chrome tab.
                        activity?.let { activity ->
                            setOnClickListener {
                                ChromeTabUtils.launch(
                                    item.url!!,
                                    sectionColor,
                                    activity
                                )
                            }
                            accessibilityClickText = getString(R.string.access_show_online)
                        }
                    }
                )
            }
        }
        // Contact cast 1
        run {
            // Local holder for the per-type icon, click, spoken description and click text
            // resource. Both the attribute contacts and the vector contacts fill it.
            class ContactButton(
                val iconUrl: String,
                val click: View.OnClickListener,
                val accessContentDescription: String,
                val accessClickTextRes: Int
            )

            // Attribute-based contacts of four types. item.contacts, the vector contacts, are
            // handled separately further down.
            val oldContacts =
                item.extractAttrs(
                    AttributeType.CONTACT_EMAIL,
                    AttributeType.CONTACT_PHONE,
                    AttributeType.CONTACT_WEB,
                    AttributeType.CONTACT_DATOVA_SCHRANKA
                )

            // Vector contacts with an empty value do not count towards the header.
            val newContacts = item.contacts.filter {
                !it.value.isNullOrEmpty()
            }

            // The contact header is shown when either source has entries. It is added after the
            // POI, promo and attachment sections, even though it is decided here.
            hasContacts = !newContacts.isNullOrEmpty() || !oldContacts.isNullOrEmpty()
            // Icons
            val phoneIcon = "assets://phone"
            val emailIcon = "assets://email"
            val webIcon = "assets://spoon"

            // POIs
            if (poiItems != null && poiItems.isNotEmpty()) {
                // Each POI item becomes a list row. Its thumbnail is used when present, otherwise
                // its icon URL tinted with the section colour.
                model.add(W.detailHeaderSeparatorWidget())
                model.add(
                    W.detailHeaderWidget(R.string.detail_header_pois)
                )

                for (poiItem in poiItems) {
                    val rwp = ListItemWidgetPoi()
                    rwp.paddingRightPx = 8.dp
                    rwp.paddingLeftPx = 8.dp
                    rwp.paddingTopPx = 8.dp
                    rwp.paddingBottomPx = 8.dp


                    rwp.titleText =
                        poiItem.title ?: appContext.getString(R.string.poi)

                    if (poiItem.thumbnailPath != null) {
                        rwp.iconUrl = poiItem.thumbnailPath!!
                    } else {
                        rwp.icon = Icon(poiItem.iconUrl, sectionColor)
                    }
                    rwp.iconTintColor = sectionColor

                    // A tap opens the POI's own detail with this section colour, and only while
                    // the fragment is attached.
                    rwp.setOnClickListener {
                        if (activity != null) {
                            navigator?.navigateToDetail(poiItem, sectionColor = sectionColor)
                        }
                    }

                    rwp.accessibilityClickText = getString(R.string.access_show_poi_detail)

                    model.add(rwp)
                }
            }

            // Promo
            val promos = item.extractAttrs(AttributeType.PROMO_CODE)

            // Each promo value opens PromoDialog in this fragment's child fragment manager. Promo
            // attributes without a value are skipped.
            if (promos.isNotEmpty()) {
                model.add(W.detailHeaderSeparatorWidget())
                model.add(W.detailHeaderWidget(R.string.detail_header_promo))

                for (promo in promos) {
                    promo.value?.let { promoValue ->
                        model.add(
                            W.basicButtonWidget().apply {
                                setTextColor(
                                    getThemeColor(
                                        appContext,
                                        R.attr.gray_darker
                                    )
                                )
                                title = promoValue
                                tintColor = sectionColor

                                iconUrl = "assets://spoon"

                                accessibilityClickText = getString(R.string.access_show_poi_detail)

                                setOnClickListener {
                                    PromoDialog.newInstance(promoValue)
                                        .show(childFragmentManager, "promo_dialog")
                                }
                            }
                        )
                    }
                }
            }

            // Attachments
            val attachments =
                item.extractAttrs(
                    AttributeType.ATTACHMENT_PDF,
                    AttributeType.ONLINE_IMAGE,
                    AttributeType.FILE_ONLINE,
                ).takeIf { it.isNotEmpty() }

            // PDF attachments, online images and online files share one section, in the order
            // extractAttrs returns them.
            if (attachments != null) {
                model.add(W.detailHeaderSeparatorWidget())
                model.add(W.detailHeaderWidget(R.string.detail_header_attachments))

                for ((index, attach) in attachments.withIndex()) {
                    // Blank text gives a numbered title from the one-based index, so the third
                    // attachment without text is called attachment 3.
                    val title = attach.text.notBlank() ?: appContext.getString(R.string.attachment_number_INT_ARG, index + 1)
                    // Anything but a PDF opens in a Chrome tab.
                    if (attach.type != AttributeType.ATTACHMENT_PDF.value)
                        model.add(W.detailButtonWidget(
                            title,
                            "assets://spoon",
                            sectionColor
                        ) {
                            ChromeTabUtils.launch(
                                attach.url ?: "",
                                sectionColor,
                                requireActivity()
                            )
                        })
                    else
                        model.add(W.detailButtonWidget(
                            title,
                            "assets://web",
                            sectionColor
                        ) {
                            attach.url?.let { url ->
                                IntentUtils.startSafe(appContext, Intent(Intent.ACTION_VIEW).apply {
                                    // A PDF is handed to any viewer app through ACTION_VIEW with
                                    // the PDF MIME type.
                                    setDataAndType(url.toUri(), "application/pdf")
                                    // Needed because the intent is started from the application
                                    // context, which has no task of its own.
                                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                })
                            }
                        })

                }
            }

            // Contacts
            run {
                // The header depends on hasContacts, which was worked out from both contact
                // sources before any button is built.
                if (hasContacts)
                {
                    model.add(W.separatorWidget())
                    model.add(W.detailHeaderWidget(appContext.getString(R.string.contact_information)))
                }

                // Sorting by type groups the attribute contacts, so for example all phones come
                // together.
                for (contactAttr in oldContacts.sortedBy { it.type }) {
                    if (activity != null) {
                        // The value falls back to the URL. An attribute with both blank is
                        // skipped.
                        if (!(contactAttr.value ?: contactAttr.url).isNullOrBlank()) {
                            val contactValue = contactAttr.value ?: contactAttr.url

                            // The contact's text is put in front of the spoken description only
                            // when it adds something. With text Office and value 123 the
                            // description starts with Office. , and with text equal to the value
                            // nothing is added.
                            val textPre = if (!(contactAttr.text.isNullOrBlank()
                                || contactAttr.text == contactValue)) "${contactAttr.text}. " else ""

                            // Each of the four types gets its own icon, intent and accessibility
                            // strings. Any other type throws UnsupportedOperationException.
                            val config =
                                when (contactAttr.type) {
                                    AttributeType.CONTACT_PHONE.value -> ContactButton(
                                        iconUrl = phoneIcon,
                                        click = {
                                            model.startSafe(
                                                this@DetailFragment,
                                                IntentUtils.callPhoneNumber(
                                                    contactValue!!
                                                )
                                            )
                                        },
                                        accessContentDescription = textPre + getString(
                                            R.string.access_phone_text,
                                            contactAttr.value.spaceAfterChar()
                                        ),
                                        accessClickTextRes = R.string.access_phone_click
                                    )

                                    AttributeType.CONTACT_EMAIL.value -> ContactButton(
                                        iconUrl = emailIcon,
                                        click = {
                                            model.startSafe(
                                                this@DetailFragment,
                                                IntentUtils.sendEmail(contactValue)
                                            )
                                        },
                                        accessContentDescription = textPre + getString(
                                            R.string.access_email_text,
                                            contactAttr.value
                                        ),
                                        accessClickTextRes = R.string.access_email_click
                                    )

                                    AttributeType.CONTACT_WEB.value -> ContactButton(
                                        iconUrl = webIcon,
                                        click = {
                                            ChromeTabUtils.launch(
                                                contactValue!!,
                                                sectionColor,
                                                requireActivity()
                                            )
                                        },
                                        accessContentDescription = textPre + getString(
                                            R.string.access_www_text,
                                            contactAttr.value
                                        ),
                                        accessClickTextRes = R.string.access_www_click
                                    )

                                    // This contact type has no direct intent. Its value is shared
                                    // as plain text through a chooser.
                                    AttributeType.CONTACT_DATOVA_SCHRANKA.value -> ContactButton(
                                        iconUrl = emailIcon,
                                        click = {
                                            val shareIntent = Intent()
                                            shareIntent.action = Intent.ACTION_SEND
                                            shareIntent.type = "text/plain"
                                            shareIntent.putExtra(
                                                Intent.EXTRA_TEXT,
                                                contactValue
                                            )

                                            startActivity(
                                                Intent.createChooser(
                                                    shareIntent,
                                                    "Sdílet pomocí"
                                                )
                                            )
                                        },
                                        accessContentDescription = textPre + getString(
                                            R.string.access_datova_zprava_text,
                                            contactValue.spaceAfterChar()
                                        ),
                                        accessClickTextRes = R.string.access_datova_zprava_click
                                    )

                                    else -> throw UnsupportedOperationException()
                                }

                            model.add(
                                W.basicButtonWidget().apply {
                                    setTextColor(
                                        getThemeColor(
                                            appContext,
                                            R.attr.gray_darker
                                        )
                                    )
                                    // The visible title is the text when given, otherwise the
                                    // contact value.
                                    title = if (contactAttr.text.isNullOrBlank()) {
                                        contactValue
                                    } else {
                                        contactAttr.text
                                    }!!
                                    tintColor = sectionColor

                                    iconUrl = config.iconUrl

                                    setOnClickListener(config.click)
                                    accessibilityContentDescription =
                                        config.accessContentDescription
                                    accessibilityClickText = getString(config.accessClickTextRes)
                                }
                            )
                        }
                    }
                }
            }

            // Vector Contacts
            run {
                // Vector contacts are added after the attribute contacts, in list order, and only
                // while attached.
                for (contact in item.contacts) {
                    if (activity != null) {
                        if (!contact.value.isNullOrBlank()) {

                            // Same prefix rule as above: blank titles, or titles equal to the
                            // value, add no prefix.
                            val textPre = if (contact.title.isNullOrBlank()
                                || contact.title == contact.value) ""
                            else "${contact.title}. "

                            val config =
                                when (contact.type) {
                                    // The numeric types map 1 to phone, 2 to email and 3 to web;
                                    // any other type is not shown.
                                    1 -> ContactButton(
                                        iconUrl = phoneIcon,
                                        click = {
                                            model.startSafe(
                                                this@DetailFragment,
                                                IntentUtils.callPhoneNumber(
                                                    contact.value!!
                                                )
                                            )
                                        },
                                        accessContentDescription = textPre + getString(
                                            R.string.access_phone_text,
                                            contact.value.spaceAfterChar()
                                        ),
                                        accessClickTextRes = R.string.access_phone_click
                                    )

                                    2 -> ContactButton(
                                        iconUrl = emailIcon,
                                        click = {
                                            model.startSafe(
                                                this@DetailFragment,
                                                IntentUtils.sendEmail(contact.value)
                                            )
                                        },
                                        accessContentDescription = textPre + getString(
                                            R.string.access_email_text,
                                            contact.value
                                        ),
                                        accessClickTextRes = R.string.access_email_click
                                    )

                                    3 -> ContactButton(
                                        iconUrl = webIcon,
                                        click = {
                                            ChromeTabUtils.launch(
                                                contact.value!!,
                                                sectionColor,
                                                requireActivity()
                                            )
                                        },
                                        accessContentDescription = textPre + getString(
                                            R.string.access_www_text,
                                            contact.value
                                        ),
                                        accessClickTextRes = R.string.access_www_click
                                    )

                                    else -> continue
                                }

                            model.add(
                                W.basicButtonWidget().apply {
                                    setTextColor(
                                        getThemeColor(
                                            appContext,
                                            R.attr.gray_darker
                                        )
                                    )
                                    // Shows the title if there is one, else the value.
                                    title = if (contact.title.isNullOrBlank()) {
                                        contact.value!!
                                    } else {
                                        contact.title!!
                                    }
                                    tintColor = sectionColor

                                    iconUrl = config.iconUrl

                                    setOnClickListener(config.click)
                                    accessibilityContentDescription =
                                        config.accessContentDescription
                                    accessibilityClickText = getString(config.accessClickTextRes)
                                }
                            )
                        }
                    }
                }
            }

            // Business cards
            run {
                // Business cards are ordered by guid. The loop index becomes each widget's
                // position.
                val cards =
                    item
                        .extractAttrs(AttributeType.BUSINESS_CARD)
                        .takeIf { it.isNotEmpty() }

                if (cards != null) {
                    model.add(W.detailHeaderSeparatorWidget())
                    model.add(
                        W.detailHeaderWidget(R.string.detail_header_contacts)
                    )
                    // businessCardWidget may return null for a vCard value, and that card is then
                    // left out.
                    for ((index, card) in cards.sortedBy { it.guid }.withIndex()) {
                        card.value?.let { vCard ->
                            W.businessCardWidget(vCard, position = index.toLong())
                                ?.let { model.add(it) }
                        }
                    }
                }
            }

            // Comments
            run {
                val comments =
                    item
                        .extractAttrs(AttributeType.DEFECT_COMMENT)
                        .takeIf { it.isNotEmpty() }

                // Comments are listed only when both their value and their text are set.
                if (comments != null) {
                    model.add(W.detailHeaderSeparatorWidget())
                    model.add(
                        W.detailHeaderWidget(
                            appContext.getString(R.string.comments)
                        )
                    )

                    for (comment in comments) {
                        if (comment.value != null && comment.text != null) {
                            model.add(W.detailCommentWidget(comment.value!!, comment.text!!))
                        }
                    }
                }
            }

            val ratingAttr = item.extractAttrs(AttributeType.RATING)
            // Rating needs both a RATING attribute and at least one ET_GUID_STRING attribute. One
            // separator is added for all of them.
            if (ratingAttr.isNotEmpty()) {
                val guidAttrs = item.extractAttrs(AttributeType.ET_GUID_STRING).takeIf { it.isNotEmpty() }
                if (guidAttrs != null) {
                    model.add(W.detailHeaderSeparatorWidget())
                    // Each guid attribute with a value gets its own group: rating header, rating
                    // widget, rate button, comments header and comment list.
                    for (ga in guidAttrs) {
                        if (ga.value != null) {
                            model.add(
                                W.detailHeaderWidget(
                                    appContext.getString(R.string.rating)
                                ).apply { paddingBottomPx = 0.dp }
                            )

                            // Rating widget
                            val rw = W.ratingWidget(ga.value!!)
                            // rw and the commentary widget are created before the rate button, so
                            // its refresh delegate can reload both after the rating dialog.
                            model.add(rw)

                            // Rating comments
                            val rcw = RatingCommentaryWidget().apply { guid = ga.value }

                            // Add rating
                            val addRatingCTA = RoundedButtonWidget().apply {
                                // The button colour comes from the theme's colorPrimary, not the
                                // section colour. It is null when there is no context.
                                fillColor = context?.let { getThemeColor(it, R.attr.colorPrimary) }
                                textColor = appContext.getETColor(R.color.white)
                                heightPx = 50.dp
                                widthPx = -1
                                roundRadiusPx = 30f.dp
                                paddingBottomPx = 24.dp
                                text = appContext.getString(R.string.rate)
                                setOnClickListener {
                                    // A user who is not signed in gets a yes/no dialog, and
                                    // confirming leads to the profile screen. Signed-in users open
                                    // the rating dialog for this guid.
                                    if (!FirebaseAuthUtils.isAuthorized()) {
                                        context?.let {
                                            showYesNoDialog(it,
                                                title = getString(R.string.no_authorized_title),
                                                message = appContext.getString(R.string.no_authorized_text_rating),
                                                listener = { _, _ ->
                                                    navigator?.navigate(ProfileFragmentEmailNotVerified())
                                                })
                                        }
                                    } else if (ga.value != null) {
                                        navigator?.navigateToRatingDialogFragment(
                                            ga.value!!,
                                            object : IRefreshDelegate {
                                                // Called back from the rating dialog so that the new
                                                // rating and its comment show without rebuilding the
                                                // whole model.
                                                override fun refresh() {
                                                    rw.reload()
                                                    rcw.reaload()
                                                }
                                            }
                                        )
                                    }
                                }
                            }
                            model.add(addRatingCTA)

                            // Comments
                            val commentsWidget =
                                W.detailHeaderWidget(
                                    appContext.getString(R.string.comments)
                                ).apply { paddingBottomPx = 0.dp }
                            model.add(commentsWidget)
                            // Widget to display real comments
                            model.add(rcw)
                        }
                    }
                }
            }

            val qrs = item.extractAttrs(AttributeType.QR_CODE)
            val smses = item.extractAttrs(AttributeType.SMS_PAYMENT)

            // One payments header covers both QR and SMS payments.
            if (smses.isNotEmpty() || qrs.isNotEmpty()) {
                model.add(W.detailHeaderWidget("Platby").apply { paddingBottomPx = 0.dp })
            }

            qrs.takeIf { it.isNotEmpty() }?.let {
                for (qr in it) {
                    model.add(W.basicButtonWidget().apply {
                        iconUrl = "assets://penize"
                        tintColor = sectionColor
                        title = qr.text ?: "QR platba"
                        setTextColor(
                            getThemeColor(
                                appContext,
                                R.attr.gray_darker
                            )
                        )
                        accessibilityClickText = getString(R.string.access_qr_pay)
                        setOnClickListener {
                            // The QR payment JSON is parsed only on click, so even a value that
                            // does not parse still shows a button.
                            val paymentInfo = TypeConvertors().paymentFromJson(qr.value)
                            navigator?.navigate(
                                QrCodeFragment.newInstance(
                                    paymentInfo,
                                    null
                                )
                            )
                        }
                    })
                }
            }

            smses.takeIf { it.isNotEmpty() }?.let {
                for (sms in smses) {

                    // SMS payment JSON is parsed while building, and a value that does not parse
                    // adds no button.
                    val smsInfo = TypeConvertors().smsFromJson(sms.value)
                    if (smsInfo != null) {
                        model.add(
                            W.basicButtonWidget().apply {
                                iconUrl = "assets://penize"
                                tintColor = sectionColor
                                title = sms.text ?: "DMS platba"
                                setTextColor(
                                    getThemeColor(
                                        appContext,
                                        R.attr.gray_darker
                                    )
                                )
                                accessibilityClickText = getString(R.string.access_qr_pay)
                                // Missing text or phone values are passed on empty.
                                setOnClickListener {
                                    startActivity(
                                        IntentUtils.sendSms(
                                            smsInfo.text ?: "",
                                            smsInfo.phone ?: ""
                                        )
                                    )
                                }
                            }
                        )
                    }
                }
            }

            // Street container types
            val containers = item.extractAttrs(AttributeType.MAP_CONTAINER)
            if (containers != null) {
                // Each MAP_CONTAINER attribute adds its own separator, header and container
                // widget. Its value is parsed by MapUtils into container types.
                for (container in containers) {
                    val containerTypes = MapUtils.getContainersTypeFromStringValue(container.value ?: "");

                    model.add(W.separatorWidget())
                    model.add(
                        W.detailHeaderWidget(R.string.container_types).apply { paddingBottomPx = 0 }
                    )
                    model.add(
                        ContainnerWidget().apply {
                            setContainerTypes(containerTypes)
                        }
                    )
                }
            }

            // The notification button is offered only for block cleaning items whose first date
            // starts after the moment logic runs.
            if (item.type == ItemType.BLOKOVE_CISTENI.value) {
                item.dates.firstOrNull()?.startDate?.let {
                    if (it.after(java.util.Date())) {
                        addBlockCleaningNotificationButton(model, item)
                    }
                }
            }
        }
        // The adapter gets the finished model in one update, and only then is the loading hidden.
        w.adapter?.updateData(model)
        w.hideLoading()

        // The item is recorded as opened in CityguidePrefs only when IconStateType.openable2
        // accepts its icon URL.
        if (IconStateType.openable2(item.iconUrl)) {
            CityguidePrefs.itemOpened(item.guid)
        }
    }

    /**
     * photos is the list filled during the hero image loop. selectedPhotoId picks the photo the
     * pager opens on.
     */
    fun getOpenGalleryClickListener(
        photos: ArrayList<PhotoPagerFragment.Photo>,
        selectedPhotoId: Long
    ): View.OnClickListener {
        return View.OnClickListener {
            // The toolbar is hidden before the pager replaces R.id.container. The transaction is
            // put on the back stack, so back returns to this detail.
            val mact = activity as? MainActivity
            mact?.hideToolbar()
            // commitAllowingStateLoss lets the transaction go ahead even after the activity has
            // saved its state.
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.addToBackStack("PhotoPagerFragment")
                ?.replace(
                    R.id.container,
                    PhotoPagerFragment.newInstance(
                        photos, selectedPhotoId,
                        true
                    ),
                    "PhotoPagerFragment"
                )
                ?.commitAllowingStateLoss()
        }
    }

    /**
     * Shows just this item on the section map with the detail's colour.
     */
    open fun showMap(title: String, item: ItemFull) {
        navigator?.navigateToSectionMapFragment(arrayListOf(item), sectionTitle = title, sectionColor = sectionColor)
    }

    /**
     * Route variant: it passes the GPX path and the POI items, or an empty list when there are
     * none.
     */
    private fun showMap(title: String, path: String, pois: ArrayList<ItemFull>?) {
        navigator?.navigateToSectionMapFragment(pois ?: ArrayList(), sectionTitle = title, sectionColor = sectionColor, path = path)
    }

    /**
     * Rounded CTA shared by the action, booking and route buttons: 46dp high, 23dp radius, filled
     * with the section colour and outlined in gray.
     */
    private fun getRoundedCTA(textCTA: String, onCLick: View.OnClickListener, accessibilityTxt: String = ""): RoundedButtonWidget
    {
        return RoundedButtonWidget().apply {
            accessibilityClickText = accessibilityTxt
            setOnClickListener(onCLick)
            text = textCTA
            heightPx = 46.dp
            roundRadiusPx = 23f.dp
            widthPx = -1
            strokeWidthPx = 1.dp
            fillColor = sectionColor
            textColor = appContext.getETColor(R.color.white)
            strokeColor = appContext.getETColor(R.color.gray)
            setTypeface(0)
        }
    }

    /**
     * Three paths lead to showItemData. A serialized item with guid -1 is shown directly. Any
     * other serialized item is also looked up by guid. With only a guid, the item comes from
     * itemEager.
     */
    override fun showData() {
        val item = arguments?.getSerializable(ITEM_FULL) as? ItemFull
        // The view model is not involved for guid -1, so POIs are never loaded for such an item.
        if (item != null && item.guid == -1L) {
            showItemData(item)
        } else {
            if (item != null) {
                // Posted before observing, so the observers below react to values for this guid.
                viewModel.itemGuid.postValue(item.guid)

                val poisAttr = item.extractAttrs(AttributeType.POIS).firstOrNull()
                // POI URLs come from the first POIS attribute, split on commas and trimmed, so "a,
                // b" becomes [a, b].
                val poiUrls = poisAttr?.value?.split(',')?.map { it.trim() }
                if (poiUrls?.isNotEmpty() == true) {
                    viewModel.itemPoisUrls.postValue(poiUrls)
                    // showItemData runs again on every itemPois emission, rebuilding the model
                    // with the newest POI list.
                    viewModel.itemPois.observe(this, Observer {
                        showItemData(item, it)
                    })
                } else {
                    showItemData(item)
                }
            } else {
                // Bundle.getLong never returns null here, so this branch runs whenever arguments
                // exist. The else branch is reached only without arguments.
                val i = arguments?.getLong(ITEM_GUID)
                if (i != null) {
                    viewModel.itemGuid.postValue(i)
                    // Every itemEager value rebuilds the detail. The POI lookup is repeated for
                    // the loaded item, the same as for a serialized one.
                    viewModel.itemEager.observe(this, Observer { item ->
                        if (item == null) {
                            // A null item means the content is unavailable: a toast, then back
                            // navigation.
                            toast(appContext, appContext.getString(R.string.unavailable_content))
                            activity?.onBackPressed()
                            return@Observer
                        }

                        val poisAttr = item.extractAttrs(AttributeType.POIS).firstOrNull()
                        val poiUrls = poisAttr?.value?.split(',')?.map { it.trim() }
                        if (poiUrls?.isNotEmpty() == true) {
                            viewModel.itemPoisUrls.postValue(poiUrls)
                            viewModel.itemPois.observe(this, Observer {
                                showItemData(item, it)
                            })
                        } else {
                            showItemData(item)
                        }
                    })
                } else {
                    toast(appContext, appContext.getString(R.string.unavailable_content))
                    activity?.onBackPressed()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WorkManager observer was bound to the old view's lifecycle. Clearing the flag lets
        // the next view register a new one.
        blockCleaningWorkInfosObserved = false
    }


}
