/*
 * Home screen fragment. onViewCreated wires the search box, the rank and messages buttons, and a
 * pull-to-refresh list backed by UploadAdapter, then loads the app list and, when logged in, the
 * messages. Results come back through ResponseCallback instances: kind 0 for getMessages, 1 for
 * the adapter, 2 as the refresh listener, 3 for the apps request. A static instance field points
 * at the fragment while its view exists, and a delayed runnable runs on a main-looper handler.
 */
package app.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltenia.ysc.R;

public class HomeFragment extends androidx.fragment.app.Fragment {
    /**
     * Set at the end of onViewCreated and cleared in onDestroyView, so it is null whenever this
     * fragment has no view.
     */
    public static HomeFragment instance;
    public UploadAdapter adapter;
    public EditText searchInput;
    public SwipeRefreshLayout refreshLayout;
    public final Handler handler = new Handler(Looper.getMainLooper());
    // posted 60 s after the view is created
    public final androidx.activity.RepeatingTask refreshRunnable = new androidx.activity.RepeatingTask(12, this);

    @Override
    public final void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        searchInput = view.findViewById(R.id.et_search);
        // Not focusable, so a tap runs navigation kind 0 instead of opening a keyboard.
        searchInput.setFocusable(false);
        searchInput.setOnClickListener(new NavigationClickListener(this, 0));
        view.findViewById(R.id.btn_rank).setOnClickListener(new NavigationClickListener(this, 1));
        view.findViewById(R.id.btn_messages).setOnClickListener(new NavigationClickListener(this, 2));
        refreshLayout = view.findViewById(R.id.swipe);
        RecyclerView recycler = view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new UploadAdapter(new ResponseCallback(this, 1));
        recycler.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new ResponseCallback(this, 2));
        loadApps();
        if (ApiClient.isLoggedIn()) {
            ApiClient.getMessages(new ResponseCallback(this, 0));
        }
        // Removed in onDestroyView(), so it cannot fire after the view is gone.
        handler.postDelayed(refreshRunnable, 60000L);
        // Assigned last, so instance is only published after the adapter and views are set up.
        instance = this;
    }

    public final void loadApps() {
        // Requests the home layout of apps from ApiClient.base, and ResponseCallback kind 3
        // handles the reply.
        ApiClient.enqueueRequest(ApiClient.newGetRequest(ApiClient.base + "/api/apps?layout=home").build(), new ResponseCallback(this, 3));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, parent, false);
        Activity activity = getActivity();
        // showGuide is skipped when there is no activity or it is finishing.
        if (activity != null && !activity.isFinishing()) {
            com.google.android.material.timepicker.AppHelpers.showGuide(activity, "home", true);
        }
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(refreshRunnable);
        instance = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // getView() is null before onViewCreated and after onDestroyView, so a resume re-fetches
        // messages only while the view exists.
        if (getView() != null && ApiClient.isLoggedIn()) {
            ApiClient.getMessages(new ResponseCallback(this, 0));
        }
    }
}
