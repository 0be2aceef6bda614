/*
 * Lists the signed-in user's favourite apps from Api.favorites, one UiHelper.appCard each, so
 * tapping a card opens its detail screen. The request starts in onCreate, and the list is filled
 * once on the UI thread. A missing or empty "list" shows a placeholder; an error only shows a
 * toast and leaves the page empty.
 */
package com.raltenia.ysc.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

/** 我的收藏: the signed-in user's favourite apps. */
public class FavoritesActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("我的收藏");
        ScrollView sv=new ScrollView(this); LinearLayout list=new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL);
        int pad=UiHelper.dp(this,16); list.setPadding(pad,pad,pad,pad);
        sv.addView(list, new ViewGroup.LayoutParams(-1,-2)); setContentView(sv);
        Api.favorites(this, new Api.Callback(){@Override public void onSuccess(JSONObject data){ JSONArray arr=data.optJSONArray("list"); runOnUiThread(()->{
            if(arr==null || arr.length()==0){ list.addView(UiHelper.text(FavoritesActivity.this,"还没有收藏应用",15,false,0xFF9E9E9E)); return; }
            for(int i=0;i<arr.length();i++) list.addView(UiHelper.appCard(FavoritesActivity.this, arr.optJSONObject(i)), UiHelper.cardLp(FavoritesActivity.this));
        }); }@Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(FavoritesActivity.this,msg)); }});
    }
}
