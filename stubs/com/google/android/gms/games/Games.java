/*
 * Stand-in for Google Play Games: achievements and leaderboards of the signed-in device account,
 * kept in standin.PlayServices.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import standin.PlayServices;

public class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	public static class AchievementsApi {
		public void unlock(GoogleApiClient client, String id) {
			PlayServices.achievementSteps(id, Integer.MAX_VALUE);
		}

		public void increment(GoogleApiClient client, String id, int numSteps) {
			PlayServices.achievementSteps(id, numSteps);
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent(PlayServices.ACTION_SHOW_ACHIEVEMENTS);
		}
	}

	public static class LeaderboardsApi {
		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent(PlayServices.ACTION_SHOW_LEADERBOARDS);
		}
	}

	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	public static void signOut(GoogleApiClient client) {
		// Only disconnects this client and leaves the device account signed in, unlike Play Games,
		// whose signOut signs the player out and returns a PendingResult.
		client.disconnect();
	}
}
