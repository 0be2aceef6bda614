/*
 * The upload screen's callback, acting both as a response callback and as a list listener. Kinds 0
 * and 1 take an app id from a successful reply and store it on the activity. Kind 3 and every
 * other kind pass the result to the UI thread as an UploadResultRunnable. onListLoaded ignores
 * kind and always hands the list to a ResponseHandler2 of type 15.
 */
package app.ui;

import android.app.Activity;

import com.bralelix.client.UploadAppActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public final class UploadAppCallback implements ResponseCallback3, SelectionListener, PlaceholderMarker {

    public final UploadAppActivity activity;
    public final int kind;

    public UploadAppCallback(UploadAppActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onListLoaded(ArrayList list, boolean success) {
        Activity activity = this.activity;
        activity.runOnUiThread(new ResponseHandler2(15, activity, list, success));
    }

    @Override
    public final void onResponse(int code, String body, boolean success) {
        int kind = this.kind;
        UploadAppActivity activity = this.activity;
        switch (kind) {
            case 0:
                if (success) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // The id comes from a nested "app" object when there is one, or from the
                        // top level otherwise. For example, {"app":{"id":"a1"}} and {"id":"a1"}
                        // both give "a1". An empty or missing id leaves appId unchanged.
                        String id = (json.has("app") ? json.getJSONObject("app") : json).optString("id", "");
                        if (!id.isEmpty()) {
                            activity.appId = id;
                            break;
                        }
                    } catch (Exception e) {
                        // Bad JSON, or an "app" value that isn't an object, is ignored without a
                        // message.
                        break;
                    }
                }
                break;
            case 1:
                if (success) {
                    try {
                        JSONObject json2 = new JSONObject(body);
                        String id2 = (json2.has("app") ? json2.getJSONObject("app") : json2).optString("id", "");
                        if (!id2.isEmpty()) {
                            activity.appId = id2;
                            break;
                        }
                    } catch (Exception e) {
                        break;
                    }
                }
                break;
            case 3:
                // Kind 3 builds result task 0. Kind 2 and any kind above 3 reach the default and
                // build task 1.
                activity.runOnUiThread(new UploadResultRunnable(activity, success, body, 0));
                return;
            default:
                activity.runOnUiThread(new UploadResultRunnable(activity, success, body, 1));
                return;
        }
    }
}
