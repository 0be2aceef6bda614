/*
 * Shows the message thread with the account in extra "peer" and lets the user post to it. onCreate
 * lays out a weighted scroll list above an input bar and then calls load. load fetches the thread
 * with Api.chat and rebuilds the list on the UI thread. A send goes through Api.sendChat; on
 * success the input is cleared and load runs again, so a new message appears only as part of the
 * server's refreshed thread.
 */
package com.raltenia.ysc.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

/** 留言 between the signed-in user and one peer (extra "peer", an account), oldest first. */
public class ChatActivity extends AppCompatActivity {
    private String peer;
    private LinearLayout list;
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        peer=getIntent().getStringExtra("peer");
        setTitle("留言 · "+peer);
        LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        int pad=UiHelper.dp(this,12); root.setPadding(pad,pad,pad,pad);
        ScrollView sv=new ScrollView(this); list=new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 gives the list all the height the input bar leaves.
        sv.addView(list, new ViewGroup.LayoutParams(-1,-2)); root.addView(sv, new LinearLayout.LayoutParams(-1,0,1));
        LinearLayout bar=new LinearLayout(this); bar.setOrientation(LinearLayout.HORIZONTAL);
        EditText input=new EditText(this); input.setHint("写留言…"); bar.addView(input, new LinearLayout.LayoutParams(0,-2,1));
        bar.addView(UiHelper.button(this,"发送",0xFF1E88E5,v->{
            String text=input.getText().toString().trim();
            // Empty or whitespace-only text is refused locally, and no request is sent.
            if(text.isEmpty()){ UiHelper.toast(this,"留言不能为空"); return; }
            Api.sendChat(this, peer, text, new Api.Callback(){@Override public void onSuccess(JSONObject data){ runOnUiThread(()->{ input.setText(""); load(); }); }@Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(ChatActivity.this,msg)); }});
        }), new LinearLayout.LayoutParams(-2, UiHelper.dp(this,46)));
        root.addView(bar); setContentView(root);
        load();
    }
    private void load(){
        // The array is read on the callback's thread, and the views are built on the UI thread.
        Api.chat(this, peer, new Api.Callback(){@Override public void onSuccess(JSONObject data){ JSONArray arr=data.optJSONArray("list"); runOnUiThread(()->{
            // Clearing first makes every load show exactly the server's current thread instead of
            // appending to the old one.
            list.removeAllViews();
            // A missing or empty list shows a placeholder line instead of cards.
            if(arr==null || arr.length()==0){ list.addView(UiHelper.text(ChatActivity.this,"还没有留言",14,false,0xFF9E9E9E)); return; }
            for(int i=0;i<arr.length();i++){ JSONObject m=arr.optJSONObject(i);
                LinearLayout card=UiHelper.card(ChatActivity.this);
                card.addView(UiHelper.text(ChatActivity.this, m.optString("from_nickname")+": "+m.optString("content"),14,false,0xFF212121));
                card.addView(UiHelper.text(ChatActivity.this, m.optString("created_at"),12,false,0xFF9E9E9E));
                list.addView(card, UiHelper.cardLp(ChatActivity.this));
            }
        }); }@Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(ChatActivity.this,msg)); }});
    }
}
