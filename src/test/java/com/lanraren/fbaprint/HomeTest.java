/*
 * Checks the app's start: the launcher named in the manifest opens the home screen with its
 * two-page carousel, the disconnected status and the tip dialog, and opens the terms screen on the
 * first launch only. It also checks the permission request, the rationale shown on a later launch,
 * and that each popup menu entry opens its screen and closes the menu.
 */
package com.lanraren.fbaprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Jobs 1 (start), 2 (permissions) and 3 (menu). */
public class HomeTest extends AppTest {

    /** Starts the launcher that the manifest names, as a user who allows what it asks; prints the home screen. */
    @Test
    public void start() throws Exception {
        grantPermissions();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The launch intent comes from the manifest, so this test fails if the launcher is not
        // MainActivity or a subclass of it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException for a class outside MainActivity's hierarchy.
        Class<? extends MainActivity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class);
        MainActivity home = Robolectric.buildActivity(type, launcher).setup().get();

        ViewPager pager = home.findViewById(R.id.viewPager);
        String tips = ((TextView) home.findViewById(R.id.tips)).getText().toString();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        Intent terms = shadowOf(home).getNextStartedActivity();
        // Printed for whoever reads the test log; the asserts below check the same values.
        System.out.println("Home screen: status \"" + tips + "\"; carousel pages " + pager.getAdapter().getCount()
                + "; dialog \"" + shadowOf(tip).getMessage() + "\"; opened " + terms.getComponent().getShortClassName());

        assertSame(app, MyApplication.getInstance());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.disconnectstatu), tips);
        assertEquals(app.getString(R.string.new_dialog_tip), shadowOf(tip).getMessage().toString());
        assertTrue(tip.isShowing());
        assertEquals(UserTermsActivity.class.getName(), terms.getComponent().getClassName());

        // the terms screen opens on the first launch only
        MainActivity again = launch(MainActivity.class).get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void firstLaunchRequestsThePermissionsAndLaterOneExplainsThem() {
        MainActivity first = launch(MainActivity.class).get();
        // Nothing was granted, so the first launch requests all four permissions with request code
        // 1.
        assertEquals(1, shadowOf(first).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(first).getLastRequestedPermission().requestedPermissions));

        // denied once, not for good: the rationale for both shows, and OK asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        MainActivity later = launch(MainActivity.class).get();
        androidx.appcompat.app.AlertDialog rationale = null;
        // The last AppCompat dialog that is still showing is taken as the rationale.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()) {
                rationale = (androidx.appcompat.app.AlertDialog) d;
            }
        }
        TextView message = rationale.findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.permission_info_location_store), message.getText().toString());
        // OK must request the same four permissions again; idle lets the work the click posted
        // run.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(later).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        grantPermissions();
        MainActivity home = launch(MainActivity.class).get();
        // Consumes the terms intent so that the loop below only sees intents started by the menu.
        shadowOf(home).getNextStartedActivity(); // the terms of the first launch
        Class<?>[] screens = {SettingActivity.class, PrivacyPolicyActivity.class, UserTermsActivity.class,
                AboutActivity.class, VersionActivity.class};
        // The popup's children follow the order of screens; each round reopens the menu, because a
        // click closes it.
        for (int i = 0; i < screens.length; i++) {
            home.findViewById(R.id.settings).performClick();
            android.view.ViewGroup menu = (android.view.ViewGroup) home.popupMenu.getContentView();
            menu.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            assertTrue(!home.popupMenu.isShowing());
        }
    }
}
