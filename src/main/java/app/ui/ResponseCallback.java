/*
 * Serves HomeFragment as a network callback, a string callback and a pull-to-refresh listener at
 * once. Responses are parsed on the calling thread, and the results are posted through
 * requireActivity().runOnUiThread, but only while the fragment isAdded. onResult opens the detail
 * screen for the given string, and onRefresh reloads the apps.
 */
package app.ui;

import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bralelix.client.AppDetailActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mode 0 counts unread messages; other modes build the home list.
 */
public final class ResponseCallback implements ResponseCallback3, StringCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Chooses the branch in onResponse; onResult and onRefresh ignore it.
     */
    public final int mode;
    public final HomeFragment host;

    @Override
    public final void onResult(String str) {
        // The string is passed to AppDetailActivity.createIntent. This needs an attached fragment
        // because of requireContext().
        this.host.startActivity(AppDetailActivity.createIntent(this.host.requireContext(), str));
    }

    @Override
    public final void onResponse(int code, String body, boolean success) {
        switch (this.mode) {
            case 0:
                if (success) {
                    // On failure, or when the fragment is detached, nothing is posted and the
                    // badge keeps its old value.
                    if (this.host.isAdded()) {
                        int unread = 0;
                        try {
                            JSONArray jSONArray2 = new JSONObject(body).getJSONArray("list");
                            for (int i3 = 0; i3 < jSONArray2.length(); i3++) {
                                JSONObject jSONObject2 = jSONArray2.getJSONObject(i3);
                                // An entry counts when "read" is false or missing and its type is
                                // not "welcome". Example:
                                // [{read:false,type:"welcome"},{read:false},{read:true}] gives 1.
                                if (!jSONObject2.optBoolean("read")) {
                                    if (!"welcome".equals(jSONObject2.optString("type"))) {
                                        unread++;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        this.host.requireActivity().runOnUiThread(new UnreadBadgeUpdater(this.host, unread, 0));
                    }
                }
                return;
            default:
                if (this.host.isAdded()) {
                    ArrayList arrayList = null;
                    if (success) {
                        try {
                            JSONObject jSONObject = new JSONObject(body);
                            int i3;
                            // Any layout other than home, including a body with no layout field,
                            // goes through AppInfo.parseList and then the shared handler below.
                            if (!"home".equals(jSONObject.optString("layout"))) {
                                arrayList = AppInfo.parseList(body);
                            } else {
                                // Flattens four sections in a fixed order (top, recommend, latest,
                                // ranking) into one array. Each non-empty section is preceded by a
                                // marker object carrying "_header". Missing or empty sections are
                                // skipped.
                                JSONArray jSONArray = new JSONArray();
                                new JSONObject();
                                String[] strArr = new String[]{"top", "recommend", "latest", "ranking"};
                                String[] strArr2 = new String[]{"\u7f6e\u9876\u5e94\u7528", "\u63a8\u8350\u5e94\u7528", "\u6700\u65b0\u4e0a\u67b6", "\u6392\u884c\u699c"};
                                for (i3 = 0; i3 < 4; i3++) {
                                    JSONArray optJSONArray2 = jSONObject.optJSONArray(strArr[i3]);
                                    if (optJSONArray2 != null) {
                                        if (optJSONArray2.length() != 0) {
                                            TextView textView = new TextView(this.host.getContext());
                                            textView.setText(strArr2[i3]);
                                            textView.setTextSize(15.0f);
                                            textView.setPadding(32, 32, 32, 8);
                                            textView.setTypeface(null, 1);
                                            JSONObject jSONObject2 = new JSONObject();
                                            jSONObject2.put("_header", strArr2[i3]);
                                            jSONArray.put(jSONObject2);
                                            for (int i5 = 0; i5 < optJSONArray2.length(); i5++) {
                                                jSONArray.put(optJSONArray2.getJSONObject(i5));
                                            }
                                        }
                                    }
                                }
                                jSONObject.optJSONArray("normal");
                                jSONObject.optInt("total", 0);
                                ArrayList arrayList2 = new ArrayList();
                                // The header markers are dropped again here, so the list holds
                                // only app entries in section order. Example: top 2, recommend 0
                                // and latest 3 give 5 AppInfo objects.
                                for (i3 = 0; i3 < jSONArray.length(); i3++) {
                                    JSONObject jSONObject3 = jSONArray.getJSONObject(i3);
                                    if (!jSONObject3.has("_header")) {
                                        arrayList2.add(AppInfo.parseObject(jSONObject3));
                                    }
                                }
                                // The home layout goes to ResultCallback mode 7 and returns, so
                                // ResponseHandler2 is skipped for it.
                                this.host.requireActivity().runOnUiThread(new ResultCallback(this.host, 7, arrayList2));
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Reached for non-home layouts, failed requests and parse exceptions. The list
                    // is null when the request failed or parsing threw, including a throw inside
                    // the home branch.
                    this.host.requireActivity().runOnUiThread(new ResponseHandler2(6, this.host, arrayList, success));
                }
                return;
        }
    }

    /** Mode 2: the list was pulled down. */
    @Override
    public final void onRefresh() {
        this.host.loadApps();
    }

    public ResponseCallback(HomeFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }
}
