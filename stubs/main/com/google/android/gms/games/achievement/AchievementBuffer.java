/* Stand-in for Google Play Games Services v2: the loaded achievements. */
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    /** The list holds no outside data, so there is nothing to free. */
    public void release() {
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }
}
