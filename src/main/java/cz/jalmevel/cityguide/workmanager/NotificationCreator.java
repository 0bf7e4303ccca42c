/*
 * Posts street-cleaning reminders as Android notifications when an alarm fires. handleAlarm reads
 * the subscribed attribute types and the user's streets, and collects the matching items from DB.
 * For each item whose start date falls on a target day, it calls one of the builders. It then
 * writes a marker into the item's end date and saves it, so a later alarm skips that item. Both
 * builders register the "channelCleaning" channel first and key the notification and its
 * PendingIntent on the item's guid, so a newer notice for the same item replaces the older one.
 */
package cz.jalmevel.cityguide.workmanager;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import android.util.Log;

import cz.jalmevel.cityguide.Application;
import cz.jalmevel.cityguide.DashboardActivity;
import cz.jalmevel.cityguide.ItemDetailActivity;
import cz.jalmevel.cityguide.R;
import cz.jalmevel.cityguide.entity.Attribute;
import cz.jalmevel.cityguide.entity.Item;
import cz.jalmevel.cityguide.entity.ItemDao;
import cz.jalmevel.cityguide.util.AppUtils;
import cz.jalmevel.cityguide.util.DB;
import cz.jalmevel.util.CalendarUtils;
import cz.jalmevel.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static cz.jalmevel.util.CalendarUtils.dayStart;
import static cz.jalmevel.util.CalendarUtils.isSameDay;
import static cz.jalmevel.util.CalendarUtils.shiftDays;

@SuppressLint("WrongConstant")
public class NotificationCreator {

    private static final String TAG = NotificationCreator.class.getSimpleName();

    /**
     * Does nothing unless at least one attribute type is subscribed. When types are subscribed,
     * the street pass and the cleaning-list pass run independently, so an empty street string
     * skips only the first pass.
     */
    public static void handleAlarm(Context context) {
        final List<Integer> subscribedAttributeTypes = AppUtils.getSubscribedAttributeTypes(context);
        if (subscribedAttributeTypes.size() > 0) {
            final String streets = AppUtils.loadContent().getUserStreet();
            if (StringUtils.isNotEmpty(streets)) {

                // The stored value is split on comma plus space: "A, B" gives ["A", "B"], while
                // "A,B" stays one street name.
                List<String> userStreets = Arrays.asList(streets.split(", "));

                // A set, so an item matched through several streets or attribute types is loaded
                // and notified at most once per alarm.
                Set<Long> itemsGuids = new HashSet<>();
                List<Attribute> records = DB.loadStreetsForCleaning(userStreets, subscribedAttributeTypes);
                for (Attribute attribute : records) {
                    itemsGuids.add(attribute.getAttributeItem());
                }
                ItemDao itemDao = DB.createSession().getItemDao();

                Date tomorrow = shiftDays(dayStart(), 1);

                for (Long guid : itemsGuids) {
                    Item item = itemDao.load(guid);
                    if (item != null) {
                        //next day has cleaning
                        if (isSameDay(tomorrow, item.getStartDate()) && item.getEndDate() == null) {
                            createNotification(context, item);
                            //create history for it, so we do not do it next time
                            item.setEndDate(item.getStartDate());
                            // Setting the end date to the start date makes the null check above
                            // fail on every later alarm for this item.
                            itemDao.update(item);
                        }
                    }
                }
            }

            // Second pass over an app-wide list of guids, sending up to two notices per item: one
            // a week ahead and one the day before. The end date records progress: null means no
            // notice has been sent, epoch 0 means the week-ahead notice was sent, and the start
            // date itself means the day-before notice was sent.
            ArrayList<Long> notificationForCleaningList = Application.App.getNotificationForCleaningList();
            if (!notificationForCleaningList.isEmpty()) {
                ItemDao itemDao = DB.createSession().getItemDao();
                Date tomorrow = shiftDays(dayStart(), 1);
                Date in7days = shiftDays(dayStart(), 7);
                Log.i(TAG, "" + notificationForCleaningList.size());
                for (Long guid : notificationForCleaningList) {
                    Item item = itemDao.load(guid);
                    if (item != null) {
                        // For example, an item starting seven days out with a null end date gets
                        // its first notice and end date 0. Six alarms later its start matches
                        // tomorrow, the 0 passes the next test, and the second notice follows.
                        if (isSameDay(in7days, item.getStartDate()) && item.getEndDate() == null) {
                            createNotificationForCleaning(context, item);
                            //create history for it, so we do not do it next time
                            item.setEndDate(new Date(0));
                            itemDao.update(item);
                        }
                        // Also accepts a null end date, so an item first seen less than a week
                        // ahead still gets the day-before notice.
                        if (isSameDay(tomorrow, item.getStartDate()) && (item.getEndDate() == null || item.getEndDate().getTime() == 0)) {
                            createNotificationForCleaning(context, item);
                            //create history for it, so we do not do it next time
                            item.setEndDate(item.getStartDate());
                            itemDao.update(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a fixed Czech title and a body made of the formatted start date followed by the item
     * title, then hands them to the text-based builder.
     */
    public static void createNotificationForCleaning(Context context, Item item) {
        String cleanDate = CalendarUtils.format(item.getStartDate(), "d. MMM. yyyy");
        String title = "Blokové čistění";
        String text = cleanDate +" - Proběhne blokové čistění v oblasti " + item.getTitle();
        createNotification(context, title, text, item.getGuid());
    }

    /**
     * BigTextStyle lets a body longer than one line expand. A tap opens ItemDetailActivity for the
     * guid, with the parent chain that the manifest declares for DashboardActivity placed beneath
     * it.
     */
    public static void createNotification(Context context, String title, String text, Long guid) {
        String channelId = "channelCleaning";
        createNotificationChannel(context, channelId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_onesignal_large_icon_default))
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(new NotificationCompat.BigTextStyle())
            .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        Intent resultIntent = ItemDetailActivity.intent(context, guid, true);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(DashboardActivity.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);

        // The guid's int value is both the request code and the notification id. For a repeated
        // guid, FLAG_UPDATE_CURRENT refreshes the existing PendingIntent's extras and notify
        // replaces the shown notification. Guids whose low 32 bits agree share one slot.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(guid.intValue(), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
// mid is a unique integer for each notification that you must define
        int mid = guid.intValue();
        notificationManager.notify(mid, builder.build());
    }

    /**
     * Variant used by the street pass: the title and subtitle come from the item, with no large
     * icon, expanded style or explicit priority. The back stack is built from ItemDetailActivity's
     * declared parents.
     */
    public static void createNotification(Context context, Item item) {
        String channelId = "channelCleaning";
        createNotificationChannel(context, channelId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setContentTitle(item.getTitle())
            .setContentText(item.getSubtitle());

        Intent resultIntent = ItemDetailActivity.intent(context, item.getGuid());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(ItemDetailActivity.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(item.getGuid().intValue(), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);


        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
// mid is a unique integer for each notification that you must define
        int mid = item.getGuid().intValue();
        notificationManager.notify(mid, builder.build());
    }

    /**
     * Runs before every notify because, from API 26, a notification posted to an unregistered
     * channel is not shown. Registering an id that already exists creates no duplicate.
     */
    public static void createNotificationChannel(Context context, String channelId) {
// Create the NotificationChannel, but only on API 26+ because
// the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
