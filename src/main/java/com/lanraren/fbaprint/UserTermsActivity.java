/*
 * Shows the user terms by passing their title and text resources to the base class's text-page
 * helper once the usual creation step has run.
 */
package com.lanraren.fbaprint;

import android.os.Bundle;

/**
 * The user terms screen: the shared header above its text.
 */
public class UserTermsActivity extends BaseHeaderActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTextPage(R.string.menu_terms, R.string.user_terms_text);
    }
}
