/*
 * Shows the about screen. It inflates its layout, binds the header and content views through
 * ButterKnife, and sets up the shared header. In that header both the left text and the left image
 * close the screen, and the center shows the about title. The connection status comes from state
 * that PermissionActivity holds for all screens.
 */
package com.lanraren.fbaprint;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

public class AboutActivity extends com.lanraren.fbaprint.PermissionActivity {
    @Bind(R.id.iv_hearderview_left_image)
    ImageView backImage;
    @Bind(R.id.tv_headerview_left_text)
    TextView tvHeaderviewLeftText;
    @Bind(R.id.tv_headerview_center_text)
    TextView tvCenterText;
    @Bind(R.id.tv_headerview_connected)
    TextView tvConnected;
    @Bind(R.id.rl_heardveiw_left)
    RelativeLayout rlHeardveiwLeft;
    @Bind(R.id.content)
    TextView content;
    /**
     * Looked up by hand rather than bound. It must be assigned before setupHeader, which passes it
     * to each header helper.
     */
    private LinearLayout headerLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Must follow setContentView, because binding searches the inflated layout. The annotated
        // fields stay null until this call.
        ButterKnife.bind(this);
        headerLayout = findViewById(R.id.ll_header_about);
        setupHeader();
    }

    private void setupHeader() {

       bindLeftText(headerLayout, getString(R.string.back), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        bindLeftImage(headerLayout, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Uses PermissionActivity's static view and status text, so the status shown here is the
        // same one shared across screens.
        PermissionActivity.connectedView.setText(PermissionActivity.getStatusText());
        bindCenterTitle(headerLayout,getString(R.string.abouts));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
