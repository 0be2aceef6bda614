/*
 * Shows one version's changelog as a bulleted list under a header of name and version, with every
 * view built in code. onCreate copies the intent extras into fields, builds the header, a history
 * button, a back text and an empty content area, then fills that area through showChangelog.
 * addVersionItem appends a shortened, tappable entry for one version. Both methods write only into
 * contentLayout, so the header and buttons survive a redraw.
 */
package com.bralelix.client;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.ChangelogClickListener;
import app.ui.ClickDispatcher;

public class ChangelogActivity extends Activity {
    public static final int DEFAULT_VALUE = 0;
    public String appId;
    public String slug;
    public String versionId;
    public boolean editable;
    public LinearLayout contentLayout;
    public String log = "";
    public boolean loaded = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = getIntent().getStringExtra("app_id");
        slug = getIntent().getStringExtra("slug");
        versionId = getIntent().getStringExtra("version_id");
        log = getIntent().getStringExtra("log");
        String ver = getIntent().getStringExtra("version");
        String title = getIntent().getStringExtra("title");
        editable = getIntent().getBooleanExtra("editable", false);
        ScrollView sv = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels using screen density, so density 2.0 gives 32 px; showChangelog
        // does the same with 8 dp.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView header = new TextView(this);
        header.setTextSize(20);
        header.setTypeface(null, Typeface.BOLD);
        // The header falls back to the slug when the title is null or empty. A missing version
        // leaves only the separator after the name.
        String displayName = title != null && !title.isEmpty() ? title : slug;
        header.setText(displayName + " · " + (ver != null ? ver : ""));
        root.addView(header);

        Button btnHistory = new Button(this);
        btnHistory.setText("历史日志");
        btnHistory.setContentDescription("查看历史日志");
        root.addView(btnHistory);

        TextView backBtn = new TextView(this);
        backBtn.setText("返回");
        backBtn.setPadding(0, pad / 2, 0, 0);
        backBtn.setOnClickListener(new ChangelogClickListener(this, 0));
        root.addView(backBtn);

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        root.addView(contentLayout);
        sv.addView(root, new ViewGroup.LayoutParams(-1, -2));
        setContentView(sv);
        findViewById(android.R.id.content).setOnTouchListener(null);

        showChangelog(log);

        // The history listener is attached after the first render and is given the button itself.
        btnHistory.setOnClickListener(new ClickDispatcher(this, 8, btnHistory));
    }

    public final void addVersionItem(String version, String changelog, int pad) {
        TextView tv = new TextView(this);
        // Logs longer than 50 characters are cut to their first 50 plus a 'tap to view' suffix, so
        // an 80-character log shows 50. The full text goes to the click listener.
        String preview = changelog.length() > 50 ? changelog.substring(0, 50) + "… 点击查看" : changelog;
        tv.setText("版本 " + version + "：" + preview);
        tv.setTextSize(15);
        tv.setPadding(0, pad, 0, pad);
        tv.setOnClickListener(new ClickDispatcher(this, 9, changelog));
        contentLayout.addView(tv);
    }

    public final void showChangelog(String text) {
        // Only the content area is cleared, so a second call also removes any version items added
        // earlier.
        contentLayout.removeAllViews();
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        if (text == null || text.trim().isEmpty()) {
            TextView none = new TextView(this);
            none.setText("暂无更新日志");
            none.setPadding(0, pad, 0, pad);
            contentLayout.addView(none);
            // Set to empty so the loop below adds no bullets: splitting '' yields one empty piece,
            // which the trim check skips.
            text = "";
        }
        // Splits on runs of newlines and trims each piece. 'a', two newlines, then '  b' gives two
        // bullets, 'a' and 'b', and lines of only spaces are dropped.
        for (String line : text.split("\\n+")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            TextView tv = new TextView(this);
            tv.setText("• " + line);
            tv.setTextSize(16);
            tv.setPadding(0, pad, 0, pad);
            contentLayout.addView(tv);
        }

        // The edit button is added only when editable is set, also for an empty log so that an
        // editor can write the first one.
        if (editable) {
            Button editBtn = new Button(this);
            editBtn.setText("编辑日志");
            editBtn.setContentDescription("编辑更新日志");
            editBtn.setOnClickListener(new ChangelogClickListener(this, 1));
            contentLayout.addView(editBtn);
        }
    }
}
