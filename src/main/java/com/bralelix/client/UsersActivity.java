/*
 * Adds a search row with a refresh button above the layout's recycler, built in code, then loads
 * every user with one GET. The reply is posted to the UI thread as a CatAppsUiTask with code 6.
 * renderUsers keeps a full copy in allUsers, and filterUsers replaces users with the entries that
 * match the search text. Both the text watcher and the refresh button use action code 8.
 */
package com.bralelix.client;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltenia.ysc.R;

import base.BaseActivity;

import java.util.ArrayList;

import app.ui.ActionTextWatcher;
import app.ui.AdminClickListener;
import app.ui.ApiClient;
import app.ui.CatAppsUiTask;
import app.ui.MultiListAdapter;
import app.ui.ResponseCallback3;

import org.json.JSONObject;

/** Staff: the users, filtered by name or e-mail; a row opens the profile, its buttons suspend or set the role. */
public class UsersActivity extends BaseActivity implements ResponseCallback3 {
    public static final int DEFAULT_VALUE = 0;
    /** The users shown; loadUsers fills it with all of them before renderUsers filters it. */
    public ArrayList users = new ArrayList();
    /**
     * Keeps the full list, so repeated filtering never loses rows; users holds only the subset
     * currently shown.
     */
    public final ArrayList allUsers = new ArrayList();
    public MultiListAdapter adapter;
    public EditText searchInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("用户管理");
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayout parent = (LinearLayout) recycler.getParent();
        LinearLayout searchRow = new LinearLayout(this);
        // These paddings are raw pixels, not dp.
        searchRow.setPadding(24, 16, 24, 8);
        searchInput = new EditText(this);
        searchInput.setHint("搜索用户名或邮箱");
        searchInput.setSingleLine(true);
        // Width 0 with weight 1 lets the field take all the space the button leaves; -2 is
        // WRAP_CONTENT.
        searchRow.addView(searchInput, new LinearLayout.LayoutParams(0, -2, 1f));
        Button refresh = new Button(this);
        refresh.setText("刷新");
        refresh.setOnClickListener(new AdminClickListener(8, this));
        searchRow.addView(refresh);
        // Index 0 puts the search row above the recycler inside their parent LinearLayout.
        parent.addView(searchRow, 0);
        searchInput.addTextChangedListener(new ActionTextWatcher(this, 8));
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiListAdapter(this);
        recycler.setAdapter(adapter);
        loadUsers();
    }

    public final void loadUsers() {
        ApiClient.getByPath("/api/admin/users", this);
    }

    @Override
    public void onResponse(int code, String body, boolean success) {
        // Replies arrive off the main thread, so the view work is posted to the UI thread.
        runOnUiThread(new CatAppsUiTask(this, success, code, body, 6));
    }

    /** Keeps the freshly loaded list, then shows it filtered. */
    public final void renderUsers() {
        // Copying instead of keeping a reference matters because filterUsers then replaces users.
        allUsers.clear();
        allUsers.addAll(users);
        filterUsers();
    }

    public final void filterUsers() {
        // Trimmed and lowercased, so a query of " Ann " becomes "ann" and matches the name
        // "Joann".
        String query = searchInput.getText().toString().trim().toLowerCase();
        ArrayList shown = new ArrayList();
        for (Object o : allUsers) {
            JSONObject user = (JSONObject) o;
            // An empty query shows everyone. optString gives "" for a missing field, so a user
            // with no email can still match by name.
            if (query.isEmpty() || user.optString("name").toLowerCase().contains(query)
                    || user.optString("email").toLowerCase().contains(query)) {
                shown.add(user);
            }
        }
        users = shown;
        // The whole list is replaced, so the whole adapter is notified.
        adapter.notifyDataSetChanged();
    }
}
