package com.wiyun.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.wiyun.game.parser.ApiResponse;
import com.wiyun.game.parser.EventHub;
import com.wiyun.game.parser.EventListener;

/**
 * Submits a score to a leaderboard and shows today's rank; when the server
 * can't be reached, the best score kept here. Without a session the score is
 * kept to be sent after the next login.
 * Extras: leaderboard_id, score, blob (optional), ext_value (optional).
 */
public class SubmitScore extends Activity implements EventListener, View.OnClickListener {
	TextView rankView;
	View progressPanel;
	ViewGroup mainPanel;
	private long requestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceLookup.findLayoutId("wy_activity_submit_score"));
		rankView = (TextView) findViewById(ResourceLookup.findViewId("wy_tv_hint"));
		progressPanel = findViewById(ResourceLookup.findViewId("wy_ll_progress_panel"));
		mainPanel = (ViewGroup) findViewById(ResourceLookup.findViewId("wy_ll_main_panel"));
		findViewById(ResourceLookup.findViewId("wy_b_close")).setOnClickListener(this);
		// Registered here, before onPostCreate sends the score, so the answer can't be missed.
		EventHub.getInstance().addSecondaryListener(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		String leaderboardId = getIntent().getStringExtra("leaderboard_id");
		int score = getIntent().getIntExtra("score", 0);
		byte[] blob = getIntent().getByteArrayExtra("blob");
		progressPanel.setVisibility(View.VISIBLE);
		ImageHelper.disableViews(mainPanel);
		// Without a session the score goes to the local store, and no answer is awaited.
		if (WiGame.isLoggedIn()) {
			// Kept so that only the type-17 answer with this call id is handled.
			requestId = WiGame.submitScore(leaderboardId, score, blob, getIntent().getStringExtra("ext_value"));
		} else {
			WiGame.cacheScore(leaderboardId, score, blob);
			// Already on the main thread, so it runs at once.
			runOnUiThread(new SubmitScoreCachedRunnable(this));
		}
	}

	@Override
	protected void onDestroy() {
		EventHub.getInstance().removeSecondaryListener(this);
		super.onDestroy();
	}

	public void onEvent(ApiResponse response) {
		if (response.type == 17 && response.callId == requestId) {
			if (response.failed) {
				// A failed submit shows the best score kept here instead of a rank.
				runOnUiThread(new SubmitScoreBestRunnable(this, response));
			} else {
				runOnUiThread(new SubmitScoreRankRunnable(this, response));
			}
		}
	}

	public void onClick(View v) {
		// The close button is the only view this listener is set on.
		finish();
	}
}
