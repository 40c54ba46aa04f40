/*
 * When the popup animation ends, hides popupView with INVISIBLE and tags popupToggle with true;
 * the start and repeat callbacks do nothing.
 */
package com.wiyun.game;

import android.view.View;
import android.view.animation.Animation;

final class HomeAnimationListener implements Animation.AnimationListener {
  final Home owner;

  HomeAnimationListener(final Home owner) {
    this.owner = owner;
  }

  public final void onAnimationEnd(final Animation animation) {
    owner.popupView.setVisibility(View.INVISIBLE);
    owner.popupToggle.setTag(true);
  }

  public final void onAnimationRepeat(final Animation animation) {
  }

  public final void onAnimationStart(final Animation animation) {
  }
}
