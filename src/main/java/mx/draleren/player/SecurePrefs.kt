/*
 * Stores the login username and password in EncryptedSharedPreferences, with keys and values
 * encrypted under an AES-256 master key from MasterKeys. Every public call reopens the store
 * through prefs. Each call runs inside a wrapper that logs any exception and returns a fallback,
 * so callers get false, null or nothing instead of a crash when the store can't be opened.
 */
package mx.draleren.player

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

object SecurePrefs {
    private const val TAG = "DRALEREN-SecurePrefs"
    private const val PREFS_NAME = "draleren_secure"

    private fun prefs(context: Context): SharedPreferences {
        // Creates the master key in the Android Keystore on first use and returns the same alias
        // on later calls.
        val key = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        return EncryptedSharedPreferences.create(
            PREFS_NAME,
            key,
            context.applicationContext,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * Only Exception is caught, so errors such as OutOfMemoryError still propagate to the caller.
     */
    private fun <T> safe(fallback: T, block: () -> T): T {
        return try {
            block()
        } catch (exception: Exception) {
            Log.w(TAG, "Encrypted preferences unavailable; login remains available", exception)
            fallback
        }
    }

    /**
     * commit writes synchronously on the caller's thread, and its success flag becomes the result.
     */
    fun save(context: Context, username: String, password: String): Boolean {
        return safe(false) {
            prefs(context).edit()
                .putString("username", username)
                .putString("password", password)
                .commit()
        }
    }

    fun username(context: Context): String? = safe<String?>(null) { prefs(context).getString("username", null) }
    fun password(context: Context): String? = safe<String?>(null) { prefs(context).getString("password", null) }

    fun clear(context: Context) {
        // Removes both keys at once. The commit result is discarded.
        safe(Unit) { prefs(context).edit().clear().commit() }
    }
}
