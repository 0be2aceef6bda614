/*
 * Runs against the MainActivity after a response and turns its body into UI. Type 0 picks an
 * announcement to show, type 1 notifies and shows the first claim result, and any other type
 * notifies and shows a digest of follow updates. Every branch does nothing when success is false,
 * and a body that fails to parse is dropped silently. Notifications use lazily created channels,
 * and tapping one opens MessagesActivity.
 */
package app.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.bralelix.client.AboutActivity;
import com.bralelix.client.MainActivity;
import com.bralelix.client.MessagesActivity;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import androidx.core.app.NotificationCompat;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PopupNotifyTask implements Runnable {

    public final int type;

    public final MainActivity activity;

    public final boolean success;

    public final String body;

    public PopupNotifyTask(MainActivity mainActivity, boolean success, String body, int type) {
        this.type = type;
        this.activity = mainActivity;
        this.success = success;
        this.body = body;
    }

    @Override
    public final void run() {
        int type = this.type;
        MainActivity mainActivity = this.activity;
        boolean success = this.success;
        String body = this.body;
        switch (type) {
            case 0:
                // Shows the first important popup announcement, otherwise the first popup one
                if (success) {
                    try {
                        // getJSONArray throws when list is missing, which ends the branch through
                        // the catch with nothing shown.
                        JSONArray list = new JSONObject(body).getJSONArray("list");
                        JSONObject announcement = null;
                        boolean important = false;
                        // Example: popups [normal A, important B] give B with important true,
                        // while [normal A, normal C] give A with important false. Items without
                        // shouldPopup are never chosen.
                        for (int index = 0; index < list.length(); index++) {
                            JSONObject item = list.getJSONObject(index);
                            if (item.optBoolean("shouldPopup", false)) {
                                // Only the displayed item's shown key is written, after the scan.
                                if (ApiClient.guestMode) {
                                    // Guests see each popup at most once a day
                                    String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                                    // The key joins the item id and the local day, so the same id
                                    // becomes eligible again on a new day.
                                    String shownKey = "gpop_" + item.optString("id") + "_" + day;
                                    // This reads the preferences file app in mode 0
                                    // (MODE_PRIVATE). An already-set key skips the item, so a
                                    // later popup item can be chosen instead.
                                    if (mainActivity.getSharedPreferences("app", 0).getBoolean(shownKey, false)) {
                                        continue;
                                    }
                                }
                                if ("important".equals(item.optString("type"))) {
                                    announcement = item;
                                    important = true;
                                    break;
                                }
                                if (announcement == null) {
                                    announcement = item;
                                }
                            }
                        }
                        if (announcement != null) {
                            if (ApiClient.guestMode) {
                                String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
                                // The mark uses the same key format the scan checks, and it is
                                // written before the announcement is shown.
                                mainActivity.getSharedPreferences("app", 0).edit().putBoolean("gpop_" + announcement.optString("id") + "_" + day, true).apply();
                            }
                            mainActivity.showAnnouncement(announcement, important);
                        }
                    } catch (Exception unused) {
                    }
                }
                return;
            case 1:
                // Claim result: notifies and shows the first item
                if (success) {
                    try {
                        JSONArray items = new JSONObject(body).optJSONArray("items");
                        // A missing or empty items array shows nothing.
                        if (items != null && items.length() != 0) {
                            JSONObject item = items.getJSONObject(0);
                            String title = item.optString("title", "申领结果");
                            String text = item.optString("body", "");
                            try {
                                NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService("notification");
                                // Channels exist only on API 26 and later. The lookup finds an
                                // existing claim channel, so it is created just once.
                                if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel("claim") == null) {
                                    notificationManager.createNotificationChannel(new android.app.NotificationChannel("claim", "申领结果", NotificationManager.IMPORTANCE_DEFAULT));
                                }
                                // 201326592 is FLAG_IMMUTABLE combined with FLAG_UPDATE_CURRENT.
                                // Request code and notification id 9001 make a later claim notice
                                // replace the earlier one.
                                PendingIntent contentIntent = PendingIntent.getActivity(mainActivity, 9001, new Intent(mainActivity, MessagesActivity.class), 201326592);
                                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mainActivity, "claim");
                                notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_chat);
                                notificationBuilder.setContentTitle(title);
                                notificationBuilder.setContentText(text);
                                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                                style.bigText(text);
                                notificationBuilder.setStyle(style);
                                notificationBuilder.setContentIntent(contentIntent);
                                notificationBuilder.setAutoCancel(true);
                                notificationManager.notify(9001, notificationBuilder.build());
                            } catch (Exception unused) {
                            }
                            // The dialog is still shown when posting the notification fails,
                            // because that error is caught on its own.
                            AboutActivity.showTextDialog(mainActivity, title, text, false, new androidx.activity.SingleArgTask(14, item));
                        }
                    } catch (Exception unused) {
                    }
                }
                return;
            default:
                // Follow updates: notifies with up to three items
                if (success) {
                    try {
                        JSONArray items = new JSONObject(body).optJSONArray("items");
                        if (items != null && items.length() != 0) {
                            StringBuilder sb = new StringBuilder();
                            ArrayList ids = new ArrayList();
                            // Only the first three items contribute bodies and ids. For example,
                            // five items give three bodies separated by blank lines plus …等 5 条动态,
                            // which counts all five.
                            for (int index = 0; index < Math.min(items.length(), 3); index++) {
                                JSONObject item = items.getJSONObject(index);
                                if (sb.length() > 0) {
                                    sb.append("\n\n");
                                }
                                sb.append(item.optString("body", ""));
                                ids.add(item.optString("id"));
                            }
                            if (items.length() > 3) {
                                sb.append("\n\n…等 ");
                                sb.append(items.length());
                                sb.append(" 条动态");
                            }
                            String text = sb.toString();
                            try {
                                NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService("notification");
                                if (Build.VERSION.SDK_INT >= 26 && notificationManager.getNotificationChannel("follow") == null) {
                                    notificationManager.createNotificationChannel(new android.app.NotificationChannel("follow", "关注动态", NotificationManager.IMPORTANCE_DEFAULT));
                                }
                                // Request code and id 9002 keep follow notices apart from claim
                                // notices and let a new follow notice replace the previous one.
                                PendingIntent contentIntent = PendingIntent.getActivity(mainActivity, 9002, new Intent(mainActivity, MessagesActivity.class), 201326592);
                                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mainActivity, "follow");
                                notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_chat);
                                notificationBuilder.setContentTitle("关注动态");
                                // The collapsed line is cut to 40 characters plus an ellipsis,
                                // while the expanded style carries the full text.
                                notificationBuilder.setContentText(text.length() > 40 ? text.substring(0, 40) + "…" : text);
                                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                                style.bigText(text);
                                notificationBuilder.setStyle(style);
                                notificationBuilder.setContentIntent(contentIntent);
                                notificationBuilder.setAutoCancel(true);
                                notificationManager.notify(9002, notificationBuilder.build());
                            } catch (Exception unused) {
                            }
                            // Only the ids of the items shown are handed to the dialog's task.
                            AboutActivity.showTextDialog(mainActivity, "关注动态", text, false, new androidx.activity.SingleArgTask(12, ids));
                        }
                    } catch (Exception unused) {
                    }
                }
                return;
        }
    }
}
