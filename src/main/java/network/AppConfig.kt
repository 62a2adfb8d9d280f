/*
 * Reads the app's settings: the server address from resources, page addresses from stored JSON and
 * the installed package's details.
 */
package network

import android.content.pm.PackageInfo
import com.dravonia.shuttle.proxy.R
import com.dravonia.shuttle.proxy.VpnApp
import org.json.JSONException
import org.json.JSONObject
import utils.PrefsHelper

object AppConfig {
    /** The API server's address: a setting in res/values/strings.xml. */
    fun apiUrl(): String = VpnApp.context.getString(R.string.api_url)

    /** A page address from those that request -2 stored under key.urls; empty when unknown. */
    fun getUrl(name: String): String {
        // A missing key reads as empty text, which fails to parse and returns empty. A name absent
        // from the object also gives empty.
        return try {
            JSONObject(PrefsHelper.getString("key.urls", "") ?: "").optString(name)
        } catch (e: JSONException) {
            ""
        }
    }

    fun packageInfo(): PackageInfo? =
        VpnApp.context.packageManager.getPackageInfo(VpnApp.context.packageName, 0)
}
