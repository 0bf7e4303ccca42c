/*
 * Static factories build rows from items and sections, each choosing a row type and an icon.
 * createViewHolder finds the child views and map fills them. The type fixed at creation decides
 * both what map shows and where onClick leads; only CLEANING rows get the notification bell. The
 * factories take the context from the application at creation, while map and onClick use the
 * context they are given or the tapped view's context.
 */
package cz.jalmevel.cityguide.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.BusDepartsActivity;
import cz.jalmevel.cityguide.DashboardActivity;
import cz.jalmevel.cityguide.GuideActivity;
import cz.jalmevel.cityguide.ItemDetailActivity;
import cz.jalmevel.cityguide.MapActivity;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.SurveyDetailActivity;
import cz.jalmevel.cityguide.constant.Icon;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.Section;
import cz.jalmevel.cityguide.kotlin_utils.FakeDB;
import cz.jalmevel.cityguide.map.MapContent;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.StringUtils;
import cz.jalmevel.widget.dynamics.DynamicWidget;
import cz.jalmevel.widget.dynamics.MapperContext;
import cz.jalmevel.widget.dynamics.ViewHolder;

/**
 * One row of a section list: icon, title and subtitle. A tap opens what the row stands for; a
 * clickable row takes the tap itself, otherwise the list hands it on (onClick). A cleaning row
 * also switches the user's notification for the item; a finished survey opens read-only.
 */
public class ListItemWidget extends DynamicWidget<ListItemWidget.ListItemHolder> implements View.OnClickListener {

    /**
     * Decides the destination in onClick and whether map shows the bell. ITEM, EVENT and CLEANING
     * fall to the same default destination.
     */
    public enum ItemWidgetType {
        ITEM, MESSAGE, EVENT, GUIDE, SURVEY, BUSDEPART, CLEANING, SECTION, MAP_GROUP
    }

    public final ItemWidgetType type;
    public final long guid;
    protected final Context ctx;
    /**
     * Applied to the row on every map, so a recycled view never keeps the click listener of a row
     * bound earlier.
     */
    protected final boolean clickable;
    /**
     * A drawable resource id, or null to hide the icon view.
     */
    protected final Integer icon;
    protected final String title;
    protected final String subtitle;
    /**
     * Set only by forCleaning. It picks the bell drawable and decides which state a tap on the
     * bell requests.
     */
    protected boolean notification;

    public ListItemWidget(Context ctx, boolean clickable, ItemWidgetType type, long guid, Integer icon, String title, String subtitle) {
        super(guid);
        this.ctx = ctx;
        this.clickable = clickable;
        this.type = type;
        this.guid = guid;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Shared by the item factories: guid, title and subtitle come from the item, while the caller
     * chooses the row type and icon.
     */
    private static ListItemWidget create(boolean clickable, ItemWidgetType type, Item item, Integer icon) {
        return new ListItemWidget(Application.App.getContext(), clickable, type, item.getGuid(), icon, item.getTitle(), item.getSubtitle());
    }

    public static ListItemWidget forSections(Item item, boolean clickable) {
        return create(clickable, ItemWidgetType.ITEM, item, Icon.item2ResourceId(item, true));
    }

    public static ListItemWidget forReservation(Item item, boolean clickable) {
        return create(clickable, ItemWidgetType.ITEM, item, Icon.item2ResourceId(item, true));
    }

    public static ListItemWidget forMessage(Item item, boolean clickable) {
        return create(clickable, ItemWidgetType.MESSAGE, item, getEnvelopeIcon(item));
    }

    public static ListItemWidget forEvent(Item item, boolean clickable) {
        return create(clickable, ItemWidgetType.EVENT, item, Icon.item2ResourceId(item, false));
    }

    public static ListItemWidget forGalleryGuide(Item item, boolean clickable) {
        return create(clickable, ItemWidgetType.GUIDE, item, Icon.item2ResourceId(item, true));
    }

    public static ListItemWidget forSurvey(Item item, boolean clickable) {
        // Surveys always get the same icon, whatever icon the item has.
        return create(clickable, ItemWidgetType.SURVEY, item, Icon.ICON_1067.resourceId);
    }

    public static ListItemWidget forBusDepart(Item item, boolean clickable) {
        return create(clickable, ItemWidgetType.BUSDEPART, item, Icon.item2ResourceId(item, true));
    }

    public static ListItemWidget forCleaning(Item item, boolean clickable, boolean notification) {
        // The flag is set after construction because the constructor has no parameter for it. All
        // other factories leave it false.
        ListItemWidget widget = create(clickable, ItemWidgetType.CLEANING, item, Icon.item2ResourceId(item, true));
        widget.notification = notification;
        return widget;
    }

    public static ListItemWidget forSubSection(Section section, boolean clickable) {
        // Section rows bypass create because they are built from a Section rather than an Item.
        return new ListItemWidget(Application.App.getContext(), clickable, ItemWidgetType.SECTION, section.getGuid(),
                Icon.item2ResourceId(section, true), section.getTitle(), section.getSubtitle());
    }

    public static ListItemWidget forMapItemsGroup(Section section, boolean clickable) {
        return new ListItemWidget(Application.App.getContext(), clickable, ItemWidgetType.MAP_GROUP, section.getGuid(),
                Icon.item2ResourceId(section, true), section.getTitle(), section.getSubtitle());
    }

    /** The item's envelope (its icon id, or the regular one), open once the message was read. */
    public static int getEnvelopeIcon(Item item) {
        int iconId = item.getIconId() != null ? item.getIconId() : Icon.ENVELOP_OPEN_REGULAR.iconId;
        // A read item keeps the positive id. An unread one looks up the negated id, so an item
        // with id 12 that is unread asks iconId2ResourceId for -12.
        return Icon.iconId2ResourceId(FakeDB.getReadItems().contains(item.getGuid()) ? iconId : -iconId);
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.widget_list_item;
    }

    @Override
    public ListItemHolder createViewHolder(View view) {
        // Looks up the four child views once per inflated view, so map only has to set their
        // content.
        ListItemHolder holder = new ListItemHolder();
        holder.view = view;
        holder.icon = (ImageView) view.findViewById(R.id.listitem_icon);
        holder.title = (TextView) view.findViewById(R.id.listitem_title);
        holder.subtitle = (TextView) view.findViewById(R.id.listitem_subtitle);
        holder.notification = (ImageView) view.findViewById(R.id.listitem_notification);
        return holder;
    }

    @Override
    public void map(Context context, MapperContext mapperContext, ListItemHolder holder) {
        super.map(context, mapperContext, holder);
        if (icon != null) {
            holder.icon.setImageResource(icon);
        }
        holder.icon.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        holder.title.setText(title);
        holder.subtitle.setText(subtitle);
        // An empty subtitle hides its view instead of leaving a blank line.
        holder.subtitle.setVisibility(StringUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        // Both the listener and the clickable flag are reset on every bind, because the holder's
        // view may have served a row with the other setting.
        holder.view.setOnClickListener(clickable ? this : null);
        holder.view.setClickable(clickable);
        if (type == ItemWidgetType.CLEANING) {
            holder.notification.setVisibility(View.VISIBLE);
            // The image reflects the notification flag as it was when the widget was created.
            holder.notification.setImageResource(notification ? R.drawable.ic_notifications_on : R.drawable.ic_notifications_off);
            holder.notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the opposite of the field and hands the reloaded item to the item
                    // change listeners. The field itself is not changed here, so a second tap on
                    // the same widget requests the same state again.
                    Application.App.setNotificationForCleaning(guid, !notification);
                    Application.App.fireItemChangeListeners(DB.loadItem(guid));
                }
            });
        } else {
            // Hiding the bell for every other type clears a bell left on a recycled view.
            holder.notification.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped view's context is used. SECTION casts it to Activity, so such rows must sit
        // in an activity's views.
        Context context = v.getContext();
        Intent intent;
        switch (type) {
            case SECTION:
                // Sections open through DashboardActivity and return at once, skipping the
                // startActivity below.
                DashboardActivity.launchSection((Activity) context, guid);
                return;
            case MAP_GROUP:
                intent = MapActivity.intent(context, new MapContent(guid, MapContent.Type.SECTION, true));
                break;
            case MESSAGE:
                intent = ItemDetailActivity.intent(context, guid, true);
                break;
            case GUIDE:
                intent = GuideActivity.intent(context, guid);
                break;
            case SURVEY:
                // The finished state is looked up by the row's title, not by its guid.
                intent = SurveyDetailActivity.intent(context, guid, SurveyDetailActivity.isSurveyFinished(context, title));
                break;
            case BUSDEPART:
                intent = BusDepartsActivity.intent(context, guid);
                break;
            // ITEM, EVENT and CLEANING rows all open the plain item detail. MESSAGE differs only
            // by the extra true argument.
            default:
                intent = ItemDetailActivity.intent(context, guid);
                break;
        }
        context.startActivity(intent);
    }

    public static class ListItemHolder extends ViewHolder {
        public View view;
        public ImageView icon;
        public TextView title;
        public TextView subtitle;
        public ImageView notification;
    }
}
