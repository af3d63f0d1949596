/*
 * Shows the about screen. The back button goes through BaseActivity.onBackPressed(String), which
 * records the page and then either finishes or asks for a second back press, and the version label
 * is filled from Appifo.
 */
package com.syvizo.clean.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvizo.clean.Appifo;
import com.syvizo.clean.activity.helper.SettingActivityHepler;
import com.syvizo.clean.common.TD;
import com.xc.pic.international.R;

/**
 * 关于页
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView version;
    private TextView mlincence;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);
        initView();
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        onBackPressed("关于页");
                    }
                });
        version = (TextView) findViewById(R.id.about_version);
        // The label is the app name, three spaces, then "V" and the version name; for example,
        // name X and version 2.0 give "X   V2.0".
        version.setText(Appifo.getAppName() + "   V" + Appifo.getVersionName());
        findViewById(R.id.tv_love_us).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both entries open the same app-rating flow and differ only in the event label they
        // record first.
        if (v.getId() == R.id.tv_feedback) {
            TD.onEvent(context, "关于", "点击Feedback");
            SettingActivityHepler.openAppRating(this);
        } else if (v.getId() == R.id.tv_love_us) {
            TD.onEvent(context, "关于", "点击Love us");
            SettingActivityHepler.openAppRating(this);
        }
    }

}
