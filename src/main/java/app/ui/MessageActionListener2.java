/*
 * Handles a dialog button on a message in MessagesActivity; kind, fixed at construction, picks the
 * action. The choices are approve (0), reject (1), flip the current decision (2), or open the
 * related app's detail page (any other kind). The which argument is never read, so the listener
 * behaves the same on whichever button it is attached to.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.MessagesActivity;

import org.json.JSONObject;

public final class MessageActionListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final MessagesActivity activity;
    public final JSONObject payload;

    public MessageActionListener2(MessagesActivity activity, JSONObject payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface ignored, int which) {
        String decision;
        switch (kind) {
            case 0:
                activity.showReviewDialog("approve", payload);
                return;
            case 1:
                activity.showReviewDialog("reject", payload);
                return;
            case 2:
                // Kind 2 reverses the current status: an "approved" message leads to a reject
                // dialog, and any other status, including a missing one, leads to approve.
                decision = "approved".equals(payload.optString("status")) ? "reject" : "approve";
                activity.showReviewDialog(decision, payload);
                return;
            default:
                Intent detailIntent = new Intent(activity, AppDetailActivity.class);
                // The message's "appSlug" becomes the "slug" extra; a missing key gives an empty
                // string.
                detailIntent.putExtra("slug", payload.optString("appSlug"));
                activity.startActivity(detailIntent);
                return;
        }
    }
}
