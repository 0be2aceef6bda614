/*
 * Opens a detail screen for a tapped list row; kind sets the owner's type and the shape of the
 * items. Kind 0 has a MineFragment and user id strings that open a profile. Kind 1 has a
 * RankActivity and JSONObjects whose slug opens the app detail. Any other kind has a
 * SearchActivity and two-element arrays tagged as a user or an app.
 */
package app.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.ProfileActivity;
import com.bralelix.client.RankActivity;
import com.bralelix.client.SearchActivity;

import java.util.List;

import org.json.JSONObject;

public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;
    public final List items;

    public ListItemClickListener(Object owner, List items, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                MineFragment fragment = (MineFragment) this.owner;
                // Out-of-range positions and blank ids are ignored, so the tap opens nothing.
                if (position >= 0 && position < this.items.size()) {
                    String id2 = (String) this.items.get(position);
                    if (!id2.isEmpty()) {
                        fragment.startActivity(ProfileActivity.createIntent(fragment.getContext(), id2));
                    }
                }
                break;
            }
            case 1: {
                RankActivity activity = (RankActivity) this.owner;
                // An out-of-range position or a row with no slug throws inside the try, and the
                // catch drops it, so the tap does nothing.
                try {
                    JSONObject item = (JSONObject) this.items.get(position);
                    Intent intent = AppDetailActivity.createIntent(activity, item.getString("slug"));
                    activity.startActivity(intent);
                    break;
                } catch (Exception e) {
                    break;
                }
            }
            default: {
                SearchActivity activity2 = (SearchActivity) this.owner;
                if (position >= 0 && position < this.items.size()) {
                    Object[] entry = (Object[]) this.items.get(position);
                    // entry[0] is the tag. "user" means entry[1] is a JSONObject whose id opens a
                    // profile; optString yields an empty id when it is absent. Any other tag
                    // treats entry[1] as an AppInfo whose slug opens the app detail.
                    if ("user".equals(entry[0])) {
                        JSONObject u = (JSONObject) entry[1];
                        Intent intent2 = ProfileActivity.createIntent(activity2, u.optString("id"));
                        activity2.startActivity(intent2);
                    } else {
                        AppInfo app = (AppInfo) entry[1];
                        Intent intent3 = AppDetailActivity.createIntent(activity2, app.slug);
                        activity2.startActivity(intent3);
                    }
                    break;
                } else {
                    break;
                }
            }
        }
    }
}
