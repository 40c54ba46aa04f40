/*
 * Sets the rank view to the score-cached text, hides the progress panel and re-enables the main
 * panel of SubmitScore.
 */
package com.wiyun.game;

import android.view.View;

final class SubmitScoreCachedRunnable implements Runnable {
    SubmitScoreCachedRunnable(SubmitScore score) {
        this.score = score;
    }

    @Override
    public void run() {
        score.rankView.setText(ResourceLookup.findStringId("wy_label_your_score_cached"));
        score.progressPanel.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(score.mainPanel);
    }


    final SubmitScore score;
}
