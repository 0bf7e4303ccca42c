/*
 * Shows the contents of one section as a scrollable list of widgets, with optional text search and
 * an optional spinner that narrows the list to one top-level entry. The section guid comes from
 * the launching intent. onLoadData loads the section, onLoadAsyncData gathers its subsections and
 * items into an AsyncResult, and onAsyncDataLoaded enables search and filtering and builds the
 * first view. Every later rebuild, whether from search text, a spinner choice or an item change,
 * clears the adapter model, puts the spinner first if it exists, and appends one widget per shown
 * entry with delimiters between them. originalListables holds the full entry list and
 * filteredListables holds what is currently shown.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.RequiresApi;
import android.view.View;
import android.widget.SearchView;

import com.crashlytics.android.Crashlytics;

import cz.jalmevel.cityguide.constant.AttributeType;
import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.constant.SectionControl;
import cz.jalmevel.cityguide.constant.SectionType;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.Section;
import cz.jalmevel.cityguide.kotlin_utils.FakeDB;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.AsyncResult;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.util.ItemChangeListener;
import cz.jalmevel.cityguide.widget.CaptionWidget;
import cz.jalmevel.cityguide.widget.DelimiterWidget;
import cz.jalmevel.cityguide.widget.ListItemWidget;
import cz.jalmevel.cityguide.widget.SpinnerWidget;
import cz.jalmevel.util.B;
import cz.jalmevel.util.EmptinessChecker;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.dynamics.DynamicWidget;
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel;
import cz.jalmevel.widget.dynamics.MapperContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ListItemActivity extends AsyncListingActivity implements ItemChangeListener, SpinnerWidget.SpinnerOnSelectionChangeListener {

    /**
     * Key under which onLoadAsyncData hands the entry list to onAsyncDataLoaded.
     */
    protected static final String ASYNC_RESULT_LISTABLES = "listables";

    /**
     * Intent extra holding the section guid as a long; it is read with -1 as the default when
     * absent.
     */
    protected static final String PARAM_SECTION_GUID = "PARAM_SECTION_GUID";

    /**
     * Reloaded in onLoadData; while it is null no entries are gathered, and the SectionControl
     * checks receive null.
     */
    protected Section mainSection;
    protected String searchQuery;
    /**
     * Lowercased, accent-stripped copy of the search text, compared against entry text normalized
     * the same way; null or empty means no search filter. onSelectionChanged resets it to empty
     * but leaves searchQuery as it is.
     */
    protected String sanitizedSearchQuery;
    /**
     * Spinner positions index into this list, offset by one for the leading "all" entry.
     */
    protected List<ListItem> originalListables = new ArrayList<>();
    protected List<ListItem> filteredListables = new ArrayList<>();
    /**
     * Created at most once by setFilterable; stays null for sections that are not filterable.
     */
    protected SpinnerWidget filterSpinnerWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy so the registration ends with the activity.
        Application.App.addItemChangeListener(this);

        long sectionGuid = B.getLong(getIntent(), PARAM_SECTION_GUID, -1L);
        // The cast keeps only the low 32 bits of the guid, and this value is used only for the
        // crash-report key.
        Crashlytics.setInt("section_guid", (int) sectionGuid);

        // Loaded here only for the title; onLoadData loads the section again into mainSection.
        Section section = DB.loadSection(sectionGuid);
        if (section != null) {
            actionBar.setTitle(section.getTitle());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Application.App.removeItemChangeListener(this);
    }

    @Override
    protected MapperContext createMapper() {
        // Adds the four widget classes this screen places in the model on top of those the base
        // mapper already knows.
        MapperContext result = super.createMapper();
        result.register(ListItemWidget.class);
        result.register(CaptionWidget.class);
        result.register(DelimiterWidget.class);
        result.register(SpinnerWidget.class);
        return result;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public void onLoadData() {
        long sectionGuid =  B.getLong(getIntent(), PARAM_SECTION_GUID, -1L);
        // Set before the base call, because onLoadAsyncData reads mainSection.
        mainSection = DB.loadSection(sectionGuid);
        super.onLoadData();
    }

    @Override
    public AsyncResult onLoadAsyncData(Object... args) {
        AsyncResult result = new AsyncResult();

        if (mainSection != null) {
            // Called first so the getters are invoked on every nested level before the lists below
            // are read and later filtered.
            eagerDeepLoading(mainSection);
            List<Section> listableSections = mainSection.getSectionSections();
            List<Item> listableItems = mainSection.getSectionItems();

            // Cleared so a repeated load does not duplicate entries; subsections are added before
            // items, and that order is kept unless a title section re-sorts its children.
            originalListables.clear();
            originalListables.addAll(listableSections);
            originalListables.addAll(listableItems);
        }

        // FakeDB.filterListItems decides which gathered entries go on; its result replaces
        // originalListables in onAsyncDataLoaded.
        result.put(ASYNC_RESULT_LISTABLES, FakeDB.filterListItems(originalListables));
        return result;
    }

    /**
     * Depth-first walk: it calls getSectionItems on every section and recurses into each
     * subsection, and a branch ends where no subsections are reported.
     */
    private void eagerDeepLoading(Section section) {
        section.getSectionItems();
        if (EmptinessChecker.isNotEmpty(section.getSectionSections())) {
            for (Section subSection : section.getSectionSections()) {
                eagerDeepLoading(subSection);
            }
        }
    }

    @Override
    public void onAsyncDataLoaded(AsyncResult result) {
        // The assignment swaps in the loaded list; search and the spinner are set up only when
        // that list has entries.
        if (!(originalListables = (List<ListItem>) result.get(ASYNC_RESULT_LISTABLES)).isEmpty()) {
            setSearchable();
            setFilterable();
        }

        // A filterable section starts at spinner position 0, the whole list, which also clears the
        // sanitized query; any other section is filtered by the current query.
        if (SectionControl.isFilterable(mainSection)) {
            onSelectionChanged(0);
        } else {
            filterListItems();
        }
    }

    private void filterListItems() {
        filterListItems(originalListables);
    }

    /**
     * Single rebuild path: filter, fall back to the empty view if nothing matched, refill the
     * model with the spinner first, then notify the adapter once at the end.
     */
    private void filterListItems(List<ListItem> originalItems) {
        filteredListables.clear();
        List<ListItem> filtered = filterListItems(originalItems, sanitizedSearchQuery);
        filteredListables.addAll(filtered);

        if (filteredListables.size() < 1) {
            adjustEmptyView();
        }

        DynamicWidgetListModel model = adapter.getModel();
        model.clear();

        if (filterSpinnerWidget != null) {
            model.add(filterSpinnerWidget);
        }

        appendListItems(filteredListables);
        adapter.notifyDataSetChanged();
    }

    /**
     * Concatenates the per-entry results in input order; input that isNotEmpty rejects yields an
     * empty list.
     */
    private List<ListItem> filterListItems(List<? extends ListItem> listables, String sanitizedSearchQuery) {
        List<ListItem> filtered = new ArrayList<>();
        if (EmptinessChecker.isNotEmpty(listables)) {
            for (ListItem listable : listables) {
                filtered.addAll(filterListItem(listable, sanitizedSearchQuery));
            }
        }
        return filtered;
    }

    /**
     * Returns zero or more entries flattened in display order. Example with query "park": a title
     * section "Sport" holding items "Park run" and "Pool" does not match, so its children are
     * filtered; only "Park run" matches, and the result is [Sport, Park run].
     */
    private List<ListItem> filterListItem(ListItem listable, String sanitizedSearchQuery) {
        List<ListItem> filtered = new ArrayList<>();
        Section section = (listable instanceof Section) ? (Section) listable : null;

        // True when a search is active and this entry fails it, either because its search text is
        // empty or because its normalized form lacks the query.
        if (!StringUtils.isEmpty(sanitizedSearchQuery) && (!StringUtils.isNotEmpty(listable.getSearchText()) || !AppUtils.stripAccents(listable.getSearchText().toLowerCase()).contains(sanitizedSearchQuery))) {
            // A failing item is dropped. A failing section is kept only as a header for
            // descendants that match, followed by those matching subsections and then the matching
            // items.
            if (section != null) {
                List<ListItem> filteredSections = filterListItems(section.getSectionSections(), sanitizedSearchQuery);
                List<ListItem> filteredItems = filterListItems(section.getSectionItems(), sanitizedSearchQuery);
                if (filteredSections.size() > 0 || filteredItems.size() > 0) {
                    filtered.add(section);
                    filtered.addAll(filteredSections);
                    filtered.addAll(filteredItems);
                }
            }
        } else {
            if (section != null) {
                // With no search, or a matching title, a title section is emitted with all its
                // descendants. These are gathered with a null query and sorted by sortIndex, and
                // because the list is flat, entries from nested title sections are sorted together
                // with the direct children.
                if (SectionType.isTitle(section)) {
                    filtered.add(listable);
                    List<ListItem> filteredSections = filterListItems(section.getSectionSections(),null);
                    List<ListItem> filteredItems = filterListItems(section.getSectionItems(),null);
                    List<ListItem> both = new ArrayList<>();
                    both.addAll(filteredSections);
                    both.addAll(filteredItems);
                    Collections.sort(both, new Comparator<ListItem>() {
                        @Override
                        public int compare(ListItem listItem, ListItem listItem2) {
                            Integer value = listItem.getSortIndex();
                            Integer value2 = listItem2.getSortIndex();
                            // A null sort index counts as Integer.MAX_VALUE and sorts last.
                            return Integer.compare(value == null ? Integer.MAX_VALUE : value, value2 == null ? Integer.MAX_VALUE : value2);
                        }
                    });
                    filtered.addAll(both);
                } else if (SectionType.isMapContainer(section) || SectionType.isNextLevelSection(section)  || SectionType.isBusDepart(section)) {
                    filtered.add(listable);
                }
            } else {
                // Items with no search active, or whose search text matches, are always kept.
                filtered.add(listable);
            }
        }

        return filtered;
    }

    /**
     * A delimiter goes before each entry except the first one and any entry that directly follows
     * a title section. For example, [Title, A, B] becomes caption, A, delimiter, B.
     */
    public void appendListItems(List<? extends ListItem> setions) {
        if (EmptinessChecker.isNotEmpty(setions)) {
            boolean first = true;
            boolean group = false;
            for (ListItem listable : setions) {
                boolean title = (listable instanceof Section);
                appendListItem((!first) && (!group), listable);
                group = title && SectionType.isTitle((Section) listable);
                first = false;
            }
        }
    }

    /**
     * Only items and title, map-container, next-level and bus-depart sections add widgets here;
     * title captions never get a delimiter in front.
     */
    public void appendListItem(boolean showDelimiter, ListItem listable) {
        DynamicWidgetListModel model = adapter.getModel();
        if (listable instanceof Section) {
            Section section = (Section) listable;
            if (SectionType.isTitle(section)) {
                model.add(createListableWidget(listable));
            } else if (SectionType.isMapContainer(section) || SectionType.isNextLevelSection(section) || SectionType.isBusDepart(section)) {
                if (showDelimiter) {
                    model.add(new DelimiterWidget());
                }

                model.add(createListableWidget(listable));
            }
        } else if (listable instanceof Item) {
            if (showDelimiter) {
                model.add(new DelimiterWidget());
            }

            model.add(createListableWidget(listable));
        }
    }

    /**
     * Checks are made in a fixed order and the first match wins. A section is tested for map
     * container before title, and each item factory receives the inverse of isEnhancedList().
     */
    public DynamicWidget<?> createListableWidget(ListItem listable) {
        if (listable instanceof Section) {
            Section section = (Section) listable;
            if (SectionType.isMapContainer(section)) {
                return ListItemWidget.forMapItemsGroup(section, !isEnhancedList());
            } else if (SectionType.isTitle(section)) {
                return new CaptionWidget(section.getTitle(), section.getSubtitle());
            } else if (SectionType.isNextLevelSection(section) || SectionType.isBusDepart(section)) {
                return ListItemWidget.forSubSection(section, !isEnhancedList());
            } else {
                // Reached for sections that are not map containers, titles, next-level or
                // bus-depart sections.
                return new DelimiterWidget();
            }
        } else {
            Item item = (Item) listable;
            if (DashboardItem.MESSAGES == getDashboardType(item)) {
                return ListItemWidget.forMessage(item, !isEnhancedList());
            } else if (DashboardItem.EVENTS == getDashboardType(item)) {
                return ListItemWidget.forEvent(item, !isEnhancedList());
            } else if (DashboardItem.GUIDE == getDashboardType(item)) {
                return ListItemWidget.forGalleryGuide(item, !isEnhancedList());
            } else if (DashboardItem.SURVEY == getDashboardType(item)) {
                return ListItemWidget.forSurvey(item, !isEnhancedList());
            } else if (DashboardItem.RESERVATIONS == getDashboardType(item) || DB.loadAttributes(item.getGuid(), AttributeType.BOOKING_QUEUE).isEmpty() == false) {
                return ListItemWidget.forReservation(item, !isEnhancedList());
            } else if (DashboardItem.BUSSTOPS == getDashboardType(item)) {
                return ListItemWidget.forBusDepart(item, !isEnhancedList());
            } else if (DashboardItem.CLEANING == getDashboardType(item)) {
                // The cleaning row is flagged when the item's guid appears in the application's
                // cleaning-notification list.
                boolean notification = Application.App.getNotificationForCleaningList().contains(item.getGuid());
                return ListItemWidget.forCleaning(item, !isEnhancedList(), notification);
            }
            else {
                return ListItemWidget.forSections(item, !isEnhancedList());
            }
        }
    }

    @Override
    public void onItemChange(Item item) {
        // Plain item rows with a matching guid are replaced at the same index so other rows keep
        // their positions. A matching cleaning row instead triggers a full reorder and rebuild
        // through cleaningItemUpdated.
        for (int i = 0; i < adapter.getModel().size(); i++) {
            DynamicWidget<?> widget = adapter.getModel().get(i);
            if (widget instanceof ListItemWidget) {
                ListItemWidget itemwidget = (ListItemWidget) widget;

                if ((itemwidget.type == ListItemWidget.ItemWidgetType.ITEM) && (Long.valueOf(itemwidget.guid).equals(item.getGuid()))) {
                    adapter.getModel().remove(i);
                    adapter.getModel().add(i, createListableWidget(item));
                } else if ((itemwidget.type == ListItemWidget.ItemWidgetType.CLEANING) && (Long.valueOf(itemwidget.guid).equals(item.getGuid()))) {
                    cleaningItemUpdated(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: if the notification list holds guid 7, then item B (guid 7, index 5) sorts before
     * item A (guid 3, index 1), because membership is compared before sortIndex.
     */
    protected void sortCleaning(List<ListItem> objects) {
        final List<Long> plannedGuidsList = Application.App.getNotificationForCleaningList();
        // Items whose guid is in the cleaning-notification list sort first. Inside each group the
        // order follows sortIndex. A null index on either side compares as equal. Entries that are
        // not items keep their relative order ahead of all items.
        Collections.sort(objects, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem lhs, ListItem rhs) {
                if (!(lhs instanceof Item) || !(rhs instanceof Item)) {
                    return Boolean.compare(lhs instanceof Item, rhs instanceof Item);
                }
                boolean lhsIsEnabled = plannedGuidsList.contains(((Item)lhs).getGuid());
                boolean rhsIsEnabled = plannedGuidsList.contains(((Item)rhs).getGuid());
                if (lhsIsEnabled && rhsIsEnabled) {
                    if (lhs.getSortIndex() != null && rhs.getSortIndex() != null) {
                        return lhs.getSortIndex().compareTo(rhs.getSortIndex());
                    } else {
                        return 0;
                    }
                } else if (lhsIsEnabled) {
                    return -1;
                } else if (rhsIsEnabled) {
                    return 1;
                } else {
                    if (lhs.getSortIndex() != null && rhs.getSortIndex() != null) {
                        return lhs.getSortIndex().compareTo(rhs.getSortIndex());
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * Each list swaps the old entry for the new object with the same guid and is then re-sorted,
     * so the position comes from sortCleaning and not from the append. The break right after the
     * removal ends the for-each loop before it can go on over the changed list, where it would
     * throw ConcurrentModificationException.
     */
    private void cleaningItemUpdated(Item item) {
        for (ListItem listitem : originalListables) {
            if ((listitem instanceof Item) && ((Item)listitem).getGuid().equals(item.getGuid())) {
                originalListables.remove(listitem);
                originalListables.add(item);
                sortCleaning(originalListables);
                break;
            }
        }

        for (ListItem listitem : filteredListables) {
            if ((listitem instanceof Item) && ((Item)listitem).getGuid().equals(item.getGuid())) {
                filteredListables.remove(listitem);
                filteredListables.add(item);
                sortCleaning(filteredListables);
                break;
            }
        }

        // Rebuilds from filteredListables as it stands, without re-running the search filter or
        // the empty-view check.
        adapter.getModel().clear();
        if (filterSpinnerWidget != null) {
            adapter.getModel().add(filterSpinnerWidget);
        }

        appendListItems(filteredListables);
        adapter.notifyDataSetChanged();
    }

    public static Intent intent(Context context, long sectionGuid) {
        Intent intent = Intents.intent(context, R.string.activity_listitem);
        // The guid stored here is what onCreate and onLoadData read back.
        intent.putExtra(ListItemActivity.PARAM_SECTION_GUID, sectionGuid);
        return intent;
    }

    public static Intent intent(Context context, DashboardItem dashboardItem) {
        // Uses the dashboard item's guid as the section guid to open.
        return intent(context, dashboardItem.guid);
    }

    protected DashboardItem getDashboardType(Item item) {
        // Evaluated again for each comparison in createListableWidget.
        return DashboardItem.valueOf(item);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    protected void hideDelimiters() {
        super.hideDelimiters();
    }

    @Override
    protected CharSequence getEmptyListText() {
        // Chosen from the raw query, so text still in the search box selects the search message.
        return StringUtils.isNotEmpty(searchQuery) ? getString(R.string.empty_list_search_no_records) : getString(R.string.empty_list_no_records);
    }

    /**
     * Does nothing for sections that are not searchable; otherwise it shows the search container
     * and wires the query listener.
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    protected void setSearchable() {
        if (!SectionControl.isSearchable(mainSection)) {
            return;
        }

        final SearchView searchView = (SearchView) findViewById(R.id.searchView);
        findViewById(R.id.searchContainer).setVisibility(View.VISIBLE);

        // případné chyby při nastavování vyhledávání se ignorují
        try {
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(final String newText) {
                    // Each text change reapplies the search to the full originalListables, so any
                    // narrowing from the spinner is lost.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            searchQuery = newText;
                            // Normalized the same way as entry text in filterListItem, so matching
                            // ignores case and accents.
                            sanitizedSearchQuery = AppUtils.stripAccents(newText.toLowerCase());
                            filterListItems();
                        }
                    });
                    // Returning false leaves the SearchView to its default handling of the change.
                    return false;
                }
            });
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the collapsed view for typing.
                    searchView.setIconified(false);
                }
            });
        } catch (Exception ignored) {

        }
    }

    protected void setFilterable() {
        if (!SectionControl.isFilterable(mainSection)) {
            return;
        }

        // The titles are built once from the list as it is at that moment: "all" first, then one
        // title per entry, so position p > 0 selects originalListables[p - 1].
        if (filterSpinnerWidget == null) {
            List<String> titles = new ArrayList<>();
            titles.add(getString(R.string.filterable_all));
            for (ListItem listItem : originalListables) {
                titles.add(listItem.getTitle());
            }
            filterSpinnerWidget = new SpinnerWidget(titles, this);
        }
    }

    /**
     * Position 0 shows the whole list, and position p shows only entry p - 1 together with
     * whatever filterListItem expands from it; for example, position 2 selects index 1. The
     * sanitized query is cleared, so the spinner choice and the search never combine.
     */
    @Override
    public void onSelectionChanged(int pos) {
        List<ListItem> toFilter = new LinkedList<>();
        if (pos > 0) {
            toFilter.add(originalListables.get(pos - 1));
        } else{
            toFilter = originalListables;
        }
        sanitizedSearchQuery = "";
        filterListItems(toFilter);
    }
}
