/*
 * Displays the app's version screen. onCreate inflates the layout and lets ButterKnife fill the
 * annotated view fields. showVersion then writes a label followed by the installed version name
 * from the package manager. setupHeader wires both left header controls to close the screen and
 * sets the title and status text.
 */
package com.lanraren.fbaprint;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

public class VersionActivity extends PermissionActivity {

    @Bind(R.id.about_version_text)
    TextView aboutVersionText;
    @Bind(R.id.iv_hearderview_left_image)
    ImageView ivImage;
    @Bind(R.id.tv_headerview_left_text)
    TextView tvHeaderviewLeftText;
    @Bind(R.id.tv_headerview_center_text)
    TextView tvHeaderviewCenterText;
    @Bind(R.id.tv_headerview_connected)
    TextView tvConnected;
    @Bind(R.id.rl_heardveiw_left)
    RelativeLayout rlHeardveiwLeft;
    private Context context;
    private LinearLayout headerLayout;

    /**
     * Static so any caller with a Context can use it; asks the package manager for this package's
     * info with no extra flags and returns its versionName.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }

        return versionName;
    }

    private void showVersion() {

        context = this;

        // getting the current version name
        String version = getVersionName(context);

        // setText replaces any earlier content before the appends, so a label L and a version name
        // 1.2 give the two lines L and 1.2.
        aboutVersionText.setText(getString(R.string.version_text));
        aboutVersionText.append("\n");
        aboutVersionText.append(version);
    }

    private void setupHeader() {
        // The left text and the left image both call finish, so tapping either closes this screen.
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

        connectedView.setText(getStatusText());
        bindCenterTitle(headerLayout, getString(R.string.Vernsion_Info));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version);
        // Injection must run before showVersion, because that method writes to
        // aboutVersionText. headerLayout must also be found before setupHeader binds into it.
        ButterKnife.bind(this);
        headerLayout = findViewById(R.id.ll_header_about);
        showVersion();
        setupHeader();
    }


}
