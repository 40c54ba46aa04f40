/*
 * Combines a game definition, a challenge and its result, each parsed from the same JSON object,
 * and returns null unless app_id and id are both present.
 */
package com.wiyun.game.model.json;

import org.json.JSONObject;

public class ChallengeBundle {
	private GameDefinition definition;
	private Challenge challenge;
	private ChallengeResult result;

	public static ChallengeBundle parseCombined(JSONObject obj) {
		ChallengeBundle cb = null;

		GameDefinition gd = GameDefinition.parseAppSummary(obj);
		if (gd != null) {
			Challenge c = Challenge.parseById(obj);
				if (c != null) {
					// parseResultOnly never returns null, so once the first two parses succeed the
					// bundle is always built.
					ChallengeResult cr = ChallengeResult.parseResultOnly(obj);
					if (cr != null) {
						cb = new ChallengeBundle();
						cb.setDefinition(gd);
						cb.setChallenge(c);
						cb.setResult(cr);
					}
				}
			}

		return cb;
	}

	public void setDefinition(GameDefinition definition) {
		this.definition = definition;
	}

	public void setChallenge(Challenge challenge) {
		this.challenge = challenge;
	}

	public void setResult(ChallengeResult result) {
		this.result = result;
	}

}
