/*
 * Fetches a ranking from the server's /api/ranking endpoint and shows it in one ListView, either
 * as ranked apps or as developers ranked by followers gained. onCreate wires three tab buttons,
 * each with its own int code, and starts the request with a result callback. Nothing in this class
 * fills allApps, categoryNames or followRanking. Their contents and the mode flags come from
 * outside callers before populateCategorySpinner or refreshList runs. refreshList rebuilds the
 * adapter and click listener from those public fields, so it must be called again after any of
 * them changes.
 */
package com.bralelix.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.raltenia.ysc.R;

import app.ui.ApiClient;
import app.ui.FilterSelectListener;
import app.ui.ListItemClickListener;
import app.ui.RankItemClickListener;
import app.ui.RankResultCallback;
import app.ui.RankTabClickListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class RankActivity extends Activity {
    public static final int DEFAULT_ID;
    public ListView rankList;
    public Spinner categorySpinner;
    public ArrayList allApps = new ArrayList();
    public ArrayList categoryNames = new ArrayList();
    public boolean showAll = true;
    public String selectedCategory = "";
    public ArrayList followRanking = new ArrayList();
    public boolean followMode = false;

    static {
        DEFAULT_ID = 0;
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_rank);
        rankList = (ListView) findViewById(R.id.list_rank);
        categorySpinner = (Spinner) findViewById(R.id.spinner_cat);

        findViewById(R.id.tab_all).setOnClickListener(new RankTabClickListener(this, 0));
        findViewById(R.id.tab_cat).setOnClickListener(new RankTabClickListener(this, 1));
        findViewById(R.id.tab_pub).setOnClickListener(new RankTabClickListener(this, 2));

        RankResultCallback callback = new RankResultCallback(this, 0);
        ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/ranking").build(), callback);
    }

    /**
     * Builds a new list for the spinner with a fixed first entry, so category names start at
     * position 1. The same list goes to the selection listener, so positions it receives line up
     * with these entries.
     */
    public final void populateCategorySpinner() {
        java.util.ArrayList displayItems = new java.util.ArrayList();
        displayItems.add("\u9009\u62e9\u5206\u7c7b");
        displayItems.addAll(categoryNames);
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this, R.layout.item_rank, displayItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(spinnerAdapter);
        categorySpinner.setOnItemSelectedListener(new FilterSelectListener(this, displayItems, 0));
    }

    /**
     * Chooses one of three views: follow mode wins over everything, then showAll, then filtering
     * by selectedCategory. Ranks are the position in the list shown plus one, so they restart at 1
     * inside a category. For example, an app that is third overall but first in its category
     * appears as "1.".
     */
    public final void refreshList() {
        if (followMode) {
            if (followRanking.isEmpty()) {
                ArrayAdapter emptyAdapter = new ArrayAdapter(this, R.layout.item_rank, new ArrayList(java.util.Arrays.asList(new String[]{"\u8fd130\u5929\u6682\u65e0\u5173\u6ce8\u6570\u636e"})));
                rankList.setAdapter(emptyAdapter);
                // The only row here is a fixed message, so item clicks are switched off instead of
                // being left on a listener from a previous view.
                rankList.setOnItemClickListener(null);
            } else {
                java.util.ArrayList displayItems = new java.util.ArrayList();
                for (int i = 0; i < followRanking.size(); i++) {
                    JSONObject developer = (JSONObject) followRanking.get(i);
                    // Missing followGain or appCount fields show as 0 rather than failing.
                    displayItems.add((i + 1) + ". " + developer.optString("name") + "  +" + developer.optInt("followGain", 0) + "\u7c89\uff08\u8fd130\u5929\uff09  \u5e94\u7528x" + developer.optInt("appCount", 0));
                }
                ArrayAdapter followAdapter = new ArrayAdapter(this, R.layout.item_rank, displayItems);
                rankList.setAdapter(followAdapter);
                rankList.setOnItemClickListener(new RankItemClickListener(this));
            }
            return;
        }
        java.util.ArrayList shownApps = new java.util.ArrayList();
        if (showAll) {
            shownApps.addAll(allApps);
        } else {
            // No category chosen yet: show an empty list
            if (selectedCategory.isEmpty()) {
                rankList.setAdapter(null);
                return;
            }
            for (int i = 0; i < allApps.size(); i++) {
                JSONObject app = (JSONObject) allApps.get(i);
                // An app with no category field is counted under the fallback string passed to
                // optString, so it matches only when that exact string is selected.
                if (selectedCategory.equals(app.optString("category", "\u5176\u4ed6"))) {
                    shownApps.add(app);
                }
            }
        }
        java.util.ArrayList displayItems = new java.util.ArrayList();
        for (int i = 0; i < shownApps.size(); i++) {
            JSONObject app = (JSONObject) shownApps.get(i);
            int rank = i + 1;
            // Each row joins name, avgScore, ratingCount and downloads, with 0.0 or 0 used for
            // missing fields.
            displayItems.add(rank + ". " + app.optString("name") + "  \u2605" + app.optDouble("avgScore", 0.0) + "\uff08" + app.optInt("ratingCount", 0) + "\u4eba\u8bc4\uff09  \u2193" + app.optInt("downloads", 0));
        }
        ArrayAdapter rankAdapter = new ArrayAdapter(this, R.layout.item_rank, displayItems);
        rankList.setAdapter(rankAdapter);
        // The listener gets shownApps and not allApps, so a tapped position maps to the filtered
        // list.
        rankList.setOnItemClickListener(new ListItemClickListener(this, shownApps, 1));
    }
}
