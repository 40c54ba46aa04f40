/*
 * Shows the player's best score from a submit reply, then hides the progress panel and re-enables
 * the main panel. For a leaderboard whose Player is unique, the reported score is compared with
 * the locally saved one: a higher score is saved, otherwise the saved score is shown instead.
 */
package com.wiyun.game;

import android.view.View;

import com.wiyun.game.model.json.Player;
import com.wiyun.game.parser.ApiResponse;

final class SubmitScoreBestRunnable implements Runnable {
    SubmitScoreBestRunnable(SubmitScore score, ApiResponse r) {
        this.score = score;
        this.response = r;
    }

    @Override
    public void run() {
        final String leaderboardId = response.getParam("leaderboard_id");
        int myScore = ImageHelper.parseDecimal(response.getParam("score"));

        final Player player = ModelLookup.findPlayer(leaderboardId);
        // Only unique players keep a local best; a missing Player skips both this and the text
        // update, but the panels are still restored.
        if ((player != null) && player.isUnique()) {
            final int savedScore = ScoreDatabase.getScore(leaderboardId);
            if (myScore > savedScore) {
                ScoreDatabase.saveScore(leaderboardId, myScore);
            } else {
                myScore = savedScore;
            }
        }

        if (player != null) {
            if (player.isTime()) {
                // Time scores are milliseconds: 125432 gives ms 432, s 125, m 2 and s0 5, shown as
                // 2:05.432.
                final int ms = myScore % 1000;
                final int s = myScore / 1000;
                final int m = s / 60;
                final int s0 = s % 60;
                String t = String.format("%d:%02d.%03d",
                        m, s0, ms);

                score.rankView.setText(String.format(ResourceLookup.getString("wy_label_your_best_score_is_x"),
                        t));
            } else {
                score.rankView.setText(String.format(ResourceLookup.getString("wy_label_your_best_score_is_x"),
                        String.valueOf(myScore)));
            }
        }

        score.progressPanel.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(score.mainPanel);
    }


    final SubmitScore score;
    private final ApiResponse response;
}
