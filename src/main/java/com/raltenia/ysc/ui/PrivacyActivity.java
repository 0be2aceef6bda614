/*
 * Static page explaining the app's permissions and where account data is kept. It makes no network
 * or pref calls; it only builds two cards of fixed text inside a ScrollView.
 */
package com.raltenia.ysc.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("设置 / 隐私");
        ScrollView sv=new ScrollView(this); LinearLayout root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        int pad=UiHelper.dp(this,16); root.setPadding(pad,pad,pad,pad);
        sv.addView(root, new ViewGroup.LayoutParams(-1,-2)); setContentView(sv);
        LinearLayout perm=UiHelper.card(this); perm.addView(UiHelper.text(this,"权限说明",17,true,0xFF212121));
        // Each string becomes its own paragraph with 8dp top padding. Adding an entry here adds a
        // paragraph with no other change.
        String[] infos={"网络访问：连接云烟市场服务器，获取应用列表、下载链接与账号功能。","通知权限：用于下载完成提醒与留言来信提醒。可在系统设置中随时关闭。","存储：不主动申请存储权限。应用下载通过系统浏览器完成。"};
        for(String s:infos){ TextView t=UiHelper.text(this,s,14,false,0xFF616161); t.setPadding(0,UiHelper.dp(this,8),0,0); perm.addView(t); }
        root.addView(perm, UiHelper.cardLp(this));
        LinearLayout data=UiHelper.card(this); data.addView(UiHelper.text(this,"数据说明",17,true,0xFF212121));
        // Data-storage paragraph, styled like the permission paragraphs so both cards look the
        // same.
        TextView dt=UiHelper.text(this,"账号数据（昵称、好友ID、留言）保存在市场服务器；登录凭证保存在本机应用数据中，退出登录时清除。",14,false,0xFF616161); dt.setPadding(0,UiHelper.dp(this,8),0,0); data.addView(dt);
        root.addView(data, UiHelper.cardLp(this));
    }
}
