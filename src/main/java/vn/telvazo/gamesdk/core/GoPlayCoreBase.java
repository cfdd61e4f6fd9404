/*
 * Declares an empty abstract base type with no state or behavior.
 */
package vn.telvazo.gamesdk.core;

public abstract class GoPlayCoreBase {
}
