/*
 * Shows the "Mine" page: cards for nickname, email and friend ID, then navigation buttons and
 * logout. Nickname, email and role come from local prefs written at login or by ProfileActivity.
 * The friend ID is fetched from the server after the layout is in place. Every card opens
 * ProfileActivity. Because the page reads prefs only while building, onPause and onResume
 * cooperate to recreate it after the user returns, so edits made elsewhere appear.
 */
package com.raltenia.ysc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bralelix.client.SettingsActivity;
import com.raltenia.ysc.R;
import com.raltenia.ysc.api.Api;

import org.json.JSONObject;

public class MineActivity extends AppCompatActivity {
    /**
     * True once the activity has been paused since it was last built. A new instance from recreate
     * starts false again.
     */
    private boolean leftOnce=false;
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("我的");
        ScrollView sv=new ScrollView(this); LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        int pad=UiHelper.dp(this,16); root.setPadding(pad,pad,pad,pad);
        sv.addView(root, new ViewGroup.LayoutParams(-1,-2)); setContentView(sv);

        // An empty account or nickname is treated as not logged in. Only a role exactly equal to
        // "admin" unlocks the admin button.
        String account=Api.getPref(this,"account"); String nick=Api.getPref(this,"nickname"); boolean isAdmin="admin".equals(Api.getPref(this,"role"));
        LinearLayout.LayoutParams mlp=new LinearLayout.LayoutParams(-1,-2); mlp.topMargin=UiHelper.dp(this,10);
        // 整卡片（昵称/邮箱/好友ID）点击都可跳转编辑，共用同一个 Intent
        Intent profile=new Intent(this, ProfileActivity.class);
        LinearLayout nc=new LinearLayout(this); nc.setOrientation(LinearLayout.VERTICAL); int nclp=UiHelper.dp(this,12); nc.setPadding(nclp,nclp,nclp,nclp); nc.setBackgroundResource(R.drawable.bg_card);
        TextView nl=UiHelper.text(this,"昵称",12,false,0xFF9E9E9E); TextView nv=UiHelper.text(this, nick.isEmpty()?"未登录":nick, 18, true, 0xFF212121); nv.setPadding(0,UiHelper.dp(this,2),0,0);
        nc.addView(nl); nc.addView(nv); nc.setOnClickListener(v->startActivity(profile)); root.addView(nc, mlp);
        LinearLayout ec=new LinearLayout(this); ec.setOrientation(LinearLayout.VERTICAL); ec.setPadding(nclp,nclp,nclp,nclp); ec.setBackgroundResource(R.drawable.bg_card);
        TextView el=UiHelper.text(this,"邮箱",12,false,0xFF9E9E9E); TextView ev=UiHelper.text(this, account.isEmpty()?"未登录":account, 16, false, 0xFF424242); ev.setPadding(0,UiHelper.dp(this,2),0,0);
        ec.addView(el); ec.addView(ev); ec.setOnClickListener(v->startActivity(profile)); root.addView(ec, mlp);
        // 好友ID卡片：可点击，进入 ProfileActivity 编辑
        LinearLayout fc=new LinearLayout(this); fc.setOrientation(LinearLayout.VERTICAL); fc.setPadding(nclp,nclp,nclp,nclp); fc.setBackgroundResource(R.drawable.bg_card);
        TextView fl=UiHelper.text(this,"好友ID",12,false,0xFF9E9E9E); TextView fv=UiHelper.text(this,"加载中...",16,false,0xFF424242); fv.setPadding(0,UiHelper.dp(this,2),0,0);
        fc.addView(fl); fc.addView(fv); fc.setOnClickListener(v->startActivity(profile)); root.addView(fc, mlp);
        // The card shows a loading text until the reply arrives. An empty friend_id shows "not
        // set", and any error shows "fetch failed" instead of a toast.
        Api.getFriendId(this, new Api.Callback(){@Override public void onSuccess(JSONObject data){ String fid=data.optString("friend_id"); runOnUiThread(()->fv.setText(fid.isEmpty()?"未设置":fid)); }@Override public void onError(String msg){ runOnUiThread(()->fv.setText("获取失败")); }});

        // labels and targets are paired by index, so both arrays must keep the same length and
        // order. For example, index 3 is "我的留言" opening MessagesActivity.
        String[] labels={"发布应用","我的应用","我的收藏","我的留言","设置"};
        Class<?>[] targets={PublishActivity.class, MyAppsActivity.class, FavoritesActivity.class, MessagesActivity.class, SettingsActivity.class};
        for(int i=0;i<labels.length;i++){
            final Class<?> cls=targets[i];
            Button btn=UiHelper.button(this, labels[i], 0xFF42A5F5, v->startActivity(new Intent(this,cls)));
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1, UiHelper.dp(this,50)); lp.topMargin=UiHelper.dp(this,10); root.addView(btn, lp);
        }
        // Red admin button, added after the five navigation buttons and before logout.
        if(isAdmin){
            Button adm=UiHelper.button(this,"管理员面板",0xFFE53935,v->startActivity(new Intent(this, AdminActivity.class)));
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1, UiHelper.dp(this,50)); lp.topMargin=UiHelper.dp(this,10); root.addView(adm, lp);
        }
        // Api.logout runs before finish, so the screen below this one resumes after local login
        // state has been cleared.
        Button logout=UiHelper.button(this,"退出登录",0xFF9E9E9E,v->{ Api.logout(this); finish(); });
        LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(-1, UiHelper.dp(this,50)); llp.topMargin=UiHelper.dp(this,20); root.addView(logout, llp);
    }
    // 离开后再返回时重建页面，以显示最新资料
    @Override protected void onResume() { super.onResume(); if(leftOnce){ leftOnce=false; recreate(); } }
    /**
     * This also fires when a button or card starts another screen. The first onResume after
     * onCreate sees false, so opening the page does not trigger an extra rebuild.
     */
    @Override protected void onPause() { super.onPause(); leftOnce=true; }
}
