/*
 * Settings screen that shows the installed version name and, when the check-update view is tapped,
 * asks UpdateManager for the server's latest release. A version string equal to the installed one
 * gets a "newest version" toast. Any other string opens a dialog with the server's remark, and its
 * download button hands the release URL to UpdateManager.download. A failed check gets a failure
 * toast.
 */
package com.dordara.shoporder.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordara.shoporder.R;
import com.dordara.shoporder.model.UpdateApp;
import com.dordara.shoporder.utils.UpdateManager;

/**
 * Shows the installed version and, on a tap, asks the server for a newer one to download.
 */
public class SettingActivity extends BaseActivity {

    /**
     * Set in onCreate before the click listener is attached, so the update callback always finds
     * it filled.
     */
    private String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // true shows a back arrow in the action bar, and BaseActivity finishes the screen when it
        // is pressed.
        initToolBar(true);
        versionName = UpdateManager.getVersionName(this);
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version, versionName));
        findViewById(R.id.check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
    }

    private void checkUpdate() {
        UpdateManager.checkUpdateFromServer(new UpdateManager.UpdateListener() {
            @Override
            public void onUpdate(final UpdateApp updateApp) {
                // This is a plain string comparison with the server's versionNo, so any
                // difference, even an older number on the server, counts as an update.
                if (versionName.equals(updateApp.versionNo)) {
                    Toast.makeText(SettingActivity.this, R.string.newest_version, Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(SettingActivity.this)
                        .setTitle(getString(R.string.new_version, updateApp.versionNo))
                        .setMessage(updateApp.remark)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // updateApp is final so this nested listener can read its url when
                                // the button is pressed.
                                UpdateManager.download(SettingActivity.this, updateApp.url);
                            }
                        }).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(SettingActivity.this, R.string.update_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
