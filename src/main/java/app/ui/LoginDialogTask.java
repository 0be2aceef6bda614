/*
 * A UI-thread task whose type picks one of four jobs. Type 0 finishes a login attempt for
 * LoginFragment, and type 1 filters app names against a search box. Type 2 shows search results
 * with user entries first, and type 3 asks the user to approve a one-tap login. The five Object
 * fields mean different things for each type, and each branch casts them back. The five-String
 * constructor always builds type 3, and the generic constructor takes the type as given.
 */
package app.ui;

import callback.ChangelogCallback;
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import com.bralelix.client.RequestsActivity;
import com.bralelix.client.SearchActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.internal.connection.RealCall;

public final class LoginDialogTask implements Runnable {

    public final Object target;

    public final Object text1;
    public final Object text2;

    public final Object extra;
    public final Object flag;
    public final int type;

    public LoginDialogTask(Activity activity, String text1, String text2, String extra, String flag) {
        this.type = 3;
        this.target = activity;
        this.text1 = text1;
        this.text2 = text2;
        this.extra = extra;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int type = this.type;
        // i is used only as the loop index of the type 1 filter.
        int i = 0;
        Object extra = this.extra;
        Object text2 = this.text2;
        Object text1 = this.text1;
        Object flag = this.flag;
        Object target = this.target;
        switch (type) {
            case 0:
                LoginFragment fragment = (LoginFragment) target;
                Boolean success = (Boolean) flag;
                String message = (String) text1;
                String email = (String) text2;
                String secret = (String) extra;
                // Nothing happens unless isAdded() returns true. On failure the server message is shown
                // as a long toast.
                if (fragment.isAdded()) {
                    // The buttons are enabled again only on failure. On success this branch leaves
                    // them alone while the token request runs.
                    if (!success) {
                        fragment.setButtonsEnabled(true);
                        Toast.makeText(fragment.getContext(), message, Toast.LENGTH_LONG).show();
                        break;
                    } else {
                        // Fetch a CSRF token before continuing
                        ChangelogCallback callback = new ChangelogCallback(4, fragment);
                        // This is a GET to the base URL plus /api/auth/csrf. Its reply goes to an
                        // AuthCallback of kind 1, which carries the email and secret along with a
                        // ChangelogCallback of kind 4 bound to the fragment.
                        okhttp3.Call call = ApiClient.httpClient.newCall(ApiClient.newGetRequest(ApiClient.base + "/api/auth/csrf").build());
                        AuthCallback holder = new AuthCallback(1, callback, email, secret);
                        ((RealCall) call).enqueue(holder);
                        break;
                    }
                }
                return;
            case 1:
                EditText input = (EditText) target;
                List items = (List) flag;
                List indices = (List) text1;
                String[] allNames = (String[]) text2;
                ArrayAdapter adapter = (ArrayAdapter) extra;
                // Both the query and each name are lowercased, so matching is a case-insensitive
                // substring test, and an empty query keeps every name. For example, "map" keeps
                // "Maps" and "Open Map".
                String query = input.getText().toString().trim().toLowerCase();
                items.clear();
                indices.clear();
                // items and indices grow together, so indices.get(n) is the position in allNames
                // of the name shown at row n.
                for (; i < allNames.length; i++) {
                    if (query.isEmpty() || allNames[i].toLowerCase().contains(query)) {
                        items.add(allNames[i]);
                        indices.add(i);
                    }
                }
                // When nothing matches, a placeholder row is added with index -1. The -1 marks a
                // row that doesn't point into allNames.
                if (indices.isEmpty()) {
                    items.add("（无匹配应用）");
                    indices.add(-1);
                }
                adapter.notifyDataSetChanged();
                break;
            case 2:
                SearchActivity activity = (SearchActivity) target;
                boolean[] flagsA = (boolean[]) flag;
                boolean[] flagsB = (boolean[]) text1;
                List entries = (List) text2;
                List labels = (List) extra;
                // Nothing is shown until both flagsA[0] and flagsB[0] are true.
                if (flagsA[0] && flagsB[0]) {
                    if (entries.size() > 1) {
                        // Move user entries ahead of the other results
                        ArrayList order = new ArrayList();
                        for (int k = 0; k < entries.size(); k++) {
                            if ("user".equals(((Object[]) entries.get(k))[0])) {
                                order.add(k);
                            }
                        }
                        for (int k = 0; k < entries.size(); k++) {
                            if (!"user".equals(((Object[]) entries.get(k))[0])) {
                                order.add(k);
                            }
                        }
                        ArrayList sortedEntries = new ArrayList();
                        ArrayList sortedLabels = new ArrayList();
                        for (Integer integer : (ArrayList<Integer>) order) {
                            int intValue = integer;
                            // labels is rebuilt with the same indices, so labels.get(k) still
                            // describes entries.get(k). The adapter shows labels while the click
                            // listener receives entries, so the two must stay aligned.
                            sortedEntries.add((Object[]) entries.get(intValue));
                            sortedLabels.add((String) labels.get(intValue));
                        }
                        entries.clear();
                        entries.addAll(sortedEntries);
                        labels.clear();
                        labels.addAll(sortedLabels);
                    }
                    // An empty result shows one "无匹配结果" row, while entries stays empty.
                    if (labels.isEmpty()) {
                        labels.add("无匹配结果");
                    }
                    activity.resultList.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, labels));
                    activity.resultList.setOnItemClickListener(new ListItemClickListener(activity, entries, 2));
                }
                break;
            default:
                Activity hostActivity = (Activity) target;
                String name = (String) text1;
                String sub = (String) text2;
                String extraText = (String) extra;
                String flagText = (String) flag;
                // setCancelable(false) means the user must press one of the buttons. Refusing only
                // dismisses the dialog. Allowing passes sub, extraText, name and flagText to a
                // DialogActionListener of kind 2. A null name is replaced in the message by a
                // generic word for the other party.
                new AlertDialog.Builder(hostActivity).setTitle("一键登录授权").setMessage("是否允许 " + (name == null ? "对方" : name) + " 登录云烟市场？\n\n允许后，该应用可以获取：\n· 你的账号信息\n· ID\n· 账号下的好友关系").setCancelable(false).setNegativeButton("拒绝", new DismissClickListener()).setPositiveButton("允许", new DialogActionListener(hostActivity, sub, extraText, name, flagText, 2)).show();
                break;
        }
    }

    /**
     * The arguments come in a different order from the fields: flag comes second and text1 third.
     */
    public LoginDialogTask(Object target, Object flag, Object text1, Serializable text2, Object extra, int type) {
        this.type = type;
        this.target = target;
        this.flag = flag;
        this.text1 = text1;
        this.text2 = text2;
        this.extra = extra;
    }
}
