/*
 * Device and download helpers: a readable device name, the episode stored inside an offline
 * download request, the login auth URL built on the registry's base URL, and UTF-8 decoding of
 * byte arrays.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.os.Build
import com.google.gson.Gson
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.offline.Download
import environment.EnvironmentRegistry
import jp.co.fendevo.webapi.v4.features.item.EpisodeView

fun Any.getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    // When the model string already contains the manufacturer name, the model is returned alone so
    // the name is not shown twice.
    return if (model.contains(manufacturer)) {
        model
    } else {
        "$manufacturer $model"
    }
}

fun Any.getDownloadedEpisode(download: Download): EpisodeView {
    val json = download.request.data
    val gson = Gson()
    // The download request's custom data is read back as UTF-8 JSON and parsed by Gson into an
    // EpisodeView.
    return gson.fromJson(json.decodeUtf8(), EpisodeView::class.java)
}

fun Any.getAuthUrl(): String{
    return  EnvironmentRegistry.getBaseUrl() + "mypage/app_login/auth"
}
fun ByteArray.decodeUtf8(): String  = Util.fromUtf8Bytes(this)
