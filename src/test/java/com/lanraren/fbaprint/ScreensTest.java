/*
 * Checks four plain text screens through one helper, assertTextScreen. The helper launches the
 * screen and compares the header title and one text view with the expected strings. It then clicks
 * the header's left image and expects the screen to be finishing. The about and version screens
 * get their permissions granted first. The version text is version_text, a newline, and the
 * version name 1.0.
 */
package com.lanraren.fbaprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

/** Jobs 5 (privacy policy), 6 (user terms), 7 (about) and 8 (version). */
public class ScreensTest extends AppTest {

    private static String text(Activity a, int id) {
        // The cast expects a TextView under that id; an absent id gives a NullPointerException
        // here.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Shows the title and the text; the back image closes the screen. */
    private void assertTextScreen(Class<? extends Activity> type, int title, int textId, String text) {
        Activity screen = launch(type).get();
        assertEquals(app.getString(title), text(screen, R.id.tv_headerview_center_text));
        assertEquals(text, text(screen, textId));
        screen.findViewById(R.id.iv_hearderview_left_image).performClick();
        // The back image must call finish(), which isFinishing reports at once without the
        // activity being destroyed.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void privacyPolicyAndUserTerms() {
        // no permissions granted: these two screens ask for none
        assertTextScreen(PrivacyPolicyActivity.class, R.string.menu_privacy, R.id.tv_page_text, app.getString(R.string.privacy_policy_text));
        assertTextScreen(UserTermsActivity.class, R.string.menu_terms, R.id.tv_page_text, app.getString(R.string.user_terms_text));
    }

    @Test
    public void about() {
        grantPermissions();
        assertTextScreen(AboutActivity.class, R.string.abouts, R.id.content, app.getString(R.string.about_text));
    }

    @Test
    public void versionShowsTheManifestsVersionName() {
        grantPermissions();
        // The expected text ends in "\n1.0", the version name that the screen is expected to
        // append after version_text.
        assertTextScreen(VersionActivity.class, R.string.Vernsion_Info, R.id.about_version_text,
                app.getString(R.string.version_text) + "\n1.0");
    }
}
