/*
 * Turns broadcast and article timestamps into Japanese display text and formats durations, reading
 * times with SimpleDateFormat in the Japanese locale and the default time zone. Day checks go
 * through isOnOrAfterDays, which compares midnights; isToday and isYesterday wrap it, and
 * formatDayLabel picks a label from them. formatBroadcastDateTime and formatArticleBroadcast route
 * to formatDayLabel or formatElapsedSinceBroadcast, and formatDuration backs formatSeconds. Each
 * call builds its own SimpleDateFormat, so no formatter is shared between calls.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.widget.TextView
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.model.ArticleDetailEntity

/**
 * 指定されたカレンダーの日付が、今日に addDays 日を加えた日以降（同日含む）の場合は true を返す関数。
 *
 * @param date 比較対象のカレンダー
 * @param addDays 現在日に加算する日数（デフォルトは 0）
 */
fun Any.isOnOrAfterDays(date: Calendar, addDays: Int = 0): Boolean {
    // Despite its name, today holds the argument's own date cut to midnight, since AM_PM=AM with
    // HOUR=0 gives 00:00; target is the current date's midnight shifted by addDays.
    val today = Calendar.getInstance().apply {
        timeInMillis = date.timeInMillis
        set(Calendar.AM_PM, Calendar.AM)
        set(Calendar.HOUR, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    val target = Calendar.getInstance().apply {
        set(Calendar.AM_PM, Calendar.AM)
        set(Calendar.HOUR, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        add(Calendar.DAY_OF_YEAR, addDays)
    }.timeInMillis

    // Example: a date of yesterday at 19:00 with addDays -1 gives yesterday 00:00 on both sides,
    // so the result is true; any later day, even a future one, also returns true.
    return today >= target
}

/**
 * 指定された InputStream の内容を UTF-8 で読み取り、文字列として返す拡張関数。
 * BufferedReader を使用して1文字ずつ読み込み、全ての文字を結合して返す。
 * ストリームは最後まで閉じられる。
 *
 * @return InputStream から読み込んだ文字列
 */
fun InputStream.readText(): String {
    val reader = BufferedReader(InputStreamReader(this, "UTF-8"))
    val result = StringBuffer()
    var cp: Int = -1
    try {
        // read() returns UTF-16 code units, so a surrogate pair is appended as two chars and comes
        // back intact; -1 marks the end of the stream.
        while (reader.read().also { cp = it } != -1) {
            result.append(cp.toChar())
        }
    } finally {
        // Closing the reader also closes this InputStream, even when reading throws.
        reader.close()
    }
    return result.toString()
}

/**
 * 指定された TextView に日付（yyyy.MM.dd）を設定し、4日前以降の日付であれば左にアイコンを表示する拡張関数。
 *
 * @param str 時刻データ（yyyy-MM-dd HH:mm:ss）
 */
fun TextView.setFormattedDate(str: String) {
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN)
    val cal = Calendar.getInstance()
    // A ParseException from parse is not caught here and reaches the caller, leaving the text and
    // icon unchanged.
    sdf.parse(str)?.let {
        cal.timeInMillis = it.time
        // Dates from four days before today onward, future ones included, get the icon; older
        // dates pass 0.
        val drawable = if (isOnOrAfterDays(cal, -4)) {
            R.drawable.icon_news
        } else {
            0
        }
        setDrawableLeft(drawable)

        this.text = SimpleDateFormat("yyyy.MM.dd", Locale.JAPAN).format(cal.time)
    }
}

/**
 * 配信日時を表示形式に変換する共通関数。
 *
 * @param broadcastDate 配信日付（"yyyy/MM/dd"形式）
 * @param broadcastTime 配信時刻（"HH:mm:ss"形式）
 * @param isPremium true の場合は経過時間、false の場合は日付ラベルで表示する
 * @return 加工後の配信日時文字列（例: "今日 19:00" or "2025.06.13" or "2時間前から配信中"）
 */
fun Any.formatBroadcastDateTime(
    broadcastDate: String?,
    broadcastTime: String?,
    isPremium: Boolean = false
): String {
    try {
        // The pattern has no separator between day and hour because the two inputs are joined
        // directly, so a time of "19:00:00" follows the dd digits with nothing between them.
        val sdf = SimpleDateFormat("yyyy/MM/ddHH:mm:ss", Locale.JAPAN)
        val calendar = Calendar.getInstance()
        val date = sdf.parse(broadcastDate + broadcastTime)
        if (date != null) {
            calendar.timeInMillis = date.time
            return if (isPremium) {
                formatElapsedSinceBroadcast(calendar)
            } else {
                formatDayLabel(calendar)
            }
        }
    } catch (e: ParseException) {
        // On a parse failure only the date part is shown, with slashes turned into dots; a null
        // date yields the text null.
        return broadcastDate.toString().replace("/", ".")
    }

    return ""
}

/**
 * 配信開始日時（live_time）を受け取って、
 * 「20:00から配信中」のように表示用文字列に変換する拡張関数。
 *
 * @param liveTime 配信開始時刻（例: "12:15:58"）
 * @return フォーマット後の文字列（例: "12:15から配信中"）
 */
fun Any.formatStreamingSince(liveTime: String): String {
    val sdf = SimpleDateFormat("HH:mm:ss", Locale.JAPAN)
    val cal = Calendar.getInstance()
    // Only a time of day is parsed, so the date part falls on the epoch day, but only HH:mm is
    // printed: "12:15:58" becomes "12:15から配信中". A ParseException here reaches the caller.
    val date = sdf.parse(liveTime)
    if (date != null) {
        cal.timeInMillis = date.time
        val outputFormat = SimpleDateFormat("HH:mm", Locale.JAPAN)
        return outputFormat.format(cal.time) + "から配信中"
    }
    return ""
}

/**
 * フォーマット前の日時データを加工する関数。
 *
 * @param str 時刻データ（yyyy-MM-dd HH:mm:ss）
 * @return 加工後の配信時間
 */
fun Any.formatDateString(str: String): String {
    try {
        // 与えられた日時をDateに変換
        val sdfInput = SimpleDateFormat("yyyy-MM-dd HH:mm:SS", Locale.JAPAN)
        // A ParseException goes to the catch below, which returns the input as given.
        val date = sdfInput.parse(str)
        val calendar = Calendar.getInstance().apply {
            timeInMillis = date.time
        }

        return formatDayLabel(calendar)
    } catch (e: ParseException) {
        e.printStackTrace()
        return str
    }
}

/**
 * 秒数を「MM:SS」または「H:MM:SS」形式の文字列に変換する拡張関数。
 *
 * - 秒数が負の場合は "00:00" を返す
 * - 秒数が3600以上の場合は時間を含む3桁表示（例: "1:23:45"）
 * - それ未満の場合は2桁表示（例: "03:07"）
 *
 * @param number 秒数
 * @return フォーマット済みの時間文字列
 */
fun Any.formatSeconds(number: Int): String {
    // The Int widens to Long and is handled by formatDuration, so 125 gives "02:05".
    return formatDuration(number.toLong())
}

/**
 * Any クラスに秒数を時間表記にフォーマットする拡張関数を定義します。
 * この関数は、指定した秒数をmm:ss形式またはh:mm:ss形式に変換します。
 * 負の値の場合は "00:00" を返します。
 *
 * @param totalSeconds 変換したい秒数
 * @return フォーマットされた時間の文字列
 */
fun Any.formatDuration(totalSeconds: Long): String {
    // 秒数が負の場合は "00:00" を返す
    if (totalSeconds < 0) return "00:00"

    // 時間、分、秒に分解
    val hour = totalSeconds / 3600
    // Example: 3725 seconds gives hour 1, min (3725 % 3600) / 60 = 2 and sec 5, so the result is
    // "1:02:05".
    val min = (totalSeconds % 3600) / 60
    val sec = totalSeconds % 60

    // 負の値をガードする
    val safeMin = if (0 > min) 0L else min
    val safeSec = if (0 > sec) 0L else sec

    // 時間が1時間以上の場合は "h:MM:SS" 形式、それ以外は "MM:SS"
    return if (0 < hour) {
        // Hours are neither padded nor capped: 36000 seconds gives "10:00:00".
        String.format("%01d:%02d:%02d", hour, safeMin, safeSec)
    } else {
        // Under an hour the minutes stay below 60: 125 seconds gives "02:05".
        String.format("%02d:%02d", safeMin, safeSec)
    }
}

/**
 * フォーマット前の日時データを加工する関数。
 *
 * @param str 時刻データ（yyyy-MM-dd HH:mm:ss）
 * @return 加工後の配信時間（yyyy/MM/dd(曜日) HH:mm:ss）
 */
fun formatWeekdayDate(str: String): String {
    try {
        // 入力時刻のフォーマットと取得
        val sdfInput = SimpleDateFormat("yyyy-MM-dd HH:mm:SS", Locale.JAPAN)
        val date = sdfInput.parse(str)

        // 出力フォーマット（曜日付き）
        val sdfOutput = SimpleDateFormat("yyyy/MM/dd(E) HH:mm:SS", Locale.JAPAN)
        // DateFormat.format accepts a Number as epoch milliseconds, so passing date.time works; in
        // the Japanese locale E prints a one-character weekday such as 金.
        return sdfOutput.format(date.time)
    } catch (e: ParseException) {
        e.printStackTrace()
        return str
    } catch (e: Throwable) {
        // Any other failure also returns the input unchanged.
        return str
    }
}

/**
 * 与えられた Calendar から、今日・昨日またはそれ以外で表示用文字列を生成する共通関数。
 *
 * @param calendar チェック対象の日時
 * @return フォーマット済みの日付文字列（例: "今日 19:00" or "2025.06.13"）
 */
fun Any.formatDayLabel(calendar: Calendar): String {
    return when {
        // Order matters: isToday and isYesterday both match later days too, so today must be
        // tested first; future dates also land in this branch.
        isToday(calendar) -> {
            val sdfToday = SimpleDateFormat("HH:mm", Locale.JAPAN)
            "今日 " + sdfToday.format(calendar.time)
        }

        isYesterday(calendar) -> {
            val sdfYesterday = SimpleDateFormat("HH:mm", Locale.JAPAN)
            "昨日 " + sdfYesterday.format(calendar.time)
        }

        else -> {
            val sdfDefault = SimpleDateFormat("yyyy.MM.dd", Locale.JAPAN)
            sdfDefault.format(calendar.time)
        }
    }
}

/**
 * 配信時刻からの経過時間を日本語で表示用の文字列に変換する関数。
 *
 * @param calendar ミリ秒で保持された配信開始時刻
 * @return 経過時間の表示文字列（例: "30分前から配信中" / "2時間前から配信中" など）
 */
fun Any.formatElapsedSinceBroadcast(calendar: Calendar): String {
    val broadcastTime = calendar.timeInMillis
    val nowTime = Calendar.getInstance().timeInMillis
    val diffMillis = nowTime - broadcastTime

    val diffHours = diffMillis / (1000 * 60 * 60)
    val diffMinutes = (diffMillis / (1000 * 60)) % 60

    val result = when {
        // Integer division truncates: 3 hours 10 minutes gives "3時間前から配信中".
        diffHours >= 2 -> "${diffHours}時間前から配信中"
        // Between one and two hours the full minute count is shown: 95 minutes gives diffHours 1
        // and diffMinutes 35, so "95分前から配信中".
        diffHours >= 1 -> "${60 + diffMinutes}分前から配信中"
        else -> "${diffMinutes}分前から配信中"
    }
    return result
}

/**
 * 現在の時刻を "yyyyMMddHHmm" の形式（分の1の位は 0）で文字列として返す Android 拡張関数。
 *
 * @return 現在時刻を 12桁の数値文字列で表現したもの（例: "202506121830"）
 */
fun Any.currentTimestamp(): String {
    // targetValue 1 replaces the last minute digit with 0, so 18:37 ends in 1830, which buckets
    // the time into ten-minute steps.
    return formatDate(Date(), "yyyyMMddHHmm", 1)
}

/**
 * 記事の配信日時を表示用文字列にフォーマットする共通関数。
 * 配信日と配信時刻の両方が存在する場合は formatBroadcastDateTime を使用、
 * それ以外は formatDateString を使用して表示用テキストを生成します。
 *
 * @param articleDetail 配信情報を含む記事詳細データ
 * @return フォーマットされた配信日時文字列
 */
fun Any.formatArticleBroadcast(articleDetail: ArticleDetailEntity.ArticleDetail?): String {
    // Both broadcast fields must be non-null to use them; a null articleDetail goes to the else
    // branch.
    return if (
        articleDetail?.broadcastDate != null &&
        articleDetail.broadcastTime != null
    ) {
        formatBroadcastDateTime(
            broadcastDate = articleDetail.broadcastDate,
            broadcastTime = articleDetail.broadcastTime
        )
    } else {
        // With a null detail or date, toString gives "null", which fails parsing and is returned
        // as is by formatDateString.
        formatDateString(articleDetail?.date.toString())
    }
}

/**
 * 「配信予定：yyyy.MM.dd」に配信時刻の末尾3文字を続けた
 * 日時情報を整形する拡張関数。
 *
 * @param broadcastDate 配信日付（"yyyy/MM/dd" 形式）
 * @param broadcastTime 配信時刻
 * @return 整形済み文字列
 */
fun Any.formatScheduledBroadcast(broadcastDate: String?, broadcastTime: String?): String {
    // !! throws NullPointerException on a null date; slashes become dots to match the yyyy.MM.dd
    // style used elsewhere.
    val datePart = broadcastDate!!.replace("/", ".")
    // Only the last three characters of the time are kept; a null time prints as null in the
    // template.
    val timePart = broadcastTime?.takeLast(3)
    return "配信予定：$datePart $timePart"
}

/**
 * True for any day from today onward, not only today.
 */
fun Any.isToday(cal: Calendar): Boolean {
    return isOnOrAfterDays(cal)
}

fun Any.isYesterday(cal: Calendar): Boolean {
    // True for yesterday and every later day, today included.
    return isOnOrAfterDays(cal, -1)
}

/**
 * 日付をフォーマットし、targetValue が 0 以外なら末尾の targetValue 文字を "0" 1文字に置き換える。
 */
fun formatDate(date: Date, format: String, targetValue: Int): String {
    val sdf = SimpleDateFormat(format, Locale.JAPAN)
    return sdf.format(date).run {
        if (0 != targetValue) {
            // The last targetValue characters are cut and a single 0 is appended, so the length
            // drops by targetValue minus 1.
            this.substring(0, this.length - targetValue) + "0"
        } else {
            this
        }
    }
}
