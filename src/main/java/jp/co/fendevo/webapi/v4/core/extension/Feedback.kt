/*
 * Writes the feedback text, the app version, the device, the OS release, the current time and the
 * user's status as one new document in the Firestore "user_feedbacks" collection, then calls
 * success or fail depending on the result.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.os.Build
import app.firestore.firestore
import com.google.firebase.Firebase
import java.util.Date

fun Any.sendFeedback(feedBackStr: String, success: () -> Unit, fail: () -> Unit) {
    val user = when {
        // These checks run in the same order as user_status in Analytics, but the labels here
        // differ.
        !isLoggedIn() -> "unregistered"
        isMobileMember() -> "app_member"
        isMemberShip() -> "txid_nms_premium"
        else -> "txid_member"
    }
    val data = hashMapOf(
        "app_version" to "4.8.11",
        "created_date" to Date(),
        "device" to getDeviceName(),
        "os_version" to Build.VERSION.RELEASE,
        "text" to feedBackStr,
        "user_status" to user,
    )
    val ref = Firebase.firestore
        .collection("user_feedbacks")

    ref.add(data).addOnSuccessListener {
        success.invoke()
    }.addOnFailureListener {
        fail.invoke()
    }
}
