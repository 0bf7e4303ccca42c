/*
 * Sends a reminder notification for each street-cleaning item that starts tomorrow on one of the
 * user's streets and matches a subscribed attribute type. onReceive turns the stored street list
 * and the subscribed types into attribute rows, collects the distinct items they point to, and
 * checks each item's dates. Each notified item is saved with its end date filled in, and later
 * runs use that to skip it. creatNoification builds the notification itself and can also be called
 * from elsewhere.
 */
package cz.jalmevel.cityguide;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import android.util.Log;

import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Content;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.ItemDao;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.cityguide.workmanager.NotificationCreator;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.StringUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlarmReceiver extends BroadcastReceiver {

    private final static String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Alarm invoked");
        List<Integer> subscribedTypes = AppUtils.getSubscribedAttributeTypes(context);
        // With no subscribed types, or no stored street below, the receiver does nothing and
        // touches no data.
        if (subscribedTypes.size() > 0) {
            Content content = AppUtils.loadContent();
            String userStreet = content.getUserStreet();
            if (StringUtils.isNotEmpty(userStreet)) {
                // The stored value holds several streets joined by comma and space, so "A, B"
                // yields the two names "A" and "B". A comma with no following space does not
                // split.
                List<String> streets = Arrays.asList(userStreet.split(", "));
                // A set, because one item can be matched by several attributes and must be
                // notified only once.
                Set<Long> itemGuids = new HashSet<>();
                List<Attribute> attributes = DB.loadStreetsForCleaning(streets, subscribedTypes);
                for (Attribute attribute : attributes) {
                    itemGuids.add(attribute.getAttributeItem());
                }
                ItemDao itemDao = DB.createSession().getItemDao();
                // Tomorrow is today's day start plus one day, and the start date is compared by
                // day, so its time of day does not matter.
                Date tomorrow = CalendarUtils.shiftDays(CalendarUtils.dayStart(), 1);
                for (Long itemGuid : itemGuids) {
                    Item item = itemDao.load(itemGuid);
                    // A null end date marks an item that has not been notified yet. Items whose
                    // start date is not tomorrow are left unchanged for a later run.
                    if (item != null && CalendarUtils.isSameDay(tomorrow, item.getStartDate()) && item.getEndDate() == null) {
                        creatNoification(context, item);
                        // set end date to prevent duplicate notifications
                        item.setEndDate(item.getStartDate());
                        itemDao.update(item);
                    }
                }
            }
        }
    }

    /**
     * Posts the notification on the "channelCleaning" channel, creating the channel first so the
     * builder has one to post to. The item's title and subtitle become the text, and a tap opens
     * that item's detail screen.
     */
    public static void creatNoification(Context context, Item item) {
        // create notification
        NotificationCreator.createNotificationChannel(context, "channelCleaning");
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "channelCleaning")
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setContentTitle(item.getTitle())
                        .setContentText(item.getSubtitle());
        // create click intent to open the item detail
        Intent resultIntent = ItemDetailActivity.intent(context, item.getGuid().longValue());

        // Adds the detail screen's parent activities beneath it, so Back from the opened item goes
        // to them and not out of the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(ItemDetailActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // The item guid is both the request code and the notification id. A repeat for the same
        // item replaces its earlier notification and intent, not adding a second one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(item.getGuid().intValue(), PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(item.getGuid().intValue(), mBuilder.build());
    }
}
