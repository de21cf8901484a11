// Stand-in for Play Games (com.google.android.gms.games.Games): achievements and leaderboards are kept in
// memory; the screens that show them are intents carrying what was recorded.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Games {
	public static final Api API = new Api("Games.API");
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	public static final class AchievementsApi {
		/** Achievement id to steps; -1 marks an unlocked achievement. */
		private final Map<String, Integer> achievements = new LinkedHashMap<String, Integer>();

		public synchronized void unlock(GoogleApiClient client, String id) {
			Log.i("Games", "unlock " + id);
			// The client is ignored and all clients share this one in-memory map; Play Games keeps
			// achievements per signed-in player.
			achievements.put(id, -1);
		}

		public synchronized void increment(GoogleApiClient client, String id, int numSteps) {
			Log.i("Games", "increment " + id + " by " + numSteps);
			Integer steps = achievements.get(id);
			if (steps == null || steps >= 0)
				achievements.put(id, (steps == null ? 0 : steps) + numSteps);
		}

		public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
			ArrayList<String> list = new ArrayList<String>();
			for (Map.Entry<String, Integer> e : achievements.entrySet())
				list.add(e.getKey() + "=" + (e.getValue() < 0 ? "unlocked" : e.getValue()));
			return new Intent("standin.games.SHOW_ACHIEVEMENTS").putStringArrayListExtra("achievements", list);
		}
	}

	public static final class LeaderboardsApi {
		/** Leaderboard id to the best score submitted. */
		private final Map<String, Long> scores = new LinkedHashMap<String, Long>();

		public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Log.i("Games", "submitScore " + leaderboardId + " " + score);
			Long best = scores.get(leaderboardId);
			// Only a higher score replaces the best; Play Games leaderboards may instead rank
			// lower scores as better.
			if (best == null || score > best)
				scores.put(leaderboardId, score);
		}

		public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			Intent intent = new Intent("standin.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
			Long best = scores.get(leaderboardId);
			if (best != null)
				intent.putExtra("score", best.longValue());
			return intent;
		}
	}
}
