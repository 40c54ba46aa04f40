package com.ralrorix.openads;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ralrorix.navigation.NavigationController;

/**
 * The offer wall screen. BACK asks whether to leave.
 */
public class AdsOfferListActivity extends Activity {
    AdsActivityHost host;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = new AdsActivityHost(this);
        setContentView(new NavigationController(this, host).getView());
        // The offers load right away, through the same call the failure dialog's retry uses.
        host.retry();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true stops the default finish, so BACK only asks and never closes the screen
        // by itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setMessage("确定要退出吗？").setPositiveButton("退出", new ExitDialogListener(host))
                    .setNegativeButton("取消", new DismissListener(this)).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
