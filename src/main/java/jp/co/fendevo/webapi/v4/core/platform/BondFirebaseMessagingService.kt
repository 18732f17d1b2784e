/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message goes to
 * PushNotifier.shared.build with an Intent that targets TopListActivity. Each new token goes to
 * PushTokenStore.shared.registerToken. Both paths then pass the message or token to
 * logDebugMessage.
 */
package jp.co.fendevo.webapi.v4.core.platform

import push.PushNotifier
import push.PushTokenStore
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import jp.co.fendevo.webapi.v4.core.extension.logDebugMessage
import jp.co.fendevo.webapi.v4.features.TopListActivity

class BondFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        PushNotifier.shared.build(this, remoteMessage, Intent(this, TopListActivity::class.java))
        logDebugMessage(this, remoteMessage)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PushTokenStore.shared.registerToken(token)
        logDebugMessage(this, token)
    }
}
