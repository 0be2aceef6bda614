/*
 * Handles clicks for three unrelated screens, chosen by which constructor built the listener. Mode
 * 0 validates a claim form and posts it as JSON, mode 1 cycles a type selector and enables inputs
 * to match, and mode 2 highlights the first tab and reloads claims. The eight generic fields hold
 * each constructor's arguments in different slots, and onClick casts them back by the same
 * mapping. A constructor and its switch branch must therefore be changed together.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import util.TextUtils2;

import com.bralelix.client.AppDetailActivity;
import com.bralelix.client.MessageAdminActivity;
import com.bralelix.client.MessagesActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DialogClickListener implements View.OnClickListener {
    /**
     * Set only by the constructors to 0, 1 or 2. Mode 2 is served by the default branch.
     */
    public final int mode;
    public final Object owner;
    public final TextView firstField;
    public final TextView secondField;
    public final KeyEvent.Callback control;
    public final TextView thirdField;
    public final Object extra;
    public final Object data;

    /**
     * Claim-form constructor. The dialog goes into control, the four inputs go into the three text
     * slots and extra, and the list of extra developers goes into data.
     */
    public DialogClickListener(AlertDialog alertDialog, EditText editText, EditText editText2, EditText editText3, EditText editText4, AppDetailActivity appDetailActivity, List list) {
        this.mode = 0;
        this.owner = appDetailActivity;
        this.firstField = editText;
        this.secondField = editText2;
        this.control = alertDialog;
        this.thirdField = editText3;
        this.extra = editText4;
        this.data = list;
    }

    /**
     * Type-cycler constructor. owner holds a one-element int array that acts as a mutable index
     * shared with the creator. extra holds the type keys and data holds the display names at the
     * same positions.
     */
    public DialogClickListener(int[] iArr, String[] strArr, Button button, String[] strArr2, EditText editText, EditText editText2, EditText editText3) {
        this.mode = 1;
        this.owner = iArr;
        this.extra = strArr;
        this.control = button;
        this.data = strArr2;
        this.firstField = editText;
        this.secondField = editText2;
        this.thirdField = editText3;
    }

    /**
     * Tab constructor. The three buttons go into the text slots, and the three indicator views go
     * into extra, control and data.
     */
    public DialogClickListener(MessagesActivity messagesActivity, Button button, Button button2, Button button3, View view, View view2, View view3) {
        this.mode = 2;
        this.owner = messagesActivity;
        this.firstField = button;
        this.secondField = button2;
        this.thirdField = button3;
        this.extra = view;
        this.control = view2;
        this.data = view3;
    }

    @Override
    public final void onClick(View unused) {
        switch (this.mode) {
            case 0:
                AppDetailActivity appDetailActivity = (AppDetailActivity) this.owner;
                EditText editText = (EditText) this.firstField;
                EditText editText2 = (EditText) this.secondField;
                Dialog alertDialog = (AlertDialog) this.control;
                EditText editText3 = (EditText) this.thirdField;
                EditText editText4 = (EditText) this.extra;
                List list = (List) this.data;
                String contact = editText.getText().toString().trim();
                String intro = TextUtils2.textOf(editText2);
                // Both contact (trimmed here) and intro must be non-empty. Otherwise a toast is
                // shown and the dialog stays open so the user can correct the form.
                if (contact.isEmpty() || intro.isEmpty()) {
                    Toast.makeText(appDetailActivity, "\u8054\u7cfb\u65b9\u5f0f\u548c\u5e94\u7528\u4ecb\u7ecd\u4e3a\u5fc5\u586b\u9879", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is dismissed only after validation passes.
                alertDialog.dismiss();
                // A null slug is sent as an empty string, so the appSlug key is always present in
                // the body.
                String slug = "";
                String appSlug = appDetailActivity.appInfo.slug;
                if (appSlug != null) {
                    slug = appSlug;
                }
                String link = TextUtils2.textOf(editText3);
                String group = TextUtils2.textOf(editText4);
                // Callback mode 9 receives both the server reply and the local failure reported in
                // the catch below.
                AppDetailResultCallback appDetailResultCallback = new AppDetailResultCallback(appDetailActivity, 9);
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("appSlug", slug);
                    jSONObject.put("contact", contact);
                    jSONObject.put("intro", intro);
                    jSONObject.put("link", link);
                    jSONObject.put("group", group);
                    // extraDevs is always an array; a null list becomes an empty JSON array.
                    jSONObject.put("extraDevs", new JSONArray(list == null ? new ArrayList() : list));
                    // OkHttp's post() makes this a POST with the JSON body, whatever the builder's
                    // name says. When there is no cookie, an empty Cookie header is sent. The
                    // reply arrives asynchronously through enqueueRequest.
                    ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/claims")
                            .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                            .post(RequestBody.create(jSONObject.toString(), MediaType.parse("application/json")))
                            .build(), appDetailResultCallback);
                    return;
                } catch (Exception e) {
                    // Any exception while building the JSON or the request is reported to the same
                    // callback as code -1, with the exception text and a false flag. The caller
                    // therefore sees a single failure path.
                    appDetailResultCallback.onResponse(-1, e.toString(), false);
                    return;
                }
            case 1:
                int[] typeIndex = (int[]) this.owner;
                String[] types = (String[]) this.extra;
                Button typeButton = (Button) this.control;
                String[] typeNames = (String[]) this.data;
                EditText firstInput = (EditText) this.firstField;
                EditText secondInput = (EditText) this.secondField;
                EditText thirdInput = (EditText) this.thirdField;
                // Advances and wraps the shared index; types must be non-empty. Example: with 3
                // types and index 2, (2 + 1) % 3 = 0, so the selector returns to the first type.
                typeIndex[0] = (typeIndex[0] + 1) % types.length;
                // typeNames is read at the same index as types, so both arrays must have the same
                // length.
                typeButton.setText("\u7c7b\u578b: " + typeNames[typeIndex[0]]);
                // The first input is enabled only for "popup". The second and third are enabled
                // for "popup" or "important". Every other type disables all three.
                boolean isPopup = "popup".equals(types[typeIndex[0]]);
                firstInput.setEnabled(isPopup);
                secondInput.setEnabled(isPopup || "important".equals(types[typeIndex[0]]));
                thirdInput.setEnabled(isPopup || "important".equals(types[typeIndex[0]]));
                return;
            default:
                MessagesActivity messagesActivity = (MessagesActivity) this.owner;
                Button button = (Button) this.firstField;
                Button button2 = (Button) this.secondField;
                Button button3 = (Button) this.thirdField;
                View view = (View) this.extra;
                View view2 = (View) this.control;
                View view3 = (View) this.data;
                // Gives the first button and its indicator the highlight color, grays the other
                // two buttons and clears their indicators. Only then does it request the claims
                // list.
                button.setTextColor(-14776091);
                button2.setTextColor(-7829368);
                button3.setTextColor(-7829368);
                view.setBackgroundColor(-14776091);
                view2.setBackgroundColor(0);
                view3.setBackgroundColor(0);
                messagesActivity.loadClaims();
                return;
        }
    }
}
