/*
 * Startup activity that checks the location and storage permissions, then asks for them or
 * explains why they are needed, and exits the app when the user refuses. onCreate checks the four
 * permissions. If any is missing, it calls requestPermissions, which chooses a rationale dialog by
 * which permissions the system says need one and otherwise falls through to
 * showPermissionExplanation. That method uses a saved "First" flag: the first time it asks through
 * the system, and after that it shows a warning that exits the app. The header binding, status
 * text and lifecycle hooks repeat those of BaseHeaderActivity, but with this class's own static
 * fields.
 */
package com.lanraren.fbaprint;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanraren.fbaprint.printer.utils.ActivityStateUtils;

/**
 * 激活权限
 *
 */
public class PermissionActivity extends Activity {
    /**
     * The full set, requested with code 1; onCreate and showPermissionExplanation check these same
     * four permissions.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Static and separate from the field of the same name in BaseHeaderActivity, so this class
     * sets its own statusText once per process.
     */
    private static boolean firstLaunch = true;
    protected static String statusText = "";
    /**
     * Reassigned by this class's bindCenterTitle and bindLeftText, apart from
     * BaseHeaderActivity.connectedView.
     */
    public static TextView connectedView ;

    public static String getStatusText() {
        return statusText;
    }

    public static void setStatusText(String statusText) {
        PermissionActivity.statusText = statusText;
    }

    public void requestPermissions() {
        // shouldShowRequestPermissionRationale is true for a permission the user denied before
        // without choosing not to be asked again. If both checks are true, the combined dialog is
        // shown; if one is true, the dialog for that group is shown; if neither is,
        // showPermissionExplanation runs.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)
                && ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)){
            // 提示用户权限，该权限对应用程序是功能的支持
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.permission_request);
            dialogBuilder.setMessage(R.string.permission_info_location_store);
            // Not cancelable, so the dialog closes only through its two buttons.
            dialogBuilder.setCancelable(false);
            // 允许权限点击事件
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Code 1 asks again for all four permissions, not only the two that needed a
                    // rationale.
                    ActivityCompat.requestPermissions(PermissionActivity.this, permissions, 1);
                }
            });
            // 禁用权限点击事件
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declining ends the whole process, not only this activity, so the app does
                    // not go on past a refusal here.
                    System.exit(0);
                }
            });
            dialogBuilder.show();

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)) {
            // 提示用户权限，该权限对应用程序是功能的支持
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.permission_request);
            dialogBuilder.setMessage(R.string.permission_info);
            dialogBuilder.setCancelable(false);
            // 允许权限点击事件
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Code 2 asks for fine location alone; coarse location is not requested again
                    // on this path.
                    ActivityCompat.requestPermissions(PermissionActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION} , 2);
                }
            });
            // 禁用权限点击事件
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    System.exit(0);
                }
            });
            dialogBuilder.show();

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // 提示用户权限，该权限对应用程序是功能的支持
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.permission_request);
            dialogBuilder.setMessage(R.string.permission_info_store);
            dialogBuilder.setCancelable(false);
            // 允许权限点击事件
            dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Code 3 asks for read and write storage together.
                    ActivityCompat.requestPermissions(PermissionActivity.this, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE , Manifest.permission.WRITE_EXTERNAL_STORAGE} , 3);
                }
            });
            // 禁用权限点击事件
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    System.exit(0);
                }
            });
            dialogBuilder.show();

        }else {
            // Reached when no rationale is due, which covers the very first request and the case
            // where the user chose not to be asked again.
            showPermissionExplanation();
        }
    }

    private boolean isPermissionDenied(String per) {
        // checkSelfPermission gives either GRANTED or DENIED, so any result other than DENIED
        // counts as granted.
        int result = ContextCompat.checkSelfPermission(this, per);
        if (result == PackageManager.PERMISSION_DENIED) {
            return true;
        }
        return false;
    }

    private void showPermissionExplanation() {


        // The "First" flag is kept in private preferences named firstRequestLocation and reads as
        // true until something writes it.
        SharedPreferences preferences = getSharedPreferences("firstRequestLocation", Activity.MODE_PRIVATE);
        if(preferences.getBoolean("First", true)) {

            // commit writes at once, so the flag is already false even if the user exits from the
            // dialogs that follow.
            preferences.edit().putBoolean("First", false).commit();

            // On the first pass, the system dialog is shown for all four permissions with code 1.
            ActivityCompat.requestPermissions(PermissionActivity.this, permissions, 1);
        }else {
            // Later passes reach here. Location is checked first, so when both groups are missing
            // only the location warning appears, and its OK exits the process.
            if (isPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION) || isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.Inform);
                dialogBuilder.setMessage(R.string.warn);
                dialogBuilder.setCancelable(false);
                // 确认后退出应用
                dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
                dialogBuilder.show();

            } else if (isPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE) || isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(R.string.Inform);
                dialogBuilder.setMessage(R.string.warn_store);
                dialogBuilder.setCancelable(false);
                // 确认后退出应用
                dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
                dialogBuilder.show();

            }
        }
    }

    /**
     * True when every print option field holds a whole number; otherwise says so in a toast and
     * gives false, so nothing is sent.
     */
    protected boolean allNumbers(EditText... fields) {
        // Fields are checked in order, and the first failure ends the loop with a single toast;
        // with no fields, the result is true. parseInt rejects empty text, decimals such as "1.5"
        // and values beyond the int range such as "3000000000".
        for (EditText field : fields) {
            try {
                Integer.parseInt(field.getText().toString());
            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.enter_number, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 使左上角的图标可见，并且监听点击事件
     */

    public void bindLeftImage(LinearLayout view, OnClickListener clickListener) {
        ImageView leftImage = view.findViewById(R.id.iv_hearderview_left_image);
        leftImage.setVisibility(View.VISIBLE);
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
        if(TextUtils.isEmpty(text)){
            leftText.setText("");
        }else{
            leftText.setText(text);
        }
        if(clickListener != null) {
            leftText.setOnClickListener(clickListener);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(firstLaunch){
            setStatusText(getResources().getString(R.string.off_line));
            firstLaunch = false;
        }
        // Any one of the four being missing starts the request chain.
        if (isPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION) || isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
                ||isPermissionDenied(Manifest.permission.READ_EXTERNAL_STORAGE) || isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            requestPermissions();

        } else {
            // With all four granted, "First" is set back to true. If a permission is later
            // revoked, the next pass through showPermissionExplanation asks through the system
            // before any exit warning.
            SharedPreferences preferences = getSharedPreferences("firstRequestLocation", Activity.MODE_PRIVATE);
            preferences.edit().putBoolean("First", true).commit();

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
