package com.meldarel.volkswagen.controllers.main;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the main menu screen. The menu draws its own title, so the action bar of the
 * application theme is hidden.
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A theme without an action bar gives null here, and then there is nothing to hide.
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
            actionBar.hide();
    }

}
