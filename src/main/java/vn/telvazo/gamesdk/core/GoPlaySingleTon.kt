/*
 * Lazily makes one thread-safe instance from the first caller's argument.
 */
package vn.telvazo.gamesdk.core

/** Companion base that makes the one instance of T on the first getInstance and sets it up with its argument. */
open class GoPlaySingleTon<T : GoPlaySingleTonBase<A>, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator(arg).also {
            it.doInit(arg)
            instance = it
        }
    }
}
