/*
 * Shows a short toast on Home using the wy_toast_no_mapview string resource.
 */
package com.wiyun.game;

import android.widget.Toast;

final class MapUnavailableToast implements Runnable {
  final Home owner;

  MapUnavailableToast(final Home owner) {
    this.owner = owner;
  }

  public final void run() {
    Toast.makeText(owner,
        ResourceLookup.findStringId("wy_toast_no_mapview"),
        Toast.LENGTH_SHORT).show();
  }
}
