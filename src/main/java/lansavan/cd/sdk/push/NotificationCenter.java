/*
 * Posts local notifications whose tap fires a broadcast to GameStartRecevier, which then opens the
 * game. Both ShowNotification overloads return early when LansaVanMultiCenter.GameStartFlag is set
 * or the launcher icon cannot be resolved. Otherwise they build a PendingIntent and, on Android O
 * and later, register a channel before notifying. The first overload posts a fixed reboot-type
 * message under a constant id. The second reads title, content and type from an incoming intent
 * and posts under a time-based id.
 */
package lansavan.cd.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import coloring.color.number.happy.paint.art.drawing.puzzle.LansaVanMultiCenter;

import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.tools.ResourcesHelper;

public class NotificationCenter {

    // 发推送的push
    private static int OriRequestCode = 7751;

    public static void ShowNotification(Context context, String title, String content) throws Exception {

        // Skips notifying while the game is in the foreground.
        if(LansaVanMultiCenter.GameStartFlag) {
            //如果当前是启动游戏的循环中，不推送通知
            return;
        }

        //获取icon
        int iconID = ResourcesHelper.getMipMapId(context, "ic_launcher");

        // A zero id means the ic_launcher mipmap was not found, so nothing is posted rather than
        // building a notification without a small icon.
        if(iconID == 0) {
            LogCenter.e("UnityNotifCenter", "get icon failed");
            return;
        }

        Intent it = new Intent(context, GameStartRecevier.class);
        // The push type is always LocalPush_Reboot here and is stored under both extra names;
        // GameStartRecevier reads local_push_type.
        PushConst.PushSource push_type = PushConst.PushSource.LocalPush_Reboot;
        it.putExtra("push_from", push_type.toString());
        it.putExtra("local_push_type", push_type.toString());
        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every PendingIntent built here shares this request code and targets the same receiver,
        // so with FLAG_UPDATE_CURRENT a newer notification's extras replace those held by older
        // notifications that are still visible.
        PendingIntent pit = PendingIntent.getBroadcast(context, OriRequestCode, it, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelId = "channel_push";
            // Creating a channel whose id already exists does not reset it, so only the first
            // call's light and vibration settings take effect; changing them needs a new channel
            // id.
            NotificationChannel nc = new NotificationChannel(channelId, "tfgame", NotificationManager.IMPORTANCE_HIGH);

            nc.enableLights(true);
            nc.setLightColor(Color.RED);
            nc.enableVibration(true);
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // delay.
            nc.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            nm.createNotificationChannel(nc);

            Notification no = new Notification.Builder(context, channelId).setContentTitle(title)
                    .setSmallIcon(iconID)
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(pit)
                    .build();
            // A fixed id means each new call replaces this overload's previous notification; below
            // O the fixed id is 0 instead.
            int mId = 1;
            nm.notify(mId, no);
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setContentIntent(pit);
            builder.setSmallIcon(iconID);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconID));
            // Before O, sound, vibration and lights come from the system defaults instead of a
            // channel.
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setAutoCancel(true);
            Notification no = builder.build();

            nm.notify(0, no);
        }
        return;
    }

    /**
     * Builds a notification from the title, content and optional type carried by msgInfo; returns
     * without notifying while the game is in the foreground or if either text is missing.
     */
    public static void ShowNotification(Context context, Intent msgInfo) throws Exception {
        if(LansaVanMultiCenter.GameStartFlag) {
            //如果当前是启动游戏的循环中，不推送通知
            return;
        }

        //获取icon
        int iconID = ResourcesHelper.getMipMapId(context, "ic_launcher");
        if(iconID == 0) {
            LogCenter.e("UnityNotifCenter", "get icon failed");
            return;
        }

        String title = msgInfo.getStringExtra("local_push_title");
        String content = msgInfo.getStringExtra("local_push_content");
        String push_type = msgInfo.getStringExtra("local_push_type");
        // Truncates the millisecond clock to its low 32 bits, so ids may be negative, and two
        // calls within the same millisecond share an id, with the second replacing the first.
        int no_id = (int) System.currentTimeMillis();
        if(title == null || title.isEmpty()
                || content == null || content.isEmpty()) {
            LogCenter.e("title is null or content is null in local push");
            return;
        }


        Intent it = new Intent(context, GameStartRecevier.class);
        it.putExtra("local_push_title", title);
        it.putExtra("local_push_content", content);
        // The type extra is copied only when present, so GameStartRecevier may read null.
        if(push_type != null && !push_type.isEmpty()) {
            it.putExtra("local_push_type", push_type);
        }
        PendingIntent pit = PendingIntent.getBroadcast(context, OriRequestCode, it, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel is separate from the other overload's, so the user can configure game
            // messages and reboot reminders independently.
            final String channelId = "game_notification";
            NotificationChannel nc = new NotificationChannel(channelId, "GameInfo", NotificationManager.IMPORTANCE_HIGH);

            nc.enableLights(true);
            nc.setLightColor(Color.GREEN);
            nc.enableVibration(true);
            nc.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            nm.createNotificationChannel(nc);

            Notification no = new Notification.Builder(context, channelId).setContentTitle(title)
                    .setSmallIcon(iconID)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconID))
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setContentIntent(pit)
                    .build();
            nm.notify(no_id, no);
        } else {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setContentIntent(pit);
            builder.setSmallIcon(iconID);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconID));
            builder.setDefaults(Notification.DEFAULT_ALL);
            // On releases before O, priority plays the role that channel importance plays later.
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            Notification no = builder.build();

            nm.notify(no_id, no);
        }

    }
}
