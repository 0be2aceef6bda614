/*
 * Builds the About screen in code and loads the donation ranking. Each button hands an
 * AboutClickListener a mode number; the ranking button and 打赏者名单 both use 1, and the
 * list-management entry appears only for staff. The GET /api/donations answer goes to
 * AboutResultCallback, and showNextReward cycles through rankings on the ranking button.
 * showTextDialog is a static helper that any activity can call.
 */
package com.bralelix.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.ui.AboutClickListener;
import app.ui.AboutDialogListener;
import app.ui.AboutResultCallback;
import app.ui.AmountItem;
import app.ui.ApiClient;

/** Mine → 关于: the group, donations and their ranking, the open-API docs, revoking the agreement. */
public class AboutActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;
    public Button rankButton;
    /**
     * AmountItem entries, read by showNextReward.
     */
    public final List rankings = new ArrayList();
    /**
     * Position of the donor shown next; each step keeps it below rankings.size().
     */
    public int rankIndex;
    public Handler handler;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("关于");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20dp converted to pixels using the screen density.
        int p = (int) (20 * getResources().getDisplayMetrics().density);
        layout.setPadding(p, p, p, p);
        TextView name = new TextView(this);
        name.setTextSize(20);
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // A missing version name leaves just the label and a space.
        name.setText("云烟市场 " + (version == null ? "" : version));
        layout.addView(name);
        rankButton = new Button(this);
        rankButton.setText("打赏榜");
        rankButton.setOnClickListener(new AboutClickListener(this, 1));
        layout.addView(rankButton);
        addEntry(layout, "加入交流群", 0);
        addEntry(layout, "打赏者名单", 1);
        addEntry(layout, "打赏支持", 2);
        if (ApiClient.isStaff()) addEntry(layout, "打赏名单管理", 3);
        addEntry(layout, "开放 API 文档", 4);
        addEntry(layout, "撤销同意用户协议", 5);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(layout);
        setContentView(scroll);
        ApiClient.sendApiRequest("/api/donations", "GET", null, new AboutResultCallback(this, 0));
    }

    private void addEntry(LinearLayout layout, String text, int mode) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new AboutClickListener(this, mode));
        layout.addView(button);
    }

    /** Shows the next donor on the 打赏榜 button, round and round. */
    public final void showNextReward() {
        // With an empty list the button text stays as it is, and the modulo below never divides by
        // zero.
        if (rankings.isEmpty()) return;
        // The modulo keeps the index valid if the list shrank. With 3 entries and rankIndex 2,
        // entry 2 is shown and rankIndex wraps to 0.
        AmountItem item = (AmountItem) rankings.get(rankIndex % rankings.size());
        rankIndex = (rankIndex + 1) % rankings.size();
        // Whole amounts drop the decimal: 50.0 shows as "50", and 6.6 shows as "6.6".
        String amount = item.amount == Math.floor(item.amount) ? String.valueOf((long) item.amount) : String.valueOf(item.amount);
        rankButton.setText("打赏榜：" + item.itemName + "  " + amount + "元");
    }

    /** Saves a payment QR code to the gallery, then opens the app that scans it. */
    public final void saveQrImage(int drawableRes, String title, String pkg, String appLabel, String scanUri) {
        String saved = null;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableRes);
            saved = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, title, title);
        } catch (Exception ignored) {
        }
        // The toast says whether the image was saved, but the scanner app is opened either way.
        Toast.makeText(this, saved != null ? title + "已保存到相册，请在" + appLabel + "扫一扫中选择" : title + "保存失败", Toast.LENGTH_LONG).show();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scanUri));
            // The intent targets one app; if that app is missing, startActivity throws and the 未安装
            // toast shows.
            intent.setPackage(pkg);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "未安装" + appLabel, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A text dialog whose 已读 button runs onRead (may be null); with mustScrollToEnd it accepts
     * only once the text was scrolled to its end.
     */
    public static void showTextDialog(Activity activity, String title, String text, boolean mustScrollToEnd, Runnable onRead) {
        int p = (int) (20 * activity.getResources().getDisplayMetrics().density);
        ScrollView scroll = new ScrollView(activity);
        TextView body = new TextView(activity);
        body.setText(text);
        body.setPadding(p, p / 2, p, p / 2);
        scroll.addView(body);
        // The listener reaches the dialog through this one-element array.
        AlertDialog[] holder = new AlertDialog[1];
        // When the end must be reached, the dialog can't be cancelled, so back or an outside tap
        // can't skip the text.
        holder[0] = new AlertDialog.Builder(activity).setTitle(title).setView(scroll).setCancelable(!mustScrollToEnd)
                .setPositiveButton("已读", null).create();
        holder[0].show();
        // The button exists only after show(). Replacing its listener keeps the dialog open on a
        // tap, so AboutDialogListener decides when to close it and run onRead. The flag array
        // starts true when no scrolling is required.
        holder[0].getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new AboutDialogListener(scroll, p * 2, new boolean[]{!mustScrollToEnd}, activity, onRead, holder));
    }
}
