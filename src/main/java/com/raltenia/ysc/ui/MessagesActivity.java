/*
 * Lists the messages the signed-in user has received, newest data straight from the server on each
 * open. onCreate builds a padded vertical list inside a ScrollView and asks Api.myMessages for the
 * data. The success callback fills the list with one card per message on the UI thread. Errors
 * only show a toast, so the list then stays blank.
 */
package com.raltenia.ysc.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("我的留言");
        ScrollView sv=new ScrollView(this); LinearLayout list=new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL);
        int pad=UiHelper.dp(this,16); list.setPadding(pad,pad,pad,pad);
        sv.addView(list, new ViewGroup.LayoutParams(-1,-2));
        setContentView(sv);
        Api.myMessages(this, new Api.Callback(){@Override public void onSuccess(JSONObject data){
            // The array is read before switching threads. A missing "list" key gives null, which
            // is handled the same as an empty array.
            JSONArray arr=data.optJSONArray("list");
            runOnUiThread(()->{
                // Null or empty input shows a single grey placeholder line and adds no cards.
                if(arr==null || arr.length()==0){ list.addView(UiHelper.text(MessagesActivity.this,"暂无留言",15,false,0xFF9E9E9E)); return; }
                for(int i=0;i<arr.length();i++){
                    JSONObject m=arr.optJSONObject(i);
                    LinearLayout card=UiHelper.card(MessagesActivity.this);
                    card.addView(UiHelper.text(MessagesActivity.this, m.optString("from_nickname")+" ("+m.optString("from_account")+")",14,true,0xFF212121));
                    TextView c=UiHelper.text(MessagesActivity.this, m.optString("content"),14,false,0xFF424242); c.setPadding(0,UiHelper.dp(MessagesActivity.this,2),0,0); card.addView(c);
                    TextView t=UiHelper.text(MessagesActivity.this, m.optString("created_at"),12,false,0xFF9E9E9E); t.setPadding(0,UiHelper.dp(MessagesActivity.this,2),0,0); card.addView(t);
                    list.addView(card, UiHelper.cardLp(MessagesActivity.this));
                }
            });
        } @Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(MessagesActivity.this,msg)); } });
    }
}
