package com.dordara.shoporder.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.view.MenuItem;

public class BaseActivity extends Activity {

    /**
     * Sets up the action bar; with showBack a back arrow closes the screen.
     */
    protected void initToolBar(boolean showBack) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
