/*
 * Shows the privacy policy by passing its title and text resources to the base class's text-page
 * helper once the usual creation step has run.
 */
package com.lanraren.fbaprint;

import android.os.Bundle;

/**
 * The privacy policy screen: the shared header above its text.
 */
public class PrivacyPolicyActivity extends BaseHeaderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTextPage(R.string.menu_privacy, R.string.privacy_policy_text);
    }
}
