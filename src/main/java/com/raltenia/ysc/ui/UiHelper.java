/*
 * Static view factories that the screens use in place of XML layouts. card gives a padded vertical
 * container with the card background, and cardLp gives its full-width spacing. text and button
 * give styled widgets, and appCard and appRow build app summaries from backend JSON. Sizes are
 * written in dp and converted by dp, and every factory builds a new view on each call.
 */
package com.raltenia.ysc.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltenia.ysc.R;

import org.json.JSONObject;

/** The views this version's screens build in code: cards, texts, buttons and app rows. */
public final class UiHelper {
    private UiHelper() {}

    /**
     * Multiplies by the screen density and rounds to pixels; for example, 16dp at density 2.75 is
     * 44 px.
     */
    public static int dp(Context c, int v) { return Math.round(v * c.getResources().getDisplayMetrics().density); }

    public static LinearLayout card(Context c) {
        LinearLayout card = new LinearLayout(c); card.setOrientation(LinearLayout.VERTICAL);
        int p = dp(c, 12); card.setPadding(p, p, p, p); card.setBackgroundResource(R.drawable.bg_card);
        return card;
    }

    public static LinearLayout.LayoutParams cardLp(Context c) {
        // Width matches the parent (-1) and height wraps the content (-2); topMargin spaces
        // stacked cards 10dp apart.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2); lp.topMargin = dp(c, 10);
        return lp;
    }

    public static TextView text(Context c, String s, int sp, boolean bold, int color) {
        // The one-argument setTextSize takes scaled sp units.
        TextView t = new TextView(c); t.setText(s); t.setTextSize(sp); t.setTextColor(color);
        if (bold) t.setTypeface(t.getTypeface(), android.graphics.Typeface.BOLD);
        return t;
    }

    public static Button button(Context c, String s, int bg, View.OnClickListener l) {
        // A background colour replaces the button's default drawable, and setAllCaps(false) keeps
        // the label's own case.
        Button b = new Button(c); b.setText(s); b.setTextColor(0xFFFFFFFF); b.setBackgroundColor(bg); b.setAllCaps(false); b.setOnClickListener(l);
        return b;
    }

    public static void toast(Context c, String s) { Toast.makeText(c, s, Toast.LENGTH_SHORT).show(); }

    /** An app's card: name, category and downloads, its description; a tap opens its detail. */
    public static View appCard(Context c, JSONObject a) {
        LinearLayout card = card(c);
        card.addView(text(c, a.optString("name"), 16, true, 0xFF212121));
        card.addView(text(c, a.optString("category") + " · 下载 " + a.optInt("downloads"), 12, false, 0xFF9E9E9E));
        // A missing or empty description adds no line.
        if (!a.optString("description").isEmpty()) card.addView(text(c, a.optString("description"), 14, false, 0xFF616161));
        int id = a.optInt("id");
        // optInt gives 0 for a missing id, so only cards with a positive id open a detail screen.
        if (id > 0) card.setOnClickListener(v -> c.startActivity(new Intent(c, AppDetailActivity.class).putExtra("app_id", id)));
        return card;
    }

    /** A ranking row: "rank. name" and its downloads. */
    public static View appRow(Context c, JSONObject a, int rank) {
        // For example, rank 3, name X and 120 downloads give "3. X   下载 120".
        TextView t = text(c, rank + ". " + a.optString("name") + "   下载 " + a.optInt("downloads"), 15, false, 0xFF212121);
        int p = dp(c, 10); t.setPadding(p, p, p, p);
        return t;
    }
}
