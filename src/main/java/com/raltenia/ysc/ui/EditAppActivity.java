/*
 * Builds one of two forms for the app in extra "app_id" once Api.app returns its current data.
 * Mode "update" gives a new-version form; any other mode gives an edit form for name, description
 * and category. field appends a labelled input, submit appends the action button, and done makes
 * the callback that toasts and closes on success. Views go into root in call order, so the order
 * of calls in each build method is the order on screen.
 */
package com.raltenia.ysc.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import com.raltenia.ysc.api.Api;

import org.json.JSONObject;

/**
 * One's own app (extra "app_id"): mode "edit" changes its name, description and category, mode
 * "update" publishes a new version with the fields PublishActivity sends.
 */
public class EditAppActivity extends AppCompatActivity {
    private int appId;
    private LinearLayout root;
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        // A missing (-1), zero or negative id closes the screen before any request.
        appId=getIntent().getIntExtra("app_id",-1); if(appId<=0){ finish(); return; }
        // Any mode other than "update", including none, selects the edit form.
        boolean update="update".equals(getIntent().getStringExtra("mode"));
        setTitle(update?"发布更新":"编辑应用");
        ScrollView sv=new ScrollView(this); root=new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL);
        int pad=UiHelper.dp(this,16); root.setPadding(pad,pad,pad,pad);
        sv.addView(root, new ViewGroup.LayoutParams(-1,-2)); setContentView(sv);
        Api.app(this, appId, new Api.Callback(){@Override public void onSuccess(JSONObject data){ runOnUiThread(()->{ if(update) buildUpdate(data); else buildEdit(data); }); }@Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(EditAppActivity.this,msg)); }});
    }
    /**
     * Appends the label and then the input to root, and returns the input so the submit action can
     * read it later.
     */
    private EditText field(String label, String hint, String value){
        root.addView(UiHelper.text(this,label,13,false,0xFF9E9E9E));
        EditText e=new EditText(this); e.setHint(hint); e.setText(value); root.addView(e); return e;
    }
    private void buildEdit(JSONObject a){
        EditText name=field("应用名称","全局唯一",a.optString("name")); EditText desc=field("应用介绍","介绍你的应用",a.optString("description"));
        root.addView(UiHelper.text(this,"分类",13,false,0xFF9E9E9E));
        String[] cats=CatList.get(false); RadioButton[] rbs=new RadioButton[cats.length];
        // The button whose text equals the app's current category starts checked; if none matches,
        // none is checked.
        for(int i=0;i<cats.length;i++){ RadioButton rb=new RadioButton(this); rb.setText(cats[i]); rb.setChecked(cats[i].equals(a.optString("category")));
            // These RadioButtons are added straight to root, not to a RadioGroup, so this listener
            // unchecks all the others itself to keep at most one checked.
            rb.setOnClickListener(v->{ for(RadioButton c:rbs) c.setChecked(false); rb.setChecked(true); }); rbs[i]=rb; root.addView(rb); }
        // If nothing is checked, the app's current category is sent unchanged.
        submit("保存", ()->{ String cat=a.optString("category"); for(int i=0;i<rbs.length;i++) if(rbs[i].isChecked()) cat=cats[i];
            Api.editApp(this, appId, name.getText().toString().trim(), desc.getText().toString().trim(), cat, done("已保存")); });
    }
    private void buildUpdate(JSONObject a){
        root.addView(UiHelper.text(this,a.optString("name"),18,true,0xFF212121));
        EditText ver=field("版本号","如 1.0.1",""); EditText log=field("更新日志","本次更新内容","");
        CheckBox beta=new CheckBox(this); beta.setText("测试版（beta）"); root.addView(beta);
        EditText url=field("下载链接","https:// ...","");
        submit("发布", ()->{ JSONObject f=new JSONObject();
            // JSONObject.put declares a checked JSONException, hence the try. channel is "beta" or
            // "stable" from the checkbox, and the version, log and url values are the trimmed
            // field texts.
            try { f.put("channel", beta.isChecked()?"beta":"stable").put("version_name", ver.getText().toString().trim()).put("log", log.getText().toString().trim()).put("download_url", url.getText().toString().trim()).put("file_size", 0); } catch (Exception e) {}
            Api.addVersion(this, appId, f, done("发布成功")); });
    }
    private void submit(String label, Runnable action){
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-1, UiHelper.dp(this,50)); lp.topMargin=UiHelper.dp(this,16);
        root.addView(UiHelper.button(this,label,0xFF5E35B1,v->action.run()), lp);
    }
    /**
     * On success the callback toasts msg and finishes the activity. On error it only toasts, so
     * the form stays open for another try.
     */
    private Api.Callback done(String msg){
        return new Api.Callback(){@Override public void onSuccess(JSONObject data){ runOnUiThread(()->{ UiHelper.toast(EditAppActivity.this,msg); finish(); }); }@Override public void onError(String m){ runOnUiThread(()->UiHelper.toast(EditAppActivity.this,m)); }};
    }
}
