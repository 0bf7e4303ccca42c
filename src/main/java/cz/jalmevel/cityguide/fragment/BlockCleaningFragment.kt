/*
 * Lists a section's items whose first date lies in the future and lets the user schedule or cancel
 * reminders for each item through WorkManager. showData builds the rows. It then observes the view
 * model's filtered sections zipped with the WorkInfo list for BLOCK_CLEANING_TAG, and rebuilds the
 * rows on every emission, so a scheduled or cancelled reminder changes its row at once. A tap
 * leads to prepareWorker, which asks for confirmation and then either cancels reminders or
 * enqueues up to three one-time CleaningWorker requests. Rows and scheduled work are linked only
 * by the "GUID=<guid>" tag and the "<prefix>=<guid>" unique work names, so both sides must build
 * these strings the same way.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle

import androidx.fragment.app.viewModels
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.PreparatorListItem
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.widget.BusinessCardWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetHeader
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.cityguide.widget.SearchWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.cityguide.worker.CleaningWorker
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

import java.util.Calendar
import java.util.concurrent.TimeUnit

class BlockCleaningFragment : SectionWidgetFragment() {

    /**
     * Stays null unless the section has a SEARCH control; once created it is kept and survives
     * every rebuild as the first row.
     */
    private var searchWidget: SearchWidget? = null

    /**
     * Fragment-scoped view model that receives the section guid, search text and sort type, and
     * supplies the filtered sections observed in showData.
     */
    private val sectionViewModel: SectionViewModel by viewModels()




    /**
     * Setup runs once per model: a non-empty model means the rows and the observer already exist,
     * so a later call returns without registering a second observer.
     */
    override fun showData() {
        if(model.size()>0){
                return
        }
        w.showLoading()

        // postValue is asynchronous, so the view model gets the guid on a later main-thread pass,
        // not before the following lines run.
        this.sectionViewModel.sectionGuid.postValue(section.guid)
        // Must run before the rows are built, because it is what creates searchWidget, which is
        // added just below.
        handleControls(section.controls)

        model.clear()
        // The separator's margins are zeroed so it spans the full width; the observer's removeAll
        // later drops it and keeps only the SearchWidget.
        searchWidget?.let {
            model.add(it)
            val sp = W.separatorWidget()
            sp.marginLeftPx = 0
            sp.marginRightPx = 0
            model.add(sp)
        }
        // Control types that ControlType.fromInt cannot map are dropped by mapNotNull.
        val controlTypeSet: Set<ControlType> = section.controls.mapNotNull { ControlType.fromInt(it.type) }.toSet()


        // Covers every request that planWorker enqueues, because each carries this tag, so the
        // list refreshes whenever a reminder is enqueued, finishes or is cancelled.
        val workInfo = WorkManager.getInstance(appContext).getWorkInfosByTagLiveData(BLOCK_CLEANING_TAG)

        val filteredSec = sectionViewModel.filteredSecEag(controlTypeSet, sectionViewModel.sections)

        // Nothing is observed when filteredSecEag returns null; the observer is bound to this
        // fragment's lifecycle.
        filteredSec?.zip(workInfo)?.observe(this) { tupple ->
            val p1 = tupple.first
            val p2 = tupple.second
            // A null section list ends this pass before anything is rebuilt, and the loading state
            // stays shown.
            p1 ?: return@observe

            w.showLoading()

            val planned = ArrayList<PreparatorListItem>()
            val optional = ArrayList<PreparatorListItem>()
            val listedItems = ArrayList<PreparatorListItem>()

            // Only the section whose guid matches this fragment's section is read; items without a
            // first date or start date are skipped.
            p1.firstOrNull { it.guid == section.guid }?.let { section ->
                section.items?.forEach { firstModel ->

                    val startDate = firstModel.dates.firstOrNull()?.startDate ?: return@forEach

                    // only upcoming dates are listed
                    if (startDate.after(java.util.Date())) {
                        // Items with unfinished reminder work go to planned and so are listed
                        // first; each group keeps the section's item order.
                        if (isNotificationPlanned(p2, firstModel)) {
                            planned.add(ListItem(firstModel, section))
                        } else {
                            optional.add(ListItem(firstModel, section))
                        }
                    }
                }
            }

            listedItems.addAll(planned)
            listedItems.addAll(optional)

            // Clears every row from the previous emission, including the separator, and keeps the
            // search widget instance.
            model.removeAll { it !is SearchWidget }

            val sr = SpaceWidget()
            sr.heightPx = getDp(8)
            model.add(sr)

            listedItems.forEach { listItem ->

                val firstModel = listItem.item ?: return@forEach
                val startDate = firstModel.dates.firstOrNull()?.startDate ?: return@forEach


                val isNP = isNotificationPlanned(p2, firstModel)

                // The string id joins guid and planned flag, e.g. guid 42 planned gives "42true",
                // so the id differs between the two states when rows are diffed.
                val holder = ListItemWidgetV2(
                    -1L,
                    "" + firstModel.guid + "" + isNP
                )

                // A planned item shows a fixed asset icon instead of its own.
                val iconUrl = if (isNP) "assets://zvonek" else firstModel.iconUrl
                // A non-blank parent section color is a hex string without '#', e.g. "FF0000"
                // parses to red; a blank or missing color falls back to the theme's
                // listItemIconTintColor.
                val iconTint = listItem.parentSection?.color?.let {
                    if (it.isNotBlank()) {
                        Color.parseColor(
                            "#${listItem.parentSection?.color}"
                        )
                    } else {
                        appContext.getThemeColor(R.attr.listItemIconTintColor)
                    }
                } ?: appContext.getThemeColor(R.attr.listItemIconTintColor)


                // The effect is looked up by guid only when openable2 accepts the item's own
                // iconUrl, even when the asset icon replaces it.
                val iconEffect = if (IconStateType.openable2(firstModel.iconUrl)) IconStateType.getStateForItem(firstModel.guid) else IconStateType.DEFAULT

                holder.setIcon(Icon(iconUrl, iconTint, null, iconEffect))

                // The planned flag is captured when the row is built; a change in work state
                // triggers a rebuild that gives the row a new listener.
                holder.setOnClickListener {
                    prepareWoker(isNP, firstModel)
                }
                holder.setTitleText((firstModel.title ?: ""))

                val date = startDate.toString(FormatterUtils.FMT_EEEE_D_M_YYYY)

                holder.setSubtitleText(date)
                holder.paddingLeftPx = 0
                holder.paddingRightPx = 0
                holder.paddingTopPx = 0
                holder.paddingBottomPx = 0

                holder.hideArrowIconIcon = true

                model.add(holder)

            }

            // True when no header, list or card row was added, that is, when only the search
            // field, separator or spacer remain.
            val isNotEmpty = model.count { it is ListItemWidgetHeader || it is ListItemWidgetV2 || it is BusinessCardWidget  } < 1

            if (isNotEmpty) {
                // Uses the text of the first EMPTY_TEXT control, or else the default
                // no_items_found string.
                val c = section.controls.firstOrNull { it.type == ControlType.EMPTY_TEXT.value }?.value ?: appContext.getString(R.string.no_items_found)
                model.add(W.baseTextWidget(c))
            }

            // Rows are matched by their id strings, and the view then scrolls back to the top
            // after each rebuild.
            w.adapter?.updateDataUsingDiffByIdStr(model)
            w.recyclerView?.scrollToPosition(0)
            w.hideLoading()

        }

    }

    /**
     * Passes the fragment's current context, which is null once detached; prepareWorker then shows
     * nothing.
     */
    private fun prepareWoker(isPlanned: Boolean, item: ItemFull) {
        val context = context

        prepareWorker(context, isPlanned, item)
    }

    /**
     * Only the first SEARCH and the first SORT control are used.
     */
    private fun handleControls(controls: List<ControlFull>) {
        controls.firstOrNull { it.type == ControlType.SEARCH.value }?.let {
            showSearch()
        }
        controls.firstOrNull { it.type == ControlType.SORT.value }?.let {
            handleSort(it)
        }
    }


    /**
     * The null check keeps a single widget; its callback sets searchText synchronously on every
     * text change, and the empty initial text is posted once.
     */
    private fun showSearch() {
        if (searchWidget == null) {
            searchWidget = W.searchWidget({ text ->
                sectionViewModel.searchText.value = text
            }, this.sectionColor)
            sectionViewModel.searchText.postValue("")
        }
    }

    /**
     * Only the first option's type is posted; a sort control without options leaves sortType
     * unchanged.
     */
    private fun handleSort(sortControl: ControlFull) {
        val st = sortControl.options.firstOrNull()?.type
        if (st != null) {
            sectionViewModel.sortType.postValue(st)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each prefix names one unique work per reminder and item, e.g. "TODAY=42"; BLOCK_CLEANING_TAG
     * is the tag shared by all reminder requests.
     */
    companion object {
        const val BLOCK_CLEANING_TAG = "BLOCK_CLEANING"
        const val YESTERDAY = "YESTERDAY"
        const val TODAY = "TODAY"
        const val WEEK_BEFORE = "WEEK_BEFORE"


        /**
         * Moves the calendar to l when it is given, then to i:00:00 of that day in the calendar's
         * time zone; milliseconds are left as they were, and the default i gives 8:00.
         */
        private fun setTimeAtHour(calendar: Calendar, l: Long? = null, i: Int = 8) {
            if(l!=null){
                calendar.timeInMillis = l
            }

            calendar.set(Calendar.HOUR_OF_DAY, i)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
        }

        /**
         * True when a WorkInfo carries the item's "GUID=<guid>" tag and is still enqueued, blocked
         * or running; a null list, or work that succeeded, failed or was cancelled, gives false.
         */
        fun isNotificationPlanned(plannedNotif: List<WorkInfo>?, item: ItemFull): Boolean {
            plannedNotif ?: return false
            return plannedNotif
                .filter { it.tags.contains("GUID=${item.guid}") }
                .firstOrNull { !it.state.isFinished } != null
        }

        /**
         * Does nothing when context is null. For a planned item, OK cancels all three unique
         * works. Otherwise OK plans reminders from the item's first date, and an item without a
         * first start date plans none.
         */
        fun prepareWorker(context: Context?, isPlanned: Boolean, item: ItemFull) {
            if (isPlanned) {
                context?.let { c ->
                    val title = appContext.getString(R.string.notification_settings)
                    val message = appContext.getString(
                        R.string.notification_settings_block_cleaning_delete_STRING_ARG,
                        item.title
                    )

                    c.showOkCancelDialog(
                        title,
                        message,
                        { _, _ ->
                            WorkManager.getInstance(appContext).cancelUniqueWork("$WEEK_BEFORE=${item.guid}")
                            WorkManager.getInstance(appContext).cancelUniqueWork("$YESTERDAY=${item.guid}")
                            WorkManager.getInstance(appContext).cancelUniqueWork("$TODAY=${item.guid}")
                        },
                    )
                }
            } else {

                context?.let { c ->
                    val title = appContext.getString(R.string.notification_settings)

                    val message = appContext.getString(
                        R.string.notification_settings_block_cleaning_add_STRING_ARG,
                        item.title
                    )

                    c.showOkCancelDialog(
                        title,
                        message,
                        { _, _ ->
                            item.dates.firstOrNull()?.let { date ->
                                date.startDate?.let { startDate ->


                                    val startDateTime = startDate.time

                                    // Reference point for plan: today at 7:00:00, not the current
                                    // time.
                                    val timeAt7Am = Calendar.getInstance()

                                    setTimeAtHour(timeAt7Am,i = 7)

                                    val oneWeekBefore = Calendar.getInstance()

                                    // 1000*60*60*24*7 is 604,800,000 ms (seven days), computed in
                                    // Int; the result is then moved to 8:00 of that day.
                                    setTimeAtHour(oneWeekBefore,startDateTime - (1000 * 60 * 60 * 24 * 7))
                                    val yesterday = Calendar.getInstance()
                                    setTimeAtHour(yesterday,startDateTime - (1000 * 60 * 60 * 24 ))
                                    val today = Calendar.getInstance()
                                    setTimeAtHour(today,startDateTime)


                                    // a reminder is planned only if its day lies after 7:00 of the current day
                                    fun plan(now: Calendar, item: ItemFull, day: Calendar, text: String, prefixForWorker: String) {
                                        // Example: the start is three days ahead. The week-before
                                        // reminder falls four days ago at 8:00, before today's
                                        // 7:00, so it is skipped; the day-before and same-day
                                        // reminders are enqueued.
                                        if (now.timeInMillis < day.timeInMillis) {
                                            val description =
                                                appContext.getString(R.string.STRING_ARG_block_cleaning_gonna_be_in_STRING_ARG, text, item.title)
                                            planWorker(day, description, item.guid, prefixForWorker)
                                        }
                                    }
                                    // Each reminder passes its own text (today, tomorrow or
                                    // in_week string) into the description.
                                    val today1 = appContext.getString(R.string.today)
                                    plan(timeAt7Am, item, today, today1, TODAY)
                                    val yesterday1 = appContext.getString(R.string.tomorrow)
                                    plan(timeAt7Am, item, yesterday, yesterday1, YESTERDAY)
                                    val oneWeekBefore1 = appContext.getString(R.string.in_week)
                                    plan(timeAt7Am, item, oneWeekBefore, oneWeekBefore1, WEEK_BEFORE)
                                }
                            }

                        },
                    )
                }
            }
        }


        /**
         * Builds one request that carries the description under the key "TEXT".
         */
        private fun planWorker(day: Calendar, text: String, itemGuid: Long, prefixForWorker: String) {
            val now = Calendar.getInstance()
            val data = Data.Builder().apply {
                mapOf("TEXT" to text).forEach {
                    put(it.key, it.value)
                }
            }.build()
            // Milliseconds from now to the reminder time; e.g. at 20:00, a reminder for tomorrow
            // at 8:00 gives 12 h = 43,200,000 ms.
            val delay = day.timeInMillis - now.timeInMillis

            // Both tags are needed: BLOCK_CLEANING_TAG feeds the observer in showData, and
            // "GUID=<guid>" lets isNotificationPlanned match the item.
            val uploadWorkRequest = OneTimeWorkRequest.Builder(CleaningWorker::class.java)
                .setInputData(data)
                .addTag(BLOCK_CLEANING_TAG)
                .addTag("GUID=$itemGuid")
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build()

            // With REPLACE, planning the same item again replaces the pending request of that
            // prefix instead of adding a second one.
            WorkManager.getInstance(appContext).enqueueUniqueWork(
                "$prefixForWorker=$itemGuid",
                ExistingWorkPolicy.REPLACE,
                uploadWorkRequest
            )


        }

        /**
         * Stores the section as a serializable argument under "BUNDLE_KEY_SECTION".
         */
        fun newInstance(swc: SectionBrief): BlockCleaningFragment {
            val f = BlockCleaningFragment()
            f.arguments = Bundle().apply {
                putSerializable("BUNDLE_KEY_SECTION", swc)
            }
            return f
        }
    }

    /**
     * Row list shared by showData and its observer; once it holds rows, later showData calls
     * return early.
     */
    private val model = MyDynamicWidgetListModel()
}
