/*
 * Builds and posts the app's notifications and schedules a repeating inactivity alarm, all through
 * static methods that take a Context. Venue prompts from generateLocalNotification carry Dismiss
 * and Check-in actions wired to DismissReceiver and CheckInService, and are posted under a
 * caller-chosen ID that cancelLocalNotification removes; when the auto check-in preference is on,
 * they are routed to generateNotification instead. checkPushNotifications turns a JSON push
 * payload into a type-specific intent for NotificationReceiver, filtered by per-type preferences,
 * and hands it to generateNotification, which shows every such notification under one shared ID.
 * setAlarm and cancelAlarm build matching PendingIntents for InactivityReceiver so that a cancel
 * finds the scheduled alarm.
 */
package com.quarotro.ballantinesgolfclub.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.quarotro.ballantinesgolfclub.R;
import com.quarotro.ballantinesgolfclub.receivers.DismissReceiver;
import com.quarotro.ballantinesgolfclub.receivers.InactivityReceiver;
import com.quarotro.ballantinesgolfclub.receivers.NotificationReceiver;
import com.quarotro.ballantinesgolfclub.services.CheckInService;
import com.quarotro.ballantinesgolfclub.ui.main.SplashActivity;
import com.quarotro.ballantinesgolfclub.utils.LogUtils;
import com.quarotro.ballantinesgolfclub.utils.SharedPreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationUtils {


    /**
     * Extra key under which checkPushNotifications stores the chosen notification ID in the intent
     * delivered to NotificationReceiver on tap.
     */
    public static final String KEY_TYPE_PUSH_NOTIFICATION = "key_push_notifications";


    // Local, push, tutorial., Rewards, Medals, Ballantine's, Tips, Friends
    public static final int ID_LOCAL_NOTIFICATIONS = 600, ID_PUSH_NOTIFICATIONS = 601, ID_TUTORIAL_NOTIFICATIONS = 602,
            ID_REWARDS_NOTIFICATIONS = 604,ID_MEDAL_NOTIFICATIONS = 603,ID_QUAROTRO_NOTIFICATIONS = 605,
            ID_TIPS_NOTIFICATIONS = 606, ID_NEARBY_VENUES_NOTIFICATIONS = 607, ID_FRIEND_JOINED_NOTIFICATIONS = 608;

    //Type 1 = Rewards, 2 = Tips,3 = Friends, 4 = Medal, 5 = Quarotro, 6 = Nearby venues

    // MEDAL
    public static final String KEY_TYPE_PUSH_NOTIFICATION_MEDAL_EARNED = "key_push_notifications_medal_earned";
    public static final String KEY_TYPE_PUSH_NOTIFICATION_MEDAL_EARNED_NAME = "key_push_notifications_medal_earned_name";
    public static final String KEY_TYPE_PUSH_NOTIFICATION_MEDAL_EARNED_TYPE = "key_push_notifications_medal_earned_type";
    public static final String KEY_TYPE_PUSH_NOTIFICATION_MEDAL_EARNED_YARDS = "key_push_notifications_medal_earned_yards";

    /**
     * Request code shared by setAlarm and cancelAlarm; both must use this value and the same
     * receiver intent so that the cancel matches the scheduled alarm.
     */
    static final int REQUEST_CODE_INACTIVTY = 100;

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, evaluated in int arithmetic, which still fits
     * below the int maximum of 2,147,483,647 before widening to long.
     */
    final static long ONE_WEEK_MILLISECONDS = 7 * 24 * 60  * 60 * 1000;


    /**
     * Posts a venue prompt with Dismiss and Check-in actions under the caller's id. When automatic
     * check-in is enabled in preferences, it instead posts a plain notification through
     * generateNotification, and the title and message parameters are then not shown.
     */
    public static void generateLocalNotification(Context context, int icon, String title, String message,
                                                 int id, String venueID, String venueName, String venueType) {
        LogUtils.LOGD("geofence NotificationUtils generateLocalNotification", venueName + ", ID: "
                + venueID);

        // Dismiss action broadcasts to DismissReceiver with the venue ID; request code 0 with
        // FLAG_CANCEL_CURRENT replaces any earlier dismiss PendingIntent, so the latest venue ID
        // is the one delivered.
        Intent dismissIntent = new Intent(context, DismissReceiver.class);
        dismissIntent.putExtra("ARG_VENUE_ID", venueID);
        PendingIntent dismissPemdingIntent = PendingIntent.getBroadcast(context, 0,
                dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        // The check-in intent starts CheckInService for this venue, and its PendingIntent backs
        // both the Check-in button and a tap on the notification body.
        Intent checkInIntent = CheckInService.initialiseStartServiceIntent(context, venueID, venueName, venueType, true);
        PendingIntent checkInPendingIntent = PendingIntent.getService(context, 0,
                checkInIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent nothingIntent = new Intent();
        PendingIntent.getBroadcast(context, 0, nothingIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // The preference defaults to false, so the interactive prompt is shown unless automatic
        // check-in has been switched on.
        boolean automatedCheckin = SharedPreferenceUtils.getBooleanFromSharedPreference(context,
                "venues_autocheckin_enabled", false);

        if (automatedCheckin) {
            // In the auto check-in branch, the title and text come from string resources with the
            // venue name filled in. The post goes through generateNotification, so it lands under
            // ID_PUSH_NOTIFICATIONS rather than id and replaces any push notification already
            // showing.
            generateNotification(context, context.getString(R.string.check_notification_title),
                    context.getString(R.string.action_check_venue, venueName), nothingIntent, false);

        } else {

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_icon_logo)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(false)// Allow the notification to play sound/vibrate on every update
                    .addAction(R.drawable.cross, context.getResources().getString(R.string.dismiss).toUpperCase(), dismissPemdingIntent)
                    .addAction(R.drawable.tick, context.getResources().getString(R.string.checkin).toUpperCase(), checkInPendingIntent)
                    .setContentIntent(checkInPendingIntent)
                    .setPriority(Notification.PRIORITY_MAX) // To make sure the notification behaves as a "heads-up" notification
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}); // To play the vibration if the user has set their device to vibrate

            // Add "On-going" part only for Android 5.0 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the prompt is ongoing, so the user cannot swipe it away;
                // it goes when the body is tapped (auto-cancel) or through cancelLocalNotification
                // with the same id.
                builder.setOngoing(true);
            } else
                builder.setOngoing(false);

            // Add expandable text, which can be expanded by swiping downward
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // The big-text style repeats the title and message so the full text shows when
            // expanded instead of being cut to one line.
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(message);
            builder.setStyle(bigTextStyle);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting under the caller's id means a second call with the same id replaces the
            // earlier prompt instead of stacking a new one.
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * Removes a notification posted with the same id, such as a venue prompt from
     * generateLocalNotification; an id with nothing showing has no effect.
     */
    public static void cancelLocalNotification(Context context, int id) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }


    /**
     * Parses a push payload, maps its type_id to a notification ID and a preference key, and posts
     * it through generateNotification unless that type's preference is off.
     */
    public static void checkPushNotifications(Context context, String message_response) {

        // These defaults remain when a field is absent or null, or when the payload is not valid
        // JSON: empty title and text, and type 0.
        String title = "";
        String message = "";
        int id_type = 0;
        // A JSONException is caught and ignored, so a malformed payload keeps whatever fields were
        // read before the failure, and it ends in the default case if type_id was never read.
        try {
            JSONObject jsonObject = new JSONObject(message_response);

            // isNull is true for both a missing key and a JSON null, so either leaves the default
            // in place; for example {"type_id":4,"title":"T"} yields type 4, title T and an empty
            // message.
            if (!jsonObject.isNull("type_id"))
                id_type = jsonObject.getInt("type_id");

            if (!jsonObject.isNull("title"))
                title = jsonObject.getString("title");

            if (!jsonObject.isNull("description"))
                message = jsonObject.getString("description");


        } catch (JSONException e) {
        }

        boolean settingsDisabled = false;

        int ID_NOTIFICATION;
        // The intent targets NotificationReceiver, and generateNotification wraps it as a
        // broadcast PendingIntent that fires when the notification is tapped.
        Intent intent = new Intent(context, NotificationReceiver.class);
        // Types 1 to 6 each check their own preference, which counts as enabled when never set,
        // and put the matching ID constant in the intent extra; type 2, for example, reads
        // tips_notifications_enabled and sends ID_TIPS_NOTIFICATIONS (606).
        switch (id_type) {
            case 1: //Rewards
                if (!SharedPreferenceUtils.getBooleanFromSharedPreference(context, "rewards_notifications_enabled"
                        , true))
                    settingsDisabled = true;
                ID_NOTIFICATION = NotificationUtils.ID_REWARDS_NOTIFICATIONS;
                intent.putExtra(NotificationUtils.KEY_TYPE_PUSH_NOTIFICATION, ID_NOTIFICATION);
                break;
            case 2: //Tips
                if (!SharedPreferenceUtils.getBooleanFromSharedPreference(context, "tips_notifications_enabled"
                        , true))
                    settingsDisabled = true;
                ID_NOTIFICATION = NotificationUtils.ID_TIPS_NOTIFICATIONS;
                intent.putExtra(NotificationUtils.KEY_TYPE_PUSH_NOTIFICATION, ID_NOTIFICATION);
                break;
            case 3: //Friends
                if (!SharedPreferenceUtils.getBooleanFromSharedPreference(context, "quarotro_friends_enabled"
                        , true))
                    settingsDisabled = true;
                ID_NOTIFICATION = NotificationUtils.ID_FRIEND_JOINED_NOTIFICATIONS;
                intent.putExtra(NotificationUtils.KEY_TYPE_PUSH_NOTIFICATION, ID_NOTIFICATION);
                break;
            case 4: //Medal
                if (!SharedPreferenceUtils.getBooleanFromSharedPreference(context, "medals_notifications_enabled"
                        , true))
                    settingsDisabled = true;
                ID_NOTIFICATION = NotificationUtils.ID_MEDAL_NOTIFICATIONS;
                intent.putExtra(NotificationUtils.KEY_TYPE_PUSH_NOTIFICATION, ID_NOTIFICATION);
                break;
            case 5: //Quarotro
                if (!SharedPreferenceUtils.getBooleanFromSharedPreference(context, "quarotro_notifications_enabled"
                        , true))
                    settingsDisabled = true;
                ID_NOTIFICATION = NotificationUtils.ID_QUAROTRO_NOTIFICATIONS;
                intent.putExtra(NotificationUtils.KEY_TYPE_PUSH_NOTIFICATION, ID_NOTIFICATION);
                break;
            case 6: //Nearby venues
                if (!SharedPreferenceUtils.getBooleanFromSharedPreference(context, "venues_notifications_enabled"
                        , true))
                    settingsDisabled = true;
                ID_NOTIFICATION = NotificationUtils.ID_NEARBY_VENUES_NOTIFICATIONS;
                intent.putExtra(NotificationUtils.KEY_TYPE_PUSH_NOTIFICATION, ID_NOTIFICATION);
                break;

            // Any other type, including 0 from a missing or unreadable type_id, is treated as a
            // rewards notification and is not checked against any preference.
            default:
                ID_NOTIFICATION = ID_REWARDS_NOTIFICATIONS;
                intent.putExtra(NotificationUtils.KEY_TYPE_PUSH_NOTIFICATION, ID_NOTIFICATION);
                break;
        }

        // The chosen ID only travels as an intent extra; generateNotification posts every push
        // under ID_PUSH_NOTIFICATIONS, so a newer push replaces the one showing whatever its type.
        if (ID_NOTIFICATION != -1 && !settingsDisabled) {
            generateNotification(context, title, message, intent, false);
        }
    }


    /**
     * Posts the tutorial prompt under ID_TUTORIAL_NOTIFICATIONS; both action buttons and a tap on
     * the body fire the same dismiss broadcast, tagged with the venue ID "tutorial".
     */
    public static void generateTutorialNotification(Context context, int icon, String title, String message) {
        Intent dismissIntent = new Intent(context, DismissReceiver.class);
        dismissIntent.putExtra(DismissReceiver.ARG_VENUE_ID, "tutorial");
        // Its own request code, so it is neither the venue prompt's dismiss PendingIntent (whose
        // extras would be kept with flags 0) nor cancelled by that prompt's FLAG_CANCEL_CURRENT.
        PendingIntent dismissPemdingIntent =
                PendingIntent.getBroadcast(context, ID_TUTORIAL_NOTIFICATIONS, dismissIntent, 0);


        // Unlike the venue prompt, this notification is made ongoing on every API level, without
        // an SDK check.
        Notification notification = new NotificationCompat.Builder(context)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.notification_icon_logo)
                .setAutoCancel(true)
                .setAutoCancel(false)
                .setOnlyAlertOnce(false) // Allow the notification to play sound/vibrate on every update
                .setOngoing(true)
                .addAction(R.drawable.cross, context.getResources().getString(R.string.dismiss).toUpperCase(), dismissPemdingIntent)
                .addAction(R.drawable.tick, context.getResources().getString(R.string.checkin).toUpperCase(), dismissPemdingIntent)
                .setContentIntent(dismissPemdingIntent)
                .setPriority(Notification.PRIORITY_MAX) // To make sure the notification behaves as a "heads-up" notification
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}) // To play the vibration if the user has set their device to vibrate
                .build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed ID means repeated calls replace the tutorial prompt rather than adding new ones.
        notificationManager.notify(ID_TUTORIAL_NOTIFICATIONS, notification);
    }

    /**
     * Posts a simple notification under ID_PUSH_NOTIFICATIONS; with a null intent a tap opens
     * SplashActivity, otherwise the given intent is sent as a broadcast.
     */
    public static void generateNotification(Context context, String title, String message, Intent intent, boolean ongoing) {
        PendingIntent pendingIntent;
        // Request code 0 with FLAG_CANCEL_CURRENT cancels and recreates any earlier PendingIntent
        // for an equal intent (extras are ignored in that comparison), so only the newest
        // notification's tap carries the newest extras.
        if (intent == null) {
            Intent startppIntent = new Intent(context, SplashActivity.class);
            pendingIntent = PendingIntent.getActivity(context, 0, startppIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.notification_icon_logo)
                .setAutoCancel(true) // Allow the notification to be dismissed
                .setOnlyAlertOnce(false) // Allow the notification to play sound/vibrate on every update
                .setContentIntent(pendingIntent)

                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}); // To play the vibration if the user has set their device to vibrate

        // Add "On-going" part only for Android 5.0 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The ongoing argument is honoured only on Lollipop and later; older versions always
            // get a dismissible notification.
            builder.setOngoing(ongoing);
        } else
            builder.setOngoing(false);

        Notification notification = builder.build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_AUTO_CANCEL is also set directly on the built notification, so a tap on the body
        // removes it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify(ID_PUSH_NOTIFICATIONS, notification);
    }

    /**
     * this will send alarm to users which did not use app for X of weeks
     */
    public static void setAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, InactivityReceiver.class);
        // With flags 0, an existing matching PendingIntent is reused, and AlarmManager replaces an
        // alarm set with an equal PendingIntent, so repeated calls reschedule the alarm rather
        // than adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_CODE_INACTIVTY, intent, 0);

        // Worked example: with a resource value of 2, the interval is 2 × 604,800,000 =
        // 1,209,600,000 ms, and the first alarm fires that long after the current time.
        final int weeks = context.getResources().getInteger(R.integer.inactivity_weeks);
        final long weeksmiliseconds = weeks * ONE_WEEK_MILLISECONDS;
        final long trigger = System.currentTimeMillis() + weeksmiliseconds;

        // RTC_WAKEUP uses wall-clock time and wakes the device; after the first trigger, the alarm
        // repeats at the same interval until cancelAlarm runs.
        am.setRepeating(AlarmManager.RTC_WAKEUP, trigger, weeksmiliseconds, pi);
    }

    /**
     * Builds an intent and PendingIntent equal to the ones in setAlarm, with the same receiver
     * class and request code, so that AlarmManager.cancel matches and removes the repeating alarm.
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, InactivityReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, REQUEST_CODE_INACTIVTY, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
