/*
 * Lists the apps the user has published, each as a card with download count, last-modified time
 * and three actions. load asks Api.myApps for the list, and render rebuilds every card from the
 * returned array. Update and edit both open EditAppActivity with the app id and a mode extra.
 * Delete asks for confirmation, calls Api.deleteApp and reloads on success. Because load also runs
 * in onResume, returning from the edit screen refreshes the list.
 */
package com.raltenia.ysc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAppsActivity extends AppCompatActivity {
    private LinearLayout list;
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("我的应用");
        ScrollView sv=new ScrollView(this); list=new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL);
        int pad=UiHelper.dp(this,16); list.setPadding(pad,pad,pad,pad);
        sv.addView(list, new ViewGroup.LayoutParams(-1,-2)); setContentView(sv);
        load();
    }
    /**
     * onResume also follows onCreate, so a fresh open issues two requests. Either reply renders
     * the same full list.
     */
    @Override protected void onResume(){ super.onResume(); load(); }
    private void load(){
        Api.myApps(this, new Api.Callback(){@Override public void onSuccess(JSONObject data){ JSONArray arr=data.optJSONArray("list"); runOnUiThread(()->render(arr)); }@Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(MyAppsActivity.this,msg)); }});
    }
    private void render(JSONArray arr){
        // Clearing first makes each render replace the previous cards instead of appending
        // duplicates when several loads complete.
        list.removeAllViews();
        if(arr==null || arr.length()==0){ list.addView(UiHelper.text(this,"还没有发布应用",15,false,0xFF9E9E9E)); return; }
        for(int i=0;i<arr.length();i++){
            // id is captured as final so the three button lambdas below send the id of this card's
            // app, not a later loop value.
            JSONObject a=arr.optJSONObject(i); final int id=a.optInt("id");
            LinearLayout card=UiHelper.card(this);
            card.addView(UiHelper.text(this,a.optString("name"),16,true,0xFF212121));
            String info="下载 "+a.optInt("downloads")+"   最后修改: "+a.optString("updated_at");
            TextView d=UiHelper.text(this,info,12,false,0xFF9E9E9E); d.setPadding(0,UiHelper.dp(this,2),0,0);
            card.addView(d);
            // 三个操作按钮：发布更新 / 编辑 / 删除（AlertDialog 二次确认）
            LinearLayout ops=new LinearLayout(this); ops.setOrientation(LinearLayout.HORIZONTAL);
            // 发布更新与编辑都进入 EditAppActivity，以 mode 区分
            Button bupd=UiHelper.button(this,"发布更新",0xFF43A047,v->{
                Intent upd=new Intent(this, EditAppActivity.class); upd.putExtra("app_id",id); upd.putExtra("mode","update");
                startActivity(upd);
            });
            // Width 0 with weight 1 on all three buttons splits the row into equal thirds. The 6dp
            // left margins on edit and delete keep them apart.
            bupd.setLayoutParams(new LinearLayout.LayoutParams(0,UiHelper.dp(this,40),1)); ops.addView(bupd);
            Button bedit=UiHelper.button(this,"编辑",0xFF1E88E5,v->{
                Intent ed=new Intent(this, EditAppActivity.class); ed.putExtra("app_id",id); ed.putExtra("mode","edit");
                startActivity(ed);
            });
            LinearLayout.LayoutParams bep=new LinearLayout.LayoutParams(0,UiHelper.dp(this,40),1); bep.leftMargin=UiHelper.dp(this,6); bedit.setLayoutParams(bep); ops.addView(bedit);
            // 删除按钮：AlertDialog 二次确认，确认后 Api.deleteApp
            Button bdel=UiHelper.button(this,"删除",0xFFE53935,v->{
                // The dialog names the app so the user sees what will be removed. Nothing is sent
                // until "删除" is pressed, and "取消" just closes the dialog.
                new AlertDialog.Builder(this).setTitle("确认删除").setMessage("删除后不可恢复，确定删除「"+a.optString("name")+"」？")
                    .setPositiveButton("删除",(d2,w)->Api.deleteApp(this,id,new Api.Callback(){@Override public void onSuccess(JSONObject data){ runOnUiThread(()->{ UiHelper.toast(MyAppsActivity.this,"已删除"); load(); }); }@Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(MyAppsActivity.this,msg)); }}))
                    .setNegativeButton("取消",null).show();
            });
            LinearLayout.LayoutParams bdp=new LinearLayout.LayoutParams(0,UiHelper.dp(this,40),1); bdp.leftMargin=UiHelper.dp(this,6); bdel.setLayoutParams(bdp); ops.addView(bdel);
            LinearLayout.LayoutParams oplp=new LinearLayout.LayoutParams(-1,-2); oplp.topMargin=UiHelper.dp(this,8); card.addView(ops, oplp);
            list.addView(card, UiHelper.cardLp(this));
        }
    }
}
