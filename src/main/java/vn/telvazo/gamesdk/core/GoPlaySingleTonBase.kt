/*
 * GoPlaySingleTon calls doInit once on each instance it creates, before handing that instance out.
 */
package vn.telvazo.gamesdk.core

/** A singleton that is set up with an argument the first time it is asked for. */
abstract class GoPlaySingleTonBase<A> {
    abstract fun doInit(arg: A)
}
