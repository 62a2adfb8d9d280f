package utils

import com.dravonia.shuttle.proxy.mode.XianLu
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Parses the stored line list with Gson into a new mutable list, so changes to that list never
 * reach the stored text.
 */
object LineRepository {
    /** The lines that request 1003 stored under key.line; empty when there are none. */
    fun getLines(): MutableList<XianLu> {
        val json = PrefsHelper.getString("key.line", "")
        if (json.isNullOrEmpty()) {
            return ArrayList()
        }
        return Gson().fromJson(json, object : TypeToken<ArrayList<XianLu>>() {}.type)
    }
}
