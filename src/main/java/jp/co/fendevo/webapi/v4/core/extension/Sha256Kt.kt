package jp.co.fendevo.webapi.v4.core.extension

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 受け取った文字列を SHA-256 でハッシュ化して 16進数文字列として返す関数
 *
 * @param text ハッシュ化対象の文字列
 * @return SHA-256 ハッシュ値の各バイトをビット反転した16進数表現
 */
fun sha256Hex(text: String?): String {
    val sb = StringBuffer()
    val md = try {
        MessageDigest.getInstance("SHA-256")
    } catch (e: NoSuchAlgorithmException) {
        println("指定された暗号化アルゴリズムがありません");
        null
    }
    // text must not be null. toByteArray() encodes it as UTF-8.
    md!!.update(text!!.toByteArray())
    val result = md.digest()

    for (i in result.indices) {
        // The inverted byte is a sign-extended Int, so byte 0xFF gives "00" while byte 0x00 gives
        // "ffffffff".
        val hexString = Integer.toHexString(result[i].toInt().inv())
        if (1 == hexString.length) {
            sb.append('0')
            sb.append(hexString)
        } else {
            sb.append(hexString)
        }
    }
    return sb.toString()
}

/**
 * Any 型のオブジェクトから userid を取得し、
 * SHA-256 ハッシュ化した 16進数文字列を返す拡張関数。
 *
 * @receiver このメソッドを呼び出すオブジェクト
 * @return ハッシュ化された userid の16進数文字列
 */
fun Any.sha256OfObject(): String {
    return sha256Hex(getUserId())
}
