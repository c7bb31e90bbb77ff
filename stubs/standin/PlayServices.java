/*
 * Stand-in for the Google Play services app's state: the device account (signed out until a
 * test signs one in) and its Play Games achievements.
 */
package standin;

import com.google.android.gms.plus.model.people.Person;

import java.util.HashMap;
import java.util.Map;

public class PlayServices {
	public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.common.account.CHOOSE_ACCOUNT";
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

	static Person account;
	static final Map<String, Integer> achievements = new HashMap<String, Integer>();

	public static synchronized void signIn(final String id, final String displayName) {
		account = new Person() {
			public String getId() {
				return id;
			}

			public String getDisplayName() {
				return displayName;
			}
		};
		achievements.clear();
	}

	public static synchronized void signOut() {
		account = null;
	}

	public static synchronized Person account() {
		return account;
	}

	/**
	 * Adds steps to an achievement of the signed-in account; returns its steps.
	 */
	public static synchronized int achievementSteps(String id, int steps) {
		Integer had = achievements.get(id);
		// Steps cap only at Integer.MAX_VALUE, not at an achievement's own total as in Play Games.
		long total = (had == null ? 0L : had) + steps;
		achievements.put(id, (int) Math.min(total, Integer.MAX_VALUE));
		return achievements.get(id);
	}
}
