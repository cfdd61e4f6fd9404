/*
 * Stand-in for Google Play Games Services v2: the clients, over one device-wide Play Games account.
 * The host answers the sign-in screen through `signInAnswer` (a player id, or null when the player
 * cancels) and defines the game's achievements with `defineAchievement`; the stand-in keeps the
 * signed-in player, achievement steps and submitted scores. Results arrive on the main thread.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlayGames {
    public static volatile String signInAnswer;
    public static volatile String signedInPlayer;
    public static final Map<String, Achievement> achievements = new ConcurrentHashMap<>();
    public static final Map<String, Long> scores = new ConcurrentHashMap<>();

    public static void defineAchievement(String id, int type, int totalSteps) {
        achievements.put(id, new Achievement(id, type, totalSteps));
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        PlayGamesSdk.checkInitialized();
        return new GamesSignInClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        return new LeaderboardsClient();
    }

    static <T> Task<T> signedIn(T result) {
        return signedInPlayer == null ? Tasks.forException(new IllegalStateException("not signed in")) : Tasks.forResult(result);
    }

    public static class AchievementsClient {
        public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
            return signedIn(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(achievements.values()))));
        }

        public Task<Intent> getAchievementsIntent() {
            return signedIn(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
        }

        public void setSteps(String id, int steps) {
            achievements.get(id).setSteps(steps);
        }

        public void unlock(String id) {
            achievements.get(id).unlock();
        }
    }

    public static class LeaderboardsClient {
        public void submitScore(String leaderboardId, long score) {
            if (signedInPlayer != null) scores.merge(leaderboardId, score, Math::max);
        }

        public Task<Intent> getAllLeaderboardsIntent() {
            return signedIn(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
        }

        public Task<Intent> getLeaderboardIntent(String leaderboardId) {
            return signedIn(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboard_id", leaderboardId));
        }
    }

}
