/*
 * Home screen with a ViewPager of two image pages and a status line for the Bluetooth and printer
 * connection. One page opens PDF printing and the other opens picture printing. onCreate fills the
 * status line and pages, shows a notice dialog, and sizes the pager to three fifths of the screen
 * width with overlapping pages. It also passes root-layout touches to the pager, and opens the
 * user terms on the first run. A popup menu from OnMenu leads to the settings, privacy, terms,
 * about and version screens. Printer names that arrive over EventBus are saved under "name", and
 * refreshConnectionStatus reads that entry back.
 */
package com.lanraren.fbaprint;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.lanraren.fbaprint.printer.utils.BitmapUtils;

public class MainActivity extends PermissionActivity {
    private ViewPager viewPager;
    PopupWindow popupMenu;
    /**
     * Page views in display order. setupPages fills this list and onCreate hands it to the
     * adapter, so setupPages must run before setAdapter.
     */
    private List<ImageView> pageImages;
    /**
     * Static, so it persists across MainActivity instances in the same process. onCreate raises it
     * from 0 to 1 once and never beyond that.
     */
    private static int launchCount = 0;
    private int pageWidth;
    public static TextView tipsText;
    private BluetoothAdapter bluetoothAdapter;
    private RelativeLayout rootLayout;

    /**
     * The flag defaults to true when absent from the "FirstRun" file. As a result only the first
     * launch, or the first launch after app data is cleared, opens the terms screen.
     */
    private void showTermsOnFirstRun() {
        SharedPreferences preferences = getSharedPreferences(
                "FirstRun", MODE_PRIVATE);
        boolean firstRun = preferences.getBoolean("First", true);// 第一个参数为key,第二个参数为默认值
        if (firstRun) {// 第一次
            // commit writes synchronously, so the flag is already stored before the terms screen
            // starts.
            preferences.edit().putBoolean("First", false).commit();
            startActivity(new Intent(this, UserTermsActivity.class));
        }
    }

    private void setupPages() {
        pageImages = new ArrayList<>();
        ImageView print = new ImageView(this);
        print.setImageBitmap(BitmapUtils.readBitmap(R.drawable.printpdf2, this));
           ImageView picture = new ImageView(this);
        picture.setImageBitmap(BitmapUtils.readBitmap(R.drawable.picture, this));


           pageImages.add(print);
           pageImages.add(picture);

        print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), PdfPrintActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

            }
        });
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        MainActivity.this,PicturePrintActivity.class
                );
                startActivity(intent);

                overridePendingTransition
                        (R.anim.in_from_right, R.anim.out_to_left);

            }
        });

    }

    /**
     * Looks up the views that onCreate configures, then sets the status text from three inputs:
     * the adapter state, SettingActivity's connected flag and the saved printer name.
     */
    private void refreshConnectionStatus() {
        tipsText = findViewById(R.id.tips);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The "name" entry is written by onShowEventMessage. It is empty until a printer name has
        // been received.
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE); //私有数据
        // GET读取文本信息
        String name = sharedPreferences.getString("name", "");

        if(launchCount == 0){
            if(!name.isEmpty()){
            }

        }
        // Only the ON and OFF states change the text. While the adapter is turning on or off, the
        // previous text stays.
        switch (bluetoothAdapter.getState()) {
            case BluetoothAdapter.STATE_ON:
                // When connected and the saved name meets the condition below, the text becomes
                // the connected string followed by the name. For example "BY-480BT" gives the
                // connected string plus "BY-480BT". A name that fails the condition leaves the
                // text unchanged.
                if (SettingActivity.printerConnected) {
                    if (!name.isEmpty() && name.contains("BY")
                            || name.contains("Label_printer")
                            || name.contains("480")
                            || name.contains("386")
                            || name.contains("426")
                            || name.contains("LTK")

                            || name.contains("P1688B")
                            || name.contains("BY-480BT")
                            || name.contains("OFFNOVA") && name.contains("N-6140")
                            || name.contains("N-6240BT")
                            ) {
                        tipsText.setText(getString(R.string.connected));
                        tipsText.append(name);


                    }
                } else {
                    if (!SettingActivity.printerConnected) {
                        tipsText.setText(getString(R.string.disconnectstatu));

                    }

                }
                break;
            case BluetoothAdapter.STATE_OFF:
                tipsText.setText(getString(R.string.disconnectstatu));
                break;


        }
          // onCreate configures viewPager and rootLayout after calling this method, so both
          // lookups must happen here first.
          viewPager = findViewById(R.id.viewPager);
        rootLayout = this.findViewById(R.id.activity_main);

    }
    /**
     * Shown on every onCreate. Its only button dismisses it.
     */
    private void showNewTipDialog(){
        AlertDialog.Builder newVersionBuilder = new AlertDialog.Builder(MainActivity.this);
        newVersionBuilder.setMessage(R.string.new_dialog_tip);
        newVersionBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        newVersionBuilder.create().show();
    }

    /**
     * Expects popupMenu to have been created by OnMenu, since the popup is dismissed after the
     * settings screen starts.
     */
    public void OnConnect(View view) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SettingActivity.class);
        startActivity(intent);

        overridePendingTransition
                (R.anim.in_from_right, R.anim.out_to_left);


        popupMenu.dismiss();

    }

    /**
     * Builds a new focusable popup from the menu layout on each call and anchors it below the
     * settings view.
     */
    public  void OnMenu(View view) {
        View layout = getLayoutInflater().inflate(R.layout.menu, null, false);
        popupMenu = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupMenu.showAsDropDown(findViewById(R.id.settings), 0, 0);

        // A touch on the menu layout dismisses the popup and clears the field. Returning false
        // leaves the event unconsumed.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                    popupMenu = null;
                }
                return false;
            }
        });
    }
    public void PrivacyPolicy(View view) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PrivacyPolicyActivity.class);
        startActivity(intent);

        overridePendingTransition
                (R.anim.in_from_right, R.anim.out_to_left);
        popupMenu.dismiss();
    }

    public void UserTerms(View view) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), UserTermsActivity.class);
        startActivity(intent);

        overridePendingTransition
                (R.anim.in_from_right, R.anim.out_to_left);
        popupMenu.dismiss();
    }

    public void aboutUs(View view) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AboutActivity.class);
        startActivity(intent);

        overridePendingTransition
                (R.anim.in_from_right, R.anim.out_to_left);
        popupMenu.dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        refreshConnectionStatus();
        setupPages();
        showNewTipDialog();
        // Only the first MainActivity created in the process sees 0 and raises the count.
        if(launchCount == 0){
            launchCount++;

        }
        // Paired with the unregister in onDestroy, so TextHolder events reach onShowEventMessage
        // only while this activity exists.
        EventBus.getDefault().register(this);


      // Keeps up to three pages on each side created. With two pages, both stay alive.
      viewPager.setOffscreenPageLimit(3);
        //计算出控件的宽度
        pageWidth = (int) (getResources().getDisplayMetrics().widthPixels * 3.0f / 5);
        // The pager is pageWidth wide, which is three fifths of the screen. A 1080 px wide screen
        // gives 1080 * 3.0 / 5 = 648 px.
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // With no params, new ones are created with full height. Otherwise only the width is
        // replaced and the existing height is kept.
        if (params == null) {
            params = new ViewGroup.LayoutParams(this.pageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = this.pageWidth;
        }
        viewPager.setLayoutParams(params);

        // A negative margin makes neighbouring pages overlap by 50 px.
        viewPager.setPageMargin(-50);
        // Touches on the root layout are handed to the pager, so swipes outside the narrowed pager
        // still reach it.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

               return   viewPager.dispatchTouchEvent(event);
            }
        });

        // true selects reverse drawing order for pages while the transformer runs.
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        viewPager.setAdapter(new ImagePagerAdapter(pageImages));
        // Runs last, so the terms screen starts after the main screen is fully set up.
        showTermsOnFirstRun();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Re-reads the adapter state and saved name when returning from another screen, such as
     * settings.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshConnectionStatus();
    }


    /**
     * Runs on the main thread. It stores the received name in SettingActivity's static field and
     * also in the "data" preferences, where refreshConnectionStatus reads it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEventMessage(TextHolder event) {
        SettingActivity.lastPrinterName = event.getText();
        Log.e("MainActivity", SettingActivity.lastPrinterName);
        SharedPreferences sharedPreferences = getSharedPreferences("data", MODE_PRIVATE); //私有数据
        SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
        editor.putString("name", SettingActivity.lastPrinterName);
        editor.commit();


    }



    /**
     * Uses zoom animations instead of the slide transition of the other menu entries, and also
     * dismisses popupMenu afterwards.
     */
    public void version(View view) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), VersionActivity.class);
        startActivity(intent);
        overridePendingTransition
                (R.anim.zoomin, R.anim.zoomout);
        popupMenu.dismiss();
    }
}
