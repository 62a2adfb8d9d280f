/*
 * Wraps one private preferences file. Each put writes through apply(), which updates memory at
 * once and saves to disk in the background.
 */
package utils

import android.content.Context
import android.content.SharedPreferences

/** The app's stored settings and account data; VpnApp calls init before any screen opens. */
object PrefsHelper {
    /**
     * Any getter or setter called before init() throws, because this field is still unset.
     */
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("vpn_prefs", Context.MODE_PRIVATE)
    }

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * Removes every key, the account included.
     */
    fun clear() = prefs.edit().clear().apply()
}
