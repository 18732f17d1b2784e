package jp.co.fendevo.webapi.v4.core.extension

import android.os.Build
import com.google.gson.Gson
import h0.b_2
import jp.co.fendevo.webapi.v4.features.item.EpisodeView
import T.T_2

fun Any.getDeviceName(): String {
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL
    // The maker is not repeated when the model already contains it. For example, maker "Acme" with
    // model "Acme X1" gives "Acme X1". The check is case-sensitive.
    return if (model.contains(manufacturer)) {
        model
    } else {
        "$manufacturer $model"
    }
}

fun Any.getDownloadedEpisode(download: b_2): EpisodeView {
    val json = download.a.m
    val gson = Gson()
    // The stored bytes are decoded as UTF-8 and parsed into EpisodeView. Malformed JSON makes Gson
    // throw.
    return gson.fromJson(json.decodeUtf8(), EpisodeView::class.java)
}

fun Any.getAuthUrl(): String{
    return  "https://account.example/mypage/app_login/auth"
}
fun ByteArray.decodeUtf8(): String  = T_2.H(this)
