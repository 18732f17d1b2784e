package jp.co.fendevo.webapi.v4.core.extension

import android.content.Context
import android.os.Environment
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.widget.Toast
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.util.Date
import jp.co.fendevo.webapi.v4.R
import listener.Retryable

/**
 * The generated script calls back through the name Android, so this bridge must be registered in
 * the page under that name.
 */
class BlobDownloadBridge(private val context: Context, private val backListener: Retryable) {

    companion object BlobScripts {
        // variable to hold blob's mime type
        private var blobMimeType: String? = null

        // JS Script to read the blob content from blob URL.
        // MimeType parameter is captured to a static variable which will be
        // used again for assessing the mimetype of blob url.
        // 1. convert blob to base64 using fileReader and get it as dataURL
        // 2. get the base64 content using the Android interface
        fun blobScript(url: String, mimeType: String): String {
            // A URL without "blob" in it only gets a logging script, and the stored mime type
            // keeps its previous value.
            if(!url.contains("blob")) {
                return "javascript: console.log('It is not a Blob URL');"
            }
            // The callback receives only data, not a type. saveBlobToFile later reads this shared
            // value for both the file extension and the data-URL prefix.
            blobMimeType = mimeType
            return "javascript: var xhr = new XMLHttpRequest();" +
                    "xhr.open('GET', '${jsStringContent(url)}', true);" +
                    "xhr.setRequestHeader('Content-type','${jsStringContent(mimeType)};charset=UTF-8');" +
                    "xhr.responseType = 'blob';" +
                    "xhr.onload = function(e) {" +
                    "    if (this.status == 200) {" +
                    "        var blobFile = this.response;" +
                    "        var reader = new FileReader();" +
                    "        reader.readAsDataURL(blobFile);" +
                    "        reader.onloadend = function() {" +
                    "            base64data = reader.result;" +
                    "            Android.getBase64FromBlobData(base64data);" +
                    "        }" +
                    "    }" +
                    "};" +
                    "xhr.send();"
        }

        // Writes a value as the content of a single-quoted JS string literal.
        private fun jsStringContent(value: String): String {
            val sb = StringBuilder()
            for (c in value) {
                if ((c in 'a'..'z') || (c in 'A'..'Z') || (c in '0'..'9') || c in "-._:/") {
                    sb.append(c)
                } else {
                    // c.code is a UTF-16 unit, so a character outside the basic plane becomes two
                    // escapes that JS joins back together.
                    sb.append(String.format("\\u%04X", c.code))
                }
            }
            return sb.toString()
        }
    }

    /**
     * Method to write the byte data to a file in Download folder of external storage.
     * @param base64Data: String to hold the base64 data.
     */
    private fun saveBlobToFile(base64Data: String) {
        // The file name is the current date-time made path-friendly, then "_.", then the extension
        // mapped from the stored mime type. ", " is replaced before " " so that a comma-space
        // becomes a single underscore.
        val filePathName: String = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS
        ).toString() +
                "/${
                    DateFormat.getDateTimeInstance().format(Date())
                        .replace(", ".toRegex(), "_")
                        .replace(" ".toRegex(), "_")
                        .replace(":".toRegex(), "-")
                        .replace("/".toRegex(), "-")
                }_." + MimeTypeMap.getSingleton().getExtensionFromMimeType(blobMimeType)

        val blobFile = File(filePathName)
        val blobBytes =
            Base64.decode(base64Data.replace("^data:[^,]*;base64,".toRegex(), ""), 0)

        try {
            FileOutputStream(blobFile).use { os ->
                os.write(blobBytes)
                os.flush()
            }
        } catch (e: FileNotFoundException) {
            Toast.makeText(context, context.getString(R.string.failed_to_download), Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        } catch (e: IOException) {
            Toast.makeText(context, context.getString(R.string.failed_to_download), Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
        // The success toast depends only on the file existing afterwards, not on the write
        // finishing.
        if (blobFile.exists()) {
            Toast.makeText(context, context.getString(R.string.downloaded), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Javascript interface method to get the asynchronous execution of JS script callback response.
     * It receives a string type of byte data of file. Now this string need to be converted in byte array and
     * write into a file to download.
     * @param base64Data: String to hold the base64 data.
     */
    @JavascriptInterface
    @Throws(IOException::class)
    fun getBase64FromBlobData(base64Data: String) {
        // Receives the FileReader result, which is a full data URL including its header.
        saveBlobToFile(base64Data)
    }

    /**
     * Exposed to page script. It only forwards to the listener's onRetry.
     */
    @JavascriptInterface
    @Throws(IOException::class)
    fun backToLoginPage() {
        backListener.onRetry()
    }
}
