/*
 * Handles the reply to a user-list request for the fragment. On success it parses the body's items
 * array into two parallel lists, ids and display names, and posts them to the UI thread in a
 * FollowListRunnable. Mode 0 and the other modes parse in the same way and differ only in the mode
 * number they pass to that runnable, 1 versus 0. A failed response, a fragment without an activity
 * or a parse error ends quietly, with nothing posted.
 */
package app.ui;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemsLoadCallback implements ResponseCallback3 {
    public final int mode;
    public final MineFragment owner;

    public ItemsLoadCallback(MineFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onResponse(int code, String body, boolean success) {
        switch (this.mode) {
            case 0:
                if (success) {
                    MineFragment fragment = this.owner;
                    // Parsing is skipped when getActivity() returns null.
                    if (fragment.getActivity() != null) {
                        try {
                            JSONObject json = new JSONObject(body);
                            // A missing or non-array items field leaves both lists empty, and the
                            // empty lists are still posted.
                            JSONArray list = json.optJSONArray("items");
                            ArrayList<String> names = new ArrayList<>();
                            ArrayList<String> ids = new ArrayList<>();
                            if (list != null) {
                                for (int j = 0; j < list.length(); j++) {
                                    JSONObject obj = list.getJSONObject(j);
                                    // Names and ids are added in the same pass, so index i of both
                                    // lists refers to the same entry. An item without a name gets
                                    // the fixed default label, and one without an id gets an empty
                                    // string; for example, {"id":"7"} gives id 7 with the default
                                    // name.
                                    names.add(obj.optString("name", "用户"));
                                    ids.add(obj.optString("id", ""));
                                }
                            }
                            this.owner.requireActivity().runOnUiThread(new FollowListRunnable(this.owner, ids, names, 1));
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            default:
                if (success) {
                    MineFragment fragment2 = this.owner;
                    if (fragment2.getActivity() != null) {
                        try {
                            JSONObject json2 = new JSONObject(body);
                            JSONArray list2 = json2.optJSONArray("items");
                            ArrayList<String> names2 = new ArrayList<>();
                            ArrayList<String> ids2 = new ArrayList<>();
                            if (list2 != null) {
                                for (int i = 0; i < list2.length(); i++) {
                                    JSONObject obj2 = list2.getJSONObject(i);
                                    names2.add(obj2.optString("name", "用户"));
                                    ids2.add(obj2.optString("id", ""));
                                }
                            }
                            // This mode passes ids before names too, with mode 0.
                            this.owner.requireActivity().runOnUiThread(new FollowListRunnable(this.owner, ids2, names2, 0));
                        } catch (Exception e) {
                        }
                    }
                }
                break;
        }
    }
}
