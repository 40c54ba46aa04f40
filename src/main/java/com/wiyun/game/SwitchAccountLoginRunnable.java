/*
 * Replaces SwitchAccount with the Login screen, passing its promptBinding and noGuest flags; the
 * force extra is added only when enableForce is set, so otherwise it is absent.
 */
package com.wiyun.game;

import android.content.Intent;

final class SwitchAccountLoginRunnable implements Runnable {
    SwitchAccountLoginRunnable(SwitchAccount account) {
        this.account = account;
    }

    @Override
    public void run() {
        final Intent i = new Intent(account, Login.class);
        i.putExtra("prompt_binding", account.promptBinding);
        i.putExtra("no_guest", account.noGuest);

        if (account.enableForce) {
            i.putExtra("force", true);
        }

        account.startActivity(i);
        account.finish();
    }


    final SwitchAccount account;
}
