/*
 * Base activity that fills in the shared header row (back image, left text and centre title) and
 * passes pause and resume on to ActivityStateUtils. Its fields are static, so every subclass and
 * every instance share one statusText, one firstLaunch flag and one connectedView. onCreate sets
 * statusText to the offline string once per process. Each bind method refreshes connectedView from
 * the header it is given. showTextPage sets the text-page layout and then makes the three bind
 * calls, so that screen needs only a title and a text resource.
 */
package com.lanraren.fbaprint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraren.fbaprint.printer.utils.ActivityStateUtils;

public class BaseHeaderActivity extends Activity {
    /**
     * Static, so it stays true only until the first onCreate of any subclass in this process;
     * later activities leave statusText as it is.
     */
    private static boolean firstLaunch = true;
    /**
     * Shared by every subclass: it is empty at first, then holds the offline string after the
     * first onCreate until setStatusText changes it.
     */
    protected static String statusText = "";
    /**
     * Static and reassigned by bindCenterTitle and bindLeftText, so it points at the connected
     * label of the header bound most recently, in any activity.
     */
    public static TextView connectedView ;

    public static String getStatusText() {
        return statusText;
    }

    public static void setStatusText(String statusText) {
        BaseHeaderActivity.statusText = statusText;
    }


    /**
     * 使左上角的图标可见，并且监听点击事件
     */

    public void bindLeftImage(LinearLayout view, OnClickListener clickListener) {
        ImageView leftImage = view.findViewById(R.id.iv_hearderview_left_image);
        leftImage.setVisibility(View.VISIBLE);
        // A null listener keeps any listener already on the image, and the image is still made
        // visible.
        if(clickListener != null) {
            leftImage.setOnClickListener(clickListener);
        }
        leftImage.setImageResource(R.drawable.icon_back);
    }

    /**
     * 使中间的题目显示出来
     */
    public void bindCenterTitle(LinearLayout view, String title) {
        TextView centerTitle = view.findViewById(R.id.tv_headerview_center_text);
        connectedView = view.findViewById(R.id.tv_headerview_connected);
        // A null title and an empty title both clear the view, so a title from an earlier binding
        // is not left showing.
        if(TextUtils.isEmpty(title)){
            centerTitle.setText("");
        }else{
            centerTitle.setText(title);
        }
    }

    /**
     * 使左上角的文字可见，并且监听点击事件
     */
    public void bindLeftText(LinearLayout view, String text, OnClickListener clickListener) {
        TextView leftText = view.findViewById(R.id.tv_headerview_left_text);
        connectedView = view.findViewById(R.id.tv_headerview_connected);
        // Like the title, null or empty text clears the label instead of keeping the old text.
        if(TextUtils.isEmpty(text)){
            leftText.setText("");
        }else{
            leftText.setText(text);
        }
        if(clickListener != null) {
            leftText.setOnClickListener(clickListener);
        }
    }


    /**
     * Shows the text page layout: the header with back text and image and the title, above the
     * text in a scrolling view.
     */
    protected void showTextPage(int titleRes, int textRes) {
        setContentView(R.layout.activity_text_page);
        LinearLayout headerLayout = findViewById(R.id.ll_header_text);
        // One listener serves both the text and the image, so tapping either one finishes this
        // activity.
        OnClickListener back = new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        bindLeftText(headerLayout, getString(R.string.back), back);
        bindLeftImage(headerLayout, back);
        bindCenterTitle(headerLayout, getString(titleRes));
        ((TextView) findViewById(R.id.tv_page_text)).setText(textRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(firstLaunch){
            setStatusText(getResources().getString(R.string.off_line));
            firstLaunch = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The application context is passed rather than the activity; this pairs with the
        // ActivityStateUtils.onResume call below for each subclass that keeps these overrides.
        ActivityStateUtils.onPause(getApplicationContext());
    }

    @SuppressLint("LongLogTag")
    @Override
    protected void onResume() {
        super.onResume();
        ActivityStateUtils.onResume(getApplicationContext());
        View headView =View.inflate(getApplicationContext(), R.layout.heardview_layout, null);
        TextView   textView=headView.findViewById(R.id.tv_headerview_left_text);
        if(!SettingActivity.isConnected){
            textView.setText(R.string.off_line);
        }

        Log.i("当前onResume", this.getClass().getSimpleName()+"--connect:"+ SettingActivity.isConnected);

    }
}
