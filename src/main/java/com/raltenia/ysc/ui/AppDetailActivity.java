/*
 * Shows one app's details for the id in extra "app_id", fetched with Api.app. onCreate builds an
 * empty scrolling column and starts the request. The callback moves to the UI thread, where render
 * fills the column from the returned JSON. The favourite button toggles through Api.toggleFavorite
 * and relabels itself from the server's answer. The rate button opens RateCommentActivity, and
 * each version card's download button opens WebViewActivity with that version's download_url.
 */
package com.raltenia.ysc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

/** An app (extra "app_id"): its name, description, category and versions; download, rate, favourite. */
public class AppDetailActivity extends AppCompatActivity {
    private int appId;
    private LinearLayout root;
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        // getIntExtra returns -1 when the extra is absent, so a missing, zero or negative id
        // closes the screen before any view or request is made.
        appId=getIntent().getIntExtra("app_id",-1); if(appId<=0){ finish(); return; }
        setTitle("应用详情");
        ScrollView sv=new ScrollView(this); root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        int pad=UiHelper.dp(this,16); root.setPadding(pad,pad,pad,pad);
        sv.addView(root, new ViewGroup.LayoutParams(-1,-2)); setContentView(sv);
        // Api answers are posted with runOnUiThread because render and toast touch views; render
        // only appends to root and never clears it.
        Api.app(this, appId, new Api.Callback(){@Override public void onSuccess(JSONObject data){ runOnUiThread(()->render(data)); }@Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(AppDetailActivity.this,msg)); }});
    }
    private void render(JSONObject a){
        root.addView(UiHelper.text(this,a.optString("name"),20,true,0xFF212121));
        root.addView(UiHelper.text(this,a.optString("category")+" · 下载 "+a.optInt("downloads"),13,false,0xFF9E9E9E));
        root.addView(UiHelper.text(this,a.optString("description"),14,false,0xFF424242));
        LinearLayout ops=new LinearLayout(this); ops.setOrientation(LinearLayout.HORIZONTAL);
        // The first label comes from the app's "favorited" flag. After that, each toggle
        // response's flag sets the label rather than a local flip, so the button follows the
        // server's state.
        Button fav=UiHelper.button(this,a.optBoolean("favorited")?"取消收藏":"收藏",0xFFFB8C00,null);
        fav.setOnClickListener(v->Api.toggleFavorite(this, appId, new Api.Callback(){@Override public void onSuccess(JSONObject d){ runOnUiThread(()->{ fav.setText(d.optBoolean("favorited")?"取消收藏":"收藏"); UiHelper.toast(AppDetailActivity.this, d.optBoolean("favorited")?"已收藏":"已取消收藏"); }); }@Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(AppDetailActivity.this,msg)); }}));
        ops.addView(fav, new LinearLayout.LayoutParams(0,UiHelper.dp(this,44),1));
        Button rate=UiHelper.button(this,"评分与评论",0xFF1E88E5,v->startActivity(new Intent(this, RateCommentActivity.class).putExtra("app_id",appId)));
        LinearLayout.LayoutParams rlp=new LinearLayout.LayoutParams(0,UiHelper.dp(this,44),1); rlp.leftMargin=UiHelper.dp(this,6); ops.addView(rate, rlp);
        LinearLayout.LayoutParams olp=new LinearLayout.LayoutParams(-1,-2); olp.topMargin=UiHelper.dp(this,12); root.addView(ops, olp);
        root.addView(UiHelper.text(this,"版本",17,true,0xFF212121));
        JSONArray vs=a.optJSONArray("versions");
        // A missing "versions" array counts as empty, so only the heading is shown.
        for(int i=0;vs!=null && i<vs.length();i++){ JSONObject v=vs.optJSONObject(i);
            LinearLayout card=UiHelper.card(this);
            card.addView(UiHelper.text(this, v.optString("version_name")+("beta".equals(v.optString("channel"))?"（测试版）":""),15,true,0xFF212121));
            if(!v.optString("log").isEmpty()) card.addView(UiHelper.text(this, v.optString("log"),13,false,0xFF616161));
            // url is captured per card, so each download button opens its own version's link.
            String url=v.optString("download_url");
            card.addView(UiHelper.button(this,"下载",0xFF43A047,x->startActivity(new Intent(this, WebViewActivity.class).putExtra("url",url))), new LinearLayout.LayoutParams(-1,UiHelper.dp(this,40)));
            root.addView(card, UiHelper.cardLp(this));
        }
    }
}
