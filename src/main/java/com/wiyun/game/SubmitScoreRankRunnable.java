/*
 * Shows today's rank from a submit reply, using the response's totalCount as the rank, after
 * saving the reported score locally when it beats the stored best for a unique player. Afterwards
 * it hides the progress panel and re-enables the main panel.
 */
package com.wiyun.game;

import android.view.View;

import com.wiyun.game.model.json.Player;
import com.wiyun.game.parser.ApiResponse;

final class SubmitScoreRankRunnable implements Runnable {
    SubmitScoreRankRunnable(SubmitScore score, ApiResponse r) {
        this.score = score;
        this.response = r;
    }

    @Override
    public void run() {
        final String leaderboardId = response.getParam("leaderboard_id");
        final int myScore = ImageHelper.parseDecimal(response.getParam("score"));

        final Player player = ModelLookup.findPlayer(leaderboardId);
        // The saved score only changes here; the shown text never uses it, and a missing Player
        // still gets the rank text.
        if ((player != null) && player.isUnique() && (myScore > ScoreDatabase.getScore(leaderboardId))) {
            ScoreDatabase.saveScore(leaderboardId, myScore);
        }

        score.rankView.setText(String.format(ResourceLookup.getString("wy_label_your_today_rank_is_x"),
                response.totalCount));

        score.progressPanel.setVisibility(View.INVISIBLE);
        ImageHelper.enableViews(score.mainPanel);
    }


    final SubmitScore score;
    private final ApiResponse response;
}
