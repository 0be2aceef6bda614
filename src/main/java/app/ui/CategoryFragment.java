package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltenia.ysc.R;

import java.util.List;

import callback.ChangelogCallback;

/** 分类列表页 */
public class CategoryFragment extends androidx.fragment.app.c0_2 {

    public static final int DEFAULT_INDEX;
    public MultiListAdapter adapter;
    /**
     * Read once when the fragment is constructed. fetchCategories below requests a fresh list.
     */
    public List categories = ApiClient.getCategories();

    static {
        DEFAULT_INDEX = 0;
    }

    @Override
    public final View u(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public final void C(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        i();
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        // The adapter is created and attached before the fetch starts, so the callback finds it in
        // place.
        adapter = new MultiListAdapter(2, this);
        recyclerView.setAdapter(adapter);
        ApiClient.fetchCategories(new ChangelogCallback(1, this));
    }
}
