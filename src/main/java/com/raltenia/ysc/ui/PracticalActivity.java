/*
 * Shows the "practical" recommendations grouped under category headings. The category list is
 * loaded asynchronously through CatList, and onCreate ignores that callback. When Api.practical
 * replies, the page is rebuilt from whatever CatList.get(false) holds at that moment. Each
 * category name is used as a key into the reply object, whose value is an array of app objects
 * rendered with UiHelper.appCard.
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

public class PracticalActivity extends AppCompatActivity {
    private LinearLayout content;
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("实用");
        ScrollView sv=new ScrollView(this); sv.setFillViewport(true);
        content=new LinearLayout(this); content.setOrientation(LinearLayout.VERTICAL);
        int pad=UiHelper.dp(this,12); content.setPadding(pad,pad,pad,pad);
        sv.addView(content, new ViewGroup.LayoutParams(-1,-2));
        setContentView(sv);
        CatList.load(false, names -> {}); // 分类列表异步加载，渲染时使用当时的列表
        load();
    }
    private void load(){
        Api.practical(new Api.Callback(){@Override public void onSuccess(JSONObject data){ runOnUiThread(()->{
            content.removeAllViews();
            for(String server : CatList.get(false)){// 按分类名逐个渲染标题与应用
                // A category with no matching key in the reply counts as zero apps rather than
                // failing.
                JSONArray arr=data.optJSONArray(server); int n=arr==null?0:arr.length();
                // The heading shows the count against a fixed 5. For example, three apps give
                // "name（3/5）".
                TextView title=UiHelper.text(PracticalActivity.this, server+"（"+n+"/5）",17,true,0xFF212121);
                content.addView(title);
                // Empty categories still get a heading plus a grey "no recommendations" line.
                if(n==0){ content.addView(UiHelper.text(PracticalActivity.this,"暂无推荐",13,false,0xFF9E9E9E)); continue; }
                for(int i=0;i<n;i++){
                    // Null array entries are skipped but are still counted in the heading total.
                    JSONObject a=arr.optJSONObject(i); if(a==null) continue;
                    content.addView(UiHelper.appCard(PracticalActivity.this,a), UiHelper.cardLp(PracticalActivity.this));
                }
            }
        }); }@Override public void onError(String msg){ runOnUiThread(()->UiHelper.toast(PracticalActivity.this,msg)); } });
    }
}
