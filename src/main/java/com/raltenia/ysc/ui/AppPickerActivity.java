/*
 * Lists installed apps read synchronously from PackageManager in onCreate, one card each, and
 * returns the tapped one's APK to the caller as the activity result. Packages without an
 * ApplicationInfo or source path, system apps and this app itself are skipped. The result holds
 * extras apk_path, app_name, version and apk_size, where the size is the byte length of the file
 * at sourceDir.
 */
package com.raltenia.ysc.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/** Lists the installed apps; a pick hands back its APK's path, name, version and size. */
public class AppPickerActivity extends AppCompatActivity {
    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        setTitle("从已安装应用提取");
        ScrollView sv=new ScrollView(this); LinearLayout list=new LinearLayout(this); list.setOrientation(LinearLayout.VERTICAL);
        int pad=UiHelper.dp(this,16); list.setPadding(pad,pad,pad,pad);
        sv.addView(list, new ViewGroup.LayoutParams(-1,-2)); setContentView(sv);
        PackageManager pm=getPackageManager();
        for(PackageInfo p : pm.getInstalledPackages(0)){
            ApplicationInfo ai=p.applicationInfo;
            // sourceDir is required because both the path and the size extras come from it;
            // FLAG_SYSTEM marks the system apps left out.
            if(ai==null || ai.sourceDir==null || (ai.flags & ApplicationInfo.FLAG_SYSTEM)!=0 || p.packageName.equals(getPackageName())) continue;
            String name=String.valueOf(ai.loadLabel(pm));
            LinearLayout card=UiHelper.card(this);
            card.addView(UiHelper.text(this,name,15,true,0xFF212121));
            card.addView(UiHelper.text(this,p.packageName+"  "+p.versionName,12,false,0xFF9E9E9E));
            card.setOnClickListener(v->{
                // File.length() gives 0 for a file it cannot read, so apk_size may be 0.
                setResult(RESULT_OK, new Intent().putExtra("apk_path",ai.sourceDir).putExtra("app_name",name).putExtra("version",p.versionName).putExtra("apk_size",new File(ai.sourceDir).length()));
                finish();
            });
            list.addView(card, UiHelper.cardLp(this));
        }
    }
}
