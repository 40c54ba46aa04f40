package com.wiyun.game;

import android.widget.Toast;

final class MapUnavailableToastA implements Runnable {
  final Home owner;

  MapUnavailableToastA(final Home owner) {
    this.owner = owner;
  }

  /**
   * Shows the no-map toast.
   */
  public final void run() {
    Toast.makeText(owner,
        ResourceLookup.findStringId("wy_toast_no_mapview"),
        Toast.LENGTH_SHORT).show();
  }
}
