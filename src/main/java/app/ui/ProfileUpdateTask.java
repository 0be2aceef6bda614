/*
 * A UI-thread task that applies a finished follow-related request to ProfileActivity. Action 0
 * ends a follow toggle: it enables the button again, labels it from the reply's "following" flag,
 * and moves the follower count by one. Action 1 lists the followers in a dialog, and any other
 * action only sets the button label from "following".
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.bralelix.client.ProfileActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileUpdateTask implements Runnable {

    public final ProfileActivity profile;

    public final boolean success;
    public final String json;
    public final int action;

    public ProfileUpdateTask(ProfileActivity profile, boolean success, String json, int action) {
        this.action = action;
        this.profile = profile;
        this.success = success;
        this.json = json;
    }

    @Override
    public final void run() {
        int action = this.action;
        String followed = "已关注";
        boolean success = this.success;
        ProfileActivity profile = this.profile;
        String json = this.json;
        switch (action) {
            case 0:
                View followButton = profile.followButton;
                int delta = 1;
                // The button is enabled again before success is checked, so a failed toggle can be
                // retried.
                followButton.setEnabled(true);
                if (!success) {
                    Toast.makeText(profile, "操作失败", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    try {
                        // A missing "following" counts as false. With selectedTab at 10, true
                        // gives 11 and the text "粉丝11", while false gives 9 and the label "关注".
                        boolean optBoolean = new JSONObject(json).optBoolean("following", false);
                        profile.followButton.setText(!optBoolean ? "关注" : followed);
                        profile.selectedTab += !optBoolean ? -1 : delta;
                        profile.statsText.setText("粉丝" + profile.selectedTab);
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
            case 1:
                if (!success) {
                    Toast.makeText(profile, "加载失败", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    try {
                        // A missing "items" array gives an empty dialog titled with 0 instead of
                        // an error.
                        JSONArray array = new JSONObject(json).optJSONArray("items");
                        ArrayList names = new ArrayList();
                        ArrayList ids = new ArrayList();
                        if (array != null) {
                            for (int index = 0; index < array.length(); index++) {
                                JSONObject jsonObject = array.getJSONObject(index);
                                // names and ids stay parallel. A missing name shows "用户" and a
                                // missing id becomes "". The listener of kind 14 gets ids, which
                                // line up with the dialog rows by index.
                                names.add(jsonObject.optString("name", "用户"));
                                ids.add(jsonObject.optString("id", ""));
                            }
                        }
                        new AlertDialog.Builder(profile).setTitle("粉丝（" + names.size() + "）").setItems((CharSequence[]) names.toArray(new String[0]), new AdminDialogClickListener(profile, 14, ids)).show();
                        break;
                    } catch (Exception ex) {
                        // Any parse error, including an item that isn't an object, ends with this
                        // toast and no dialog.
                        Toast.makeText(profile, "解析失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            default:
                // A failed request in this branch shows nothing.
                if (success) {
                    try {
                        boolean following = new JSONObject(json).optBoolean("following", false);
                        profile.followButton.setText(!following ? "关注" : followed);
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
                break;
        }
    }
}
