/*
 * Holds one flag that start() sets and nothing clears.
 */
package utils

/** Posted by VpnApp once the main looper runs; nothing else in the app is started through it. */
object AppManager {
    var started = false
        private set

    fun start() {
        started = true
    }
}
