/*
 * Wipes all stored preferences and every file under the cache directory, but keeps the directory
 * itself.
 */
package utils

import com.dravonia.shuttle.proxy.VpnApp

object CacheManager {
    /** Clears the stored user data, so the user logs in again, and the app's cache files. */
    fun clearCache() {
        PrefsHelper.clear()
        VpnApp.context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
