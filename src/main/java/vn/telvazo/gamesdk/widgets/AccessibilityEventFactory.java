/*
 * Provides one static helper that builds a new AccessibilityEvent of the given event type on each
 * call.
 */
package vn.telvazo.gamesdk.widgets;

import android.view.accessibility.AccessibilityEvent;

public abstract class AccessibilityEventFactory {

    public static AccessibilityEvent createAccessibilityEvent(int eventType){
        return new AccessibilityEvent(eventType);
    }
}
