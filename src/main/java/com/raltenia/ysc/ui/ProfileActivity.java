/*
 * Lets the user change their friend ID and nickname. Both inputs start empty, and leaving one
 * empty means that field is not sent. The save button validates locally, then sends each filled
 * field in its own request. One request can succeed while the other fails. A new nickname is also
 * written back to local prefs, so MineActivity shows it when it rebuilds on return.
 */
package com.raltenia.ysc.ui;

import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("编辑资料");
        ScrollView sv=new ScrollView(this); LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        int pad=UiHelper.dp(this,16); root.setPadding(pad,pad,pad,pad);
        sv.addView(root, new ViewGroup.LayoutParams(-1,-2)); setContentView(sv);
        root.addView(UiHelper.text(this,"账号: "+Api.getPref(this,"account"),15,false,0xFF757575));
        root.addView(UiHelper.text(this,"好友ID（纯数字3-10位，别人通过它给你留言）",13,false,0xFF9E9E9E));
        // The number input type limits the keyboard. The save handler itself checks only the
        // length.
        EditText id=new EditText(this); id.setHint("好友ID"); id.setInputType(InputType.TYPE_CLASS_NUMBER); root.addView(id);
        root.addView(UiHelper.text(this,"昵称（10字以内，不含[]）",13,false,0xFF9E9E9E));
        EditText nick=new EditText(this); nick.setHint("昵称"); root.addView(nick);
        Button save=UiHelper.button(this,"保存",0xFF1E88E5,v->{
            String fid=id.getText().toString().trim(); String nk=nick.getText().toString().trim();
            // Lengths count Java chars after trimming. For example, "12" has length 2 and is
            // rejected, "12345" passes, and an empty field skips this check.
            if(!fid.isEmpty() && (fid.length()<3 || fid.length()>10)) { UiHelper.toast(this,"好友ID需为3-10位数字"); return; }
            // Ten Chinese characters pass the length rule, but any square bracket rejects the
            // whole save.
            if(!nk.isEmpty() && (nk.length()>10 || nk.contains("[") || nk.contains("]"))) { UiHelper.toast(this,"昵称需10字以内且不含[]"); return; }
            if(fid.isEmpty() && nk.isEmpty()) { UiHelper.toast(this,"没有需要保存的内容"); return; }
            // The friend ID is not stored locally; MineActivity fetches it from the server each
            // time it builds.
            if(!fid.isEmpty()) Api.setFriendId(this, fid, new Api.Callback(){@Override public void onSuccess(JSONObject data){ runOnUiThread(()->UiHelper.toast(ProfileActivity.this,"好友ID已保存")); }@Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(ProfileActivity.this,msg)); }});
            // saveUser rewrites all three prefs, so the current account and role are read back and
            // passed along unchanged with the new nickname.
            if(!nk.isEmpty()) Api.setNickname(this, nk, new Api.Callback(){@Override public void onSuccess(JSONObject data){ runOnUiThread(()->{ Api.saveUser(ProfileActivity.this, Api.getPref(ProfileActivity.this,"account"), nk, Api.getPref(ProfileActivity.this,"role")); UiHelper.toast(ProfileActivity.this,"昵称已保存"); }); }@Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(ProfileActivity.this,msg)); }});
        });
        LinearLayout.LayoutParams slp=new LinearLayout.LayoutParams(-1, UiHelper.dp(this,50)); slp.topMargin=UiHelper.dp(this,16); root.addView(save, slp);
    }
}
