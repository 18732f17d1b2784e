package push

import android.content.Context
import com.google.firebase.FirebaseApp

/**
 * Keeps the push (FCM) token of this install. Messaging calls onNewToken, and so this store, only
 * once the default FirebaseApp exists, so the store writes to that app's context.
 */
class PushTokenStore private constructor() {

    /** Records the token issued (or rotated) by FCM, replacing the one stored before. */
    fun registerToken(token: String) {
        FirebaseApp.getInstance().applicationContext
            .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_TOKEN, token)
            .apply()
    }

    companion object {
        const val PREFERENCES = "push_token_store"
        const val KEY_TOKEN = "fcm_token"

        val shared = PushTokenStore()
    }
}
