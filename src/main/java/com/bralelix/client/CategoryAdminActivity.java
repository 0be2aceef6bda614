/*
 * Admin screen for categories: it fetches /api/categories, filters them with a search box and
 * reorders them. moveCategory swaps an entry with its neighbour in allCategories and posts the
 * full order to the reorder endpoint. openCategoryApps opens CatAppsAdminActivity for one
 * category, in move mode when asked. The category named '其他' ('other') is hidden from the list,
 * and no move may shift another category onto its place.
 */
package com.bralelix.client;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltenia.ysc.R;

import base.BaseActivity;

import app.ui.ActionTextWatcher;
import app.ui.AdminClickListener;
import app.ui.ApiClient;
import app.ui.CategoryAdminCallback;
import app.ui.MultiListAdapter;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryAdminActivity extends BaseActivity {
    public static final int DEFAULT_VALUE = 0;
    public EditText searchEdit;
    public final ArrayList allCategories = new ArrayList();
    public final ArrayList filteredCategories = new ArrayList();
    public MultiListAdapter adapter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle("分类管理");

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayout parent = (LinearLayout) recycler.getParent();

        LinearLayout searchRow = new LinearLayout(this);
        searchRow.setOrientation(LinearLayout.HORIZONTAL);
        searchRow.setPadding(24, 16, 24, 8);

        searchEdit = new EditText(this);
        searchEdit.setHint("搜索分类（长按分类可排序/归类/删除）");
        searchEdit.setSingleLine(true);
        searchEdit.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
        searchEdit.addTextChangedListener(new ActionTextWatcher(this, 2));

        Button btnAdd = new Button(this);
        btnAdd.setText("新增");
        btnAdd.setOnClickListener(new AdminClickListener(3, this));

        searchRow.addView(searchEdit);
        searchRow.addView(btnAdd);
        parent.addView(searchRow, 0);

        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MultiListAdapter(this);
        recycler.setAdapter(adapter);
        ApiClient.getByPath("/api/categories", new CategoryAdminCallback(this, 0));
    }

    public final void filterCategories() {
        String q = searchEdit.getText().toString().trim().toLowerCase();
        filteredCategories.clear();
        for (Object o : allCategories) {
            JSONObject c = (JSONObject) o;
            String name = c.optString("name");
            // '其他' is skipped whatever the query, so it never appears in filteredCategories.
            if ("其他".equals(name)) continue;
            if (q.isEmpty() || name.toLowerCase().contains(q)) filteredCategories.add(c);
        }
        adapter.notifyDataSetChanged();
    }

    public static void moveCategory(final CategoryAdminActivity a, JSONObject c, boolean up) {
        int idx = -1;
        // The category is found by its id, not by object identity. If it is no longer in
        // allCategories, nothing happens.
        for (int i = 0; i < a.allCategories.size(); i++) {
            if (((JSONObject) a.allCategories.get(i)).optString("id").equals(c.optString("id"))) { idx = i; break; }
        }
        if (idx < 0) return;
        int ni2 = up ? idx - 1 : idx + 1;
        // Moving up from index 0 gives -1, which only shows an 'already at top' toast.
        if (ni2 < 0) { Toast.makeText(a, "已在最顶部", Toast.LENGTH_SHORT).show(); return; }
        // Moving down is refused past the end or onto '其他', which keeps that entry below every
        // movable one. With A, B, 其他, moving B down is refused.
        if (ni2 >= a.allCategories.size() || "其他".equals(((JSONObject) a.allCategories.get(ni2)).optString("name"))) { Toast.makeText(a, "已在最底部（「其他」恒在末尾）", Toast.LENGTH_SHORT).show(); return; }
        // allCategories is swapped in place before the request is sent.
        Collections.swap(a.allCategories, idx, ni2);
        // Send the whole new order, with sort values spaced by 10
        JSONArray items = new JSONArray();
        try {
            for (int i = 0; i < a.allCategories.size(); i++) {
                JSONObject cc = (JSONObject) a.allCategories.get(i);
                // For example, moving B up in A, B, C sends B with sort 0, A with 10 and C with
                // 20.
                items.put(new JSONObject().put("id", cc.optString("id")).put("sort", i * 10));
            }
        } catch (Exception e) {}

        CategoryAdminCallback cb = new CategoryAdminCallback(a, 2);
        try {
            // The builder is switched to POST with this JSON body. An exception while building or
            // queuing reaches the same callback as code -1 with the exception message.
            RequestBody body = RequestBody.create(items.toString(), MediaType.parse("application/json"));
            ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/admin/categories/reorder")
                .header("Cookie", ApiClient.getCookie() != null ? ApiClient.getCookie() : "")
                .post(body).build(), cb);
        } catch (Exception e) { cb.onResponse(-1, e.getMessage(), false); }
    }

    public static void openCategoryApps(CategoryAdminActivity a, String categoryId, String categoryName, boolean isMove) {
        Intent intent = new Intent(a, CatAppsAdminActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", categoryName);
        // Outside move mode the mode extra is null, which CatAppsAdminActivity treats as list
        // mode.
        intent.putExtra("mode", isMove ? "move" : null);
        a.startActivity(intent);
    }
}
