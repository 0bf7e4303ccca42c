/*
 * Shows upcoming events grouped by date, lets the user swipe an event away with a Snackbar undo,
 * and can open a form for adding an event. onLoadAsyncData builds six titled sections and fills
 * them from DB.loadEvents() filtered through FakeDB. The inherited list code then renders the
 * sections, with appendListItem swapping empty sections for a header plus a no-event line.
 * onDismiss and its Snackbar action keep the adapter model and FakeDB's deleted state in step, and
 * onShouldSwipe limits swiping to event rows so that onDismiss's cast holds.
 */
package cz.jalmevel.cityguide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;
import android.widget.AdapterView;

import cz.jalmevel.cityguide.constant.DashboardItem;
import cz.jalmevel.cityguide.constant.SectionType;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.Section;
import cz.jalmevel.cityguide.kotlin_utils.FakeDB;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.AsyncResult;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.widget.DelimiterWidget;
import cz.jalmevel.cityguide.widget.ListItemWidget;
import cz.jalmevel.cityguide.widget.TextWidget;
import cz.jalmevel.util.Bool;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.Intents;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.dynamics.DynamicWidgetListModel;
import cz.jalmevel.widget.dynamics.MapperContext;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class EventsActivity extends ListItemActivity implements EnhancedListView.OnDismissCallback, EnhancedListView.OnShouldSwipeCallback, AdapterView.OnItemClickListener {

    private final static long NO_EVENT_AVAILABLE_GUID = -10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list layout from getListLayoutId must contain an EnhancedListView, since
        // getEnhancedListView casts listView to that type.
        EnhancedListView enhancedListView = getEnhancedListView();
        enhancedListView.setDismissCallback(this);
        // The library's own undo popup is turned off and the Undoable returned from onDismiss does
        // nothing, so undo is offered only through the Snackbar in onDismiss.
        enhancedListView.disableUndoPopup();
        enhancedListView.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);
        enhancedListView.enableSwipeToDismiss();
        enhancedListView.setSwipeDirection(EnhancedListView.SwipeDirection.END);
        enhancedListView.setSwipingLayout(0);
        enhancedListView.setShouldSwipeCallback(this);
        enhancedListView.setOnItemClickListener(this);

        // The add action is shown only when the add-event URL resource is non-empty, and a tap on
        // it is handled in onActionClicked.
        if (StringUtils.isNotEmpty(getString(R.string.api_url_add_event))) {
            actionBar.setAction1Text("Nová");
            actionBar.enableAction1Text(true);
        }
    }

    @Override
    protected MapperContext createMapper() {
        MapperContext context = super.createMapper();
        // TextWidget is registered here because appendListItem puts TextWidget rows into the model
        // for empty sections.
        context.register(TextWidget.class);
        return context;
    }

    @Override
    public void onDestroy() {
        EnhancedListView enhancedListView = getEnhancedListView();
        // The undo state and swipe callback are released before super.onDestroy, and the null
        // check covers a list view that was never set.
        if (enhancedListView != null) {
            enhancedListView.discardUndo();
            enhancedListView.unregisterSwipeStateCallback();
        }
        super.onDestroy();
    }

    @Override
    protected int getListLayoutId() {
        return R.layout.activity_general_enhanced_list;
    }

    @Override
    public AsyncResult onLoadAsyncData(Object... params) {
        AsyncResult result = new AsyncResult();

        // Each cutoff is the end of the current day shifted by whole days: tomorrow is +1,
        // afterTomorrow +2, oneWeek +6 and twoWeeks +13.
        Date today = CalendarUtils.dayEnd();
        Date tomorrow = CalendarUtils.shiftDays(today, 1);
        Date afterTomorrow = CalendarUtils.shiftDays(today, 2);
        Date oneWeek = CalendarUtils.shiftDays(today, 6);
        Date twoWeeks = CalendarUtils.shiftDays(today, 13);
        // The week label runs from the start of day +3 (afterTomorrow + 1) to the start of day +6,
        // and the two-week label from day +7 to day +13, so the two labels do not overlap the
        // single-day sections.
        String inOneWeek = CalendarUtils.formatDayInterval(CalendarUtils.dayStart(CalendarUtils.shiftDays(afterTomorrow, 1)), CalendarUtils.dayStart(oneWeek), "d.MMMM");
        String inTwoWeeks = CalendarUtils.formatDayInterval(CalendarUtils.dayStart(CalendarUtils.shiftDays(oneWeek, 1)), CalendarUtils.dayStart(twoWeeks), "d.MMMM");


        // The index of each section is relied on below: 0 today, 1 tomorrow, 2 after tomorrow, 3
        // this week, 4 next week, 5 later. The later section has no subtitle.
        List<Section> eventByDate = new ArrayList<>();
        eventByDate.add(createSection(R.string.today, CalendarUtils.format(today, "EEEE d. MMMM"), new ArrayList<Item>()));
        eventByDate.add(createSection(R.string.tomorrow, CalendarUtils.format(tomorrow, "EEEE d. MMMM"), new ArrayList<Item>()));
        eventByDate.add(createSection(R.string.afterTomorrow, CalendarUtils.format(afterTomorrow, "EEEE d. MMMM"), new ArrayList<Item>()));
        eventByDate.add(createSection(R.string.inOneWeek, inOneWeek, new ArrayList<Item>()));
        eventByDate.add(createSection(R.string.inTwoWeeks, inTwoWeeks, new ArrayList<Item>()));
        eventByDate.add(createSection(R.string.later, null, new ArrayList<Item>()));


        List<Item> events = FakeDB.filterItems(DB.loadEvents());
        for (Item event : events) {
            // An event is kept only when Bool.isFalse reports its hidden flag as false. Events
            // with no start date are skipped as well, so they appear in no section.
            if (!Bool.isFalse(event.getHidden())) {
                continue;
            }

            Date eventDate = event.getStartDate();
            if (eventDate == null) {
                continue;
            }

            // The cutoffs are tested in increasing order and the first match wins. An event whose
            // date matches none of them falls through to the later section.
            if (CalendarUtils.is1BeforeSame2(eventDate, today)) {
                eventByDate.get(0).getSectionItems().add(event);
                continue;
            }
            if (CalendarUtils.is1BeforeSame2(eventDate, tomorrow)) {
                eventByDate.get(1).getSectionItems().add(event);
                continue;
            }
            if (CalendarUtils.is1BeforeSame2(eventDate, afterTomorrow)) {
                eventByDate.get(2).getSectionItems().add(event);
                continue;
            }
            if (CalendarUtils.is1BeforeSame2(eventDate, oneWeek)) {
                eventByDate.get(3).getSectionItems().add(event);
                continue;
            }
            if (CalendarUtils.is1BeforeSame2(eventDate, twoWeeks)) {
                eventByDate.get(4).getSectionItems().add(event);
                continue;
            }

            eventByDate.get(5).getSectionItems().add(event);
        }
        // Only the today section is sorted: latest start first, and items with a null start date
        // go last. The other sections keep the order in which events were loaded.
        Collections.sort(eventByDate.get(0).getSectionItems(), new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                if (lhs.getStartDate() == null) {
                    return 1;
                }
                if (rhs.getStartDate() == null) {
                    return -1;
                }
                return rhs.getStartDate().compareTo(lhs.getStartDate());
            }
        });

        // The sections are returned under the "listables" key for the inherited list loading code
        // to render.
        result.put("listables", eventByDate);
        return result;
    }

    /**
     * Every section built here gets guid -1, the TITLE type, the given item list and an empty list
     * of subsections. appendListItem needs the subsection list to be non-null for its isEmpty
     * check.
     */
    private Section createSection(int title, String subtitle, List<Item> items) {
        Section secTomorrow = new Section();
        secTomorrow.setGuid(-1l);
        secTomorrow.setTitle(getString(title));
        secTomorrow.setSubtitle(subtitle);
        secTomorrow.setType(SectionType.TITLE.type);
        secTomorrow.setSectionItems(items);
        secTomorrow.setSectionSections(new ArrayList<Section>());
        return secTomorrow;
    }

    @Override
    public void appendListItem(boolean withDelimiter, ListItem listable) {
        if (listable instanceof Section) {
            Section sec = (Section) listable;
            // A title section with no items and no subsections is drawn as its header followed by
            // a no-event text row, and super is not called for it. Any other listable goes through
            // the inherited rendering.
            if (SectionType.isTitle(sec) && sec.getSectionItems().isEmpty() && sec.getSectionSections().isEmpty()) {
                DynamicWidgetListModel model = adapter.getModel();
                model.add(createListableWidget(sec));
                model.add(new TextWidget(getString(R.string.noEvent)));
                return;
            }
        }
        super.appendListItem(withDelimiter, listable);
    }

    @Override
    public EnhancedListView.Undoable onDismiss(EnhancedListView enhancedListView, final int position) {
        // The cast holds because onShouldSwipe lets only ListItemWidget rows be swiped. The
        // widget's guid is kept so that the undo action can reload the same item.
        final ListItemWidget dismissedItem = (ListItemWidget) adapter.getModel().remove(position);
        FakeDB.itemDeleted(dismissedItem.guid);

        final int prevPosition = position - 1;
        final int prevDelimPosition;
        // After the removal above, position - 1 still points at the row just above the dismissed
        // one. If that row is a delimiter it is removed as well, so that no delimiter is left
        // hanging; its index is kept for the undo action.
        if (prevPosition >= 0 && prevPosition < adapter.getModel().size() && adapter.getModel().get(prevPosition) instanceof DelimiterWidget) {
            prevDelimPosition = prevPosition;
            adapter.getModel().remove(prevDelimPosition);
        } else {
            prevDelimPosition = -1;
        }
        adapter.notifyDataSetChanged();

        Snackbar.make(findViewById(R.id.fl_container), R.string.snackbar_back_text, Snackbar.LENGTH_LONG)
                .setAction(R.string.snackbar_back_action, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FakeDB.itemDeletedGotBack(dismissedItem.guid);

                        // Restoration runs in the reverse order of removal, delimiter first. For
                        // example, with the event at 5 and a delimiter at 4, the delimiter is put
                        // back at 4 and then the event at 5, which returns both rows to where they
                        // were.
                        if (prevDelimPosition > -1) {
                            adapter.getModel().add(prevDelimPosition, new DelimiterWidget());
                        }
                        // The row is rebuilt from a fresh AppUtils.loadItem call with
                        // createListableWidget rather than by reusing the removed widget.
                        Item event = AppUtils.loadItem(dismissedItem.guid);
                        adapter.getModel().add(position, createListableWidget(event));
                        adapter.notifyDataSetChanged();
                    }
                })
                .show();

        return new EnhancedListView.Undoable() {
            @Override
            public void undo() {
            }
        };
    }

    @Override
    public boolean onShouldSwipe(EnhancedListView enhancedListView, int position) {
        // Section headers, delimiters and no-event text rows are not ListItemWidgets, so they
        // cannot be swiped.
        Object item = adapter.getItem(position);
        return item instanceof ListItemWidget;
    }

    private EnhancedListView getEnhancedListView() {
        return (EnhancedListView) this.listView;
    }

    @Override
    public void onActionClicked(View v) {
        switch (v.getId()) {
            case R.id.actionbar_txtAction1: {
                Intent intent = AddEventActivity.intent(this);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are passed on only to model rows that are themselves click listeners. Other rows
        // ignore the click.
        if (adapter.getItem(position) instanceof View.OnClickListener) {
            View.OnClickListener onClicker = (View.OnClickListener) adapter.getItem(position);
            onClicker.onClick(view);
        }
    }

    /**
     * Builds the intent for this screen, with the events dashboard guid as the section parameter.
     */
    public static Intent intent(Context context) {
        Intent intent = Intents.intent(context, R.string.activity_events);
        intent.putExtra("PARAM_SECTION_GUID", DashboardItem.EVENTS.guid);
        return intent;
    }

}
