/*
 * Reads, writes and removes single values in a private preference file named "eSIM", opened lazily
 * from the application context on first use. The runtime type of the value or default picks the
 * typed getter or setter.
 */
package euicc

import android.content.Context
import android.content.SharedPreferences
import com.bradator.android.euicc.LinksApplication

object PreferenceStore {
    private val preferences: SharedPreferences by lazy {
        LinksApplication.getContext().getSharedPreferences("eSIM", Context.MODE_PRIVATE)
    }

    /**
     * The default's type picks the getter, so a null default throws; a null String result becomes
     * an empty string.
     */
    fun <T : Any?> get(key: String, default: T): T {
        val value: Any = with(preferences) {
            when (default) {
                is Long -> getLong(key, default)
                is String -> getString(key, default) ?: ""
                is Int -> getInt(key, default)
                is Boolean -> getBoolean(key, default)
                is Float -> getFloat(key, default)
                else -> throw IllegalArgumentException()
            }
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    fun <T : Any?> put(key: String, value: T) {
        with(preferences) {
            val editor = edit()
            // Only Long, String, Int, Boolean and Float are stored; any other type, or null,
            // throws before anything is written.
            when (value) {
                is Long -> editor.putLong(key, value)
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                else -> throw IllegalArgumentException("This type can't be saved into Preferences")
            }.apply()
        }
    }

    fun remove(key: String) {
        with(preferences) {
            edit().remove(key).apply()
        }
    }
}
