package com.wiyun.game;

import android.widget.Toast;

final class MapUnavailableToastB implements Runnable {
  final Home owner;

  MapUnavailableToastB(final Home owner) {
    this.owner = owner;
  }

  /**
   * Same toast as MapUnavailableToastA.
   */
  public final void run() {
    Toast.makeText(owner,
        ResourceLookup.findStringId("wy_toast_no_mapview"),
        Toast.LENGTH_SHORT).show();
  }
}
