/*
 * Shows categories in a vertical RecyclerView. When the view is created, it builds a
 * MultiListAdapter in mode 2 owned by this fragment and attaches it. It then starts a category
 * fetch whose result goes to a ChangelogCallback in mode 1 holding this fragment.
 */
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
public class CategoryFragment extends androidx.fragment.app.Fragment {

    public static final int DEFAULT_INDEX;
    public MultiListAdapter adapter;
    /**
     * Filled when the fragment object is constructed, before any view exists, so it holds whatever
     * ApiClient has at that moment.
     */
    public List categories = ApiClient.getCategories();

    static {
        DEFAULT_INDEX = 0;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MultiListAdapter(2, this);
        recyclerView.setAdapter(adapter);
        // Runs on every onViewCreated, so each time the view is recreated the list is requested
        // again.
        ApiClient.fetchCategories(new ChangelogCallback(1, this));
    }
}
