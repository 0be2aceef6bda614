/*
 * Shows the donor list: it builds a scrolling column with a back button, a heading and an empty
 * inner layout, then sends a GET to "/api/donations". DonationResultHandler receives this
 * activity, the inner layout and whether the user's role is admin, so the response is handled into
 * that layout.
 */
package com.bralelix.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.DonationResultHandler;
import app.ui.AdminClickListener;
import app.ui.ApiClient;

public class DonationListActivity extends Activity {
  public static final int DEFAULT_VALUE = 0;

  @Override public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("打赏者名单");
    
    // Create main layout with padding
    LinearLayout mainLayout = new LinearLayout(this);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    // 20 dp in pixels, reused as outer padding and, full and halved, around the heading.
    int p = (int)(20 * getResources().getDisplayMetrics().density);
    mainLayout.setPadding(p, p, p, p);
    
    // Kept separate from mainLayout so the result handler only touches the list area below the
    // back button and heading.
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    
    Button backButton = new Button(this);
    backButton.setText("返回");
    backButton.setOnClickListener(new AdminClickListener(4, this));
    mainLayout.addView(backButton);
    
    TextView titleView = new TextView(this);
    titleView.setText("感谢每一位支持者：");
    titleView.setPadding(0, p, 0, p/2);
    mainLayout.addView(titleView);
    mainLayout.addView(layout);
    
    ScrollView scroll = new ScrollView(this);
    scroll.addView(mainLayout);
    setContentView(scroll);
    
    String userRole = ApiClient.getUserRole();
    // Admin only when the role is exactly "admin"; a null or any other role gives false.
    boolean isAdmin = "admin".equals(userRole);
    
    ApiClient.sendApiRequest("/api/donations", "GET", null, 
      new DonationResultHandler(this, layout, isAdmin));
  }
}
