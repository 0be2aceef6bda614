/*
 * Feeds a RecyclerView from lists held by the owner screen, and type decides both the owner's
 * class and how rows are built and bound. getItemCount and onBindViewHolder read the same owner
 * list by position, so the owner must keep that list in step with adapter notifications.
 * onCreateViewHolder builds each row in code or from a framework layout and wraps it in the holder
 * class that the matching bind branch casts to. Bound rows wire click, long-click and checkbox
 * listeners that receive this adapter plus the row's data, and an int in each listener selects its
 * action.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralelix.client.CatAppsAdminActivity;
import com.bralelix.client.CategoryAdminActivity;
import com.bralelix.client.FeedbackActivity;
import com.bralelix.client.MyAppsActivity;
import com.bralelix.client.UsersActivity;

import org.json.JSONObject;


/**
 * One adapter for several lists; {@link #type} selects the list and the row layout:
 * 0 category apps, 1 categories, 2 home categories, 3 feedback, 4 my apps, 5 users.
 */
public final class MultiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public int type;

    /**
     * Every branch casts owner to the class its type expects, so an owner that does not match type
     * throws ClassCastException on the first count, create or bind.
     */
    public final Object owner;

    public MultiListAdapter(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final int getItemCount() {
        // Types 0, 1 and 4 count the owner's filtered lists, so the count changes whenever the
        // owner refilters.
        switch (this.type) {
            case 0:
                return ((CatAppsAdminActivity) this.owner).filteredApps.size();
            case 1:
                return ((CategoryAdminActivity) this.owner).filteredCategories.size();
            case 2:
                return ((CategoryFragment) this.owner).categories.size();
            case 3:
                return ((FeedbackActivity) this.owner).feedbackItems.size();
            case 4:
                return ((MyAppsActivity) this.owner).filtered.size();
            default:
                return ((UsersActivity) this.owner).users.size();
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder itemKey, int position) {
        // 8 is View.GONE. Only the feedback branch uses this value, switching it to 0
        // (View.VISIBLE) when the reply button should show.
        int visibility = 8;
        switch (this.type) {
            case 0:
                DeveloperViewHolder developerViewHolder = (DeveloperViewHolder) itemKey;
                CatAppsAdminActivity catAppsAdminActivity = (CatAppsAdminActivity) this.owner;
                JSONObject app = (JSONObject) catAppsAdminActivity.filteredApps.get(position);
                String appId = app.optString("id");
                String appText = app.optString("name") + "\n" + app.optString("slug");
                TextView appTitleView = developerViewHolder.titleView;
                appTitleView.setText(appText);
                CompoundButton checkBox = developerViewHolder.checkBox;
                // The old listener is removed first. Otherwise setChecked on a recycled row would
                // fire it with the previous row's appId and change selectedIds.
                checkBox.setOnCheckedChangeListener(null);
                // The checked state is looked up in selectedIds by id, so a selection survives
                // filtering and scrolling.
                checkBox.setChecked(catAppsAdminActivity.selectedIds.contains(appId));
                checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, appId, 0));
                View appItemView = developerViewHolder.itemView;
                ActionClickListener actionClickListener = new ActionClickListener(this, developerViewHolder, app, 3);
                appItemView.setOnClickListener(actionClickListener);
                ClickDispatcher detailsDispatcher = new ClickDispatcher(this, 5, app);
                developerViewHolder.actionButton.setOnClickListener(detailsDispatcher);
                break;
            case 1:
                TextViewHolder categoryViewHolder = (TextViewHolder) itemKey;
                CategoryAdminActivity categoryAdminActivity = (CategoryAdminActivity) this.owner;
                JSONObject category = (JSONObject) categoryAdminActivity.filteredCategories.get(position);
                String categoryName = category.optString("name");
                TextView categoryTitleView = categoryViewHolder.text;
                categoryTitleView.setText(categoryName);
                ClickDispatcher categoryDispatcher = new ClickDispatcher(this, 6, category);
                View categoryItemView = categoryViewHolder.itemView;
                categoryItemView.setOnClickListener(categoryDispatcher);
                // Category rows get both a tap handler (ClickDispatcher 6) and a long-press
                // handler (ActionLongClickListener 0) on the whole row.
                categoryItemView.setOnLongClickListener(new ActionLongClickListener(this, 0, category));
                break;
            case 2:
                TextViewHolder textViewHolder = (TextViewHolder) itemKey;
                // Home categories are plain strings, not JSON objects, so the item is cast to
                // String.
                String homeCategory = (String) ((CategoryFragment) this.owner).categories.get(position);
                TextView homeTitleView = textViewHolder.text;
                homeTitleView.setText(homeCategory);
                ClickDispatcher homeDispatcher = new ClickDispatcher(this, 7, homeCategory);
                textViewHolder.itemView.setOnClickListener(homeDispatcher);
                break;
            case 3:
                TextButtonHolder textButtonHolder = (TextButtonHolder) itemKey;
                FeedbackActivity feedbackActivity = (FeedbackActivity) this.owner;
                JSONObject feedback = (JSONObject) feedbackActivity.feedbackItems.get(position);
                // The text is laid out as 【app】 sender：, then the content on the next line. The
                // app name falls back to the slug, and the sender falls back to a default label.
                StringBuilder inbox = new StringBuilder("\u3010");
                inbox.append(feedback.optString("appName", feedback.optString("appSlug", "")));
                inbox.append("\u3011 ");
                inbox.append(feedback.optString("senderName", "用户"));
                inbox.append("：\n");
                inbox.append(feedback.optString("content"));
                // isNull is checked first because optString on a JSON null returns the text null,
                // which would otherwise be shown as a reply.
                String reply = feedback.isNull("reply") ? "" : feedback.optString("reply", "");
                // A reply made only of whitespace counts as none. The replier suffix is added only
                // when repliedBy is non-empty.
                if (!reply.trim().isEmpty()) {
                    inbox.append("\n─────\n【回复】");
                    inbox.append(reply);
                    String repliedBy = feedback.optString("repliedBy", "");
                    if (!repliedBy.isEmpty()) {
                        inbox.append(" —— ");
                        inbox.append(repliedBy);
                    }
                }
                String createdAt = feedback.optString("createdAt", "");
                // T is replaced by a space and the first 16 characters are kept, which turns an
                // ISO-8601 timestamp into the date plus hours and minutes. Shorter strings are
                // left out entirely.
                if (createdAt.length() >= 16) {
                    inbox.append("\n");
                    inbox.append(createdAt.replace("T", " ").substring(0, 16));
                }
                textButtonHolder.title.setText(inbox.toString());
                // The reply button is shown for received feedback, the all tab, or the user's own items
                if (feedbackActivity.showAllTab || "received".equals(feedbackActivity.boxType) || feedback.optString("senderId", "").equals(ApiClient.getUserId())) {
                    visibility = 0;
                }
                View replyButton = textButtonHolder.actionButton;
                replyButton.setVisibility(visibility);
                replyButton.setOnClickListener(new ClickDispatcher(this, 15, feedback));
                break;
            case 4:
                TwoLineHolder twoLineHolder = (TwoLineHolder) itemKey;
                MyAppsActivity myAppsActivity = (MyAppsActivity) this.owner;
                JSONObject myApp = (JSONObject) myAppsActivity.filtered.get(position);
                int mode = myAppsActivity.mode;
                View myAppItemView = twoLineHolder.itemView;
                TextView subtitleView = twoLineHolder.subtitle;
                TextView titleView = twoLineHolder.title;
                // Local entries get this layout only in mode 0. In other modes they fall through
                // to the server-app layout.
                if (mode == 0 && myApp.optBoolean("__local", false)) {
                    titleView.setText(myApp.optString("name"));
                    subtitleView.setText("包名: " + myApp.optString("pkg") + " / 版本: " + myApp.optString("ver"));
                    myAppItemView.setOnClickListener(new AppItemClickListener(this, myApp, 0));
                    // Holders are reused, so the long-click listener is cleared here. Otherwise a
                    // row that last showed a server app would keep that app's long-press action.
                    myAppItemView.setOnLongClickListener(null);
                } else {
                    String name = myApp.optString("name");
                    titleView.setText(name);
                    boolean downloadEnabled = myApp.optBoolean("downloadEnabled", true);
                    String tags = myApp.optString("tags", "");
                    String tagText = "";
                    // Example: slug demo, 12 downloads, downloadEnabled false and tags beta give
                    // slug: demo / 12次下载 / 【已禁止下载】 / 标记:beta. downloadEnabled defaults to true, so
                    // a missing flag adds nothing.
                    StringBuilder sb = new StringBuilder("slug: ");
                    sb.append(myApp.optString("slug"));
                    sb.append(" / ");
                    sb.append(myApp.optInt("downloads"));
                    sb.append("次下载");
                    sb.append(downloadEnabled ? "" : " / 【已禁止下载】");
                    if (!tags.isEmpty()) {
                        tagText = " / 标记:" + tags;
                    }
                    sb.append(tagText);
                    subtitleView.setText(sb.toString());
                    myAppItemView.setOnClickListener(new AppItemClickListener(this, myApp, 1));
                    myAppItemView.setOnLongClickListener(new ActionLongClickListener(this, 3, myApp));
                }
                break;
            default:
                ButtonRowHolder buttonRowHolder = (ButtonRowHolder) itemKey;
                UsersActivity usersActivity = (UsersActivity) this.owner;
                JSONObject user = (JSONObject) usersActivity.users.get(position);
                // The row tap and the secondary button both use UserRowClickListener, told apart
                // by action 0 and 1.
                UserRowClickListener rowClickListener = new UserRowClickListener(this, user, 0);
                buttonRowHolder.itemView.setOnClickListener(rowClickListener);
                String userText = user.optString("name") + "（" + user.optString("email") + "）\n角色: " + user.optString("role") + "  状态: " + user.optString("status");
                TextView userTitleView = buttonRowHolder.label;
                userTitleView.setText(userText);
                // suspended sets both the button label and the flag handed to UserToggleListener,
                // so the toggle acts on the status shown at bind time.
                boolean suspended = "suspended".equals(user.optString("status"));
                String toggleText = suspended ? "启封" : "封停";
                Button toggleButton = buttonRowHolder.primaryButton;
                toggleButton.setText(toggleText);
                UserRowClickListener levelClickListener = new UserRowClickListener(this, user, 1);
                buttonRowHolder.secondaryButton.setOnClickListener(levelClickListener);
                toggleButton.setOnClickListener(new UserToggleListener(this, suspended, user));
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int viewType) {
        switch (this.type) {
            case 0:
                CatAppsAdminActivity catAppsAdminActivity = (CatAppsAdminActivity) this.owner;
                // Rows are built in code with the owner as the Context. viewType is ignored
                // because one adapter instance serves a single type.
                LinearLayout appRow = new LinearLayout(catAppsAdminActivity);
                appRow.setOrientation(LinearLayout.HORIZONTAL);
                appRow.setPadding(24, 20, 24, 20);
                // 16 is Gravity.CENTER_VERTICAL.
                appRow.setGravity(16);
                CheckBox checkBox = new CheckBox(catAppsAdminActivity);
                checkBox.setId(android.R.id.checkbox);
                // The checkbox visibility is set only here from moveMode; onBindViewHolder never changes
                // it.
                int checkBoxVisibility = 8;
                if (catAppsAdminActivity.moveMode) {
                    checkBoxVisibility = 0;
                }
                checkBox.setVisibility(checkBoxVisibility);
                TextView appText = new TextView(catAppsAdminActivity);
                appText.setId(android.R.id.text1);
                // Zero width with weight 1 lets the text take all the space left after the
                // checkbox and the button, with a wrap-content height.
                appText.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                Button detailsButton = new Button(catAppsAdminActivity);
                detailsButton.setId(android.R.id.button1);
                detailsButton.setText("详情");
                appRow.addView(checkBox);
                appRow.addView(appText);
                appRow.addView(detailsButton);
                return new DeveloperViewHolder(appRow);
            case 1:
                CategoryAdminActivity categoryAdminActivity = (CategoryAdminActivity) this.owner;
                LinearLayout categoryRow = new LinearLayout(categoryAdminActivity);
                categoryRow.setOrientation(LinearLayout.HORIZONTAL);
                categoryRow.setPadding(40, 28, 40, 28);
                categoryRow.setGravity(16);
                TextView categoryText = new TextView(categoryAdminActivity);
                categoryText.setId(android.R.id.text1);
                categoryText.setTextSize(17.0f);
                categoryText.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                categoryRow.addView(categoryText);
                return new TextViewHolder(categoryRow);
            case 2:
                // The framework single-line item is inflated with the fragment's context and is
                // not attached to the parent, because RecyclerView adds it itself.
                View listItem = LayoutInflater.from(((CategoryFragment) this.owner).getContext()).inflate(android.R.layout.simple_list_item_1, recyclerView, false);
                return new TextViewHolder(listItem);
            case 3:
                FeedbackActivity feedbackActivity = (FeedbackActivity) this.owner;
                LinearLayout feedbackRow = new LinearLayout(feedbackActivity);
                feedbackRow.setOrientation(LinearLayout.VERTICAL);
                feedbackRow.setPadding(24, 20, 24, 20);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each feedback row spans the list
                // width and wraps its height.
                feedbackRow.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
                TextView feedbackText = new TextView(feedbackActivity);
                feedbackText.setId(android.R.id.text1);
                feedbackRow.addView(feedbackText, new LinearLayout.LayoutParams(-1, -2));
                Button replyButton = new Button(feedbackActivity);
                replyButton.setId(android.R.id.button1);
                replyButton.setText("回复");
                feedbackRow.addView(replyButton, new LinearLayout.LayoutParams(-2, -2));
                return new TextButtonHolder(feedbackRow);
            case 4:
                return new TwoLineHolder(LayoutInflater.from(recyclerView.getContext()).inflate(android.R.layout.simple_list_item_2, recyclerView, false));
            default:
                UsersActivity usersActivity = (UsersActivity) this.owner;
                LinearLayout userRow = new LinearLayout(usersActivity);
                userRow.setOrientation(LinearLayout.HORIZONTAL);
                userRow.setPadding(24, 20, 24, 20);
                TextView userText = new TextView(usersActivity);
                userText.setId(android.R.id.text1);
                userText.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                Button toggleButton = new Button(usersActivity);
                toggleButton.setId(android.R.id.button1);
                toggleButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                Button levelButton = new Button(usersActivity);
                levelButton.setId(android.R.id.button2);
                levelButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                // Visibility is fixed from the current user's role when the row is created, and
                // binding never changes it. Only the top role sees the level button.
                int levelVisibility = "top".equals(ApiClient.getUserRole()) ? 0 : 8;
                levelButton.setVisibility(levelVisibility);
                levelButton.setText("等级");
                userRow.addView(userText);
                // The level button is added before the toggle, so it sits to the toggle's left. It
                // is also passed to the holder directly.
                userRow.addView(levelButton);
                userRow.addView(toggleButton);
                return new ButtonRowHolder(userRow, levelButton);
        }
    }

    /**
     * These constructors fix type from the owner's class. Types 2 and 4 can only be created
     * through the two-argument constructor.
     */
    public MultiListAdapter(CatAppsAdminActivity activity) {
        this(0, activity);
    }

    public MultiListAdapter(CategoryAdminActivity activity) {
        this(1, activity);
    }

    public MultiListAdapter(FeedbackActivity activity) {
        this(3, activity);
    }

    public MultiListAdapter(UsersActivity activity) {
        this(5, activity);
    }
}
