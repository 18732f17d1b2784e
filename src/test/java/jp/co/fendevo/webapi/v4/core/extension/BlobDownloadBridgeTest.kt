/*
 * Checks the bridge that saves a page's blob downloads. Each test builds it with the Robolectric
 * application context and a Retryable that counts its calls. The first test feeds it a base64 data
 * URL, as the injected script would, and reads the result back from the public Downloads directory
 * and the latest toast. The second checks the script given for a non-blob URL and the back action.
 */
package jp.co.fendevo.webapi.v4.core.extension

import android.os.Environment
import android.util.Base64
import android.webkit.MimeTypeMap
import androidx.test.core.app.ApplicationProvider
import listener.Retryable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BlobDownloadBridgeTest {

    /**
     * JUnit makes a new instance for each test, so this count starts at 0 in every test.
     */
    private var retried = 0
    private val bridge = BlobDownloadBridge(ApplicationProvider.getApplicationContext(), object : Retryable {
        override fun onRetry() { retried++ }
    })

    @Test
    fun blobDataIsSavedToDownloadsWithTheScriptsMimeType() {
        // Robolectric's MimeTypeMap starts empty, so this mapping is needed for application/pdf to
        // give the pdf extension the saved name is expected to end with.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf")
        // The Downloads directory must exist before the bridge writes into it and before listFiles
        // is read back.
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        assertTrue(BlobDownloadBridge.blobScript("blob:https://example.test/1", "application/pdf")
            .contains("Android.getBase64FromBlobData"))

        // Flag 0 is Base64.DEFAULT. The four bytes of "%PDF" go in under the same MIME type the
        // script was built with.
        bridge.getBase64FromBlobData("data:application/pdf;base64," + Base64.encodeToString("%PDF".toByteArray(), 0))

        // single fails the test if no file, or more than one, ends in "_.pdf".
        val saved = downloads.listFiles()!!.single { it.name.endsWith("_.pdf") }
        assertEquals("%PDF", saved.readText())
        assertEquals("Downloaded", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherUrlsOnlyLogAndBackAsksTheScreenToRetry() {
        assertEquals("javascript: console.log('It is not a Blob URL');",
            BlobDownloadBridge.blobScript("https://example.test/file.pdf", "application/pdf"))
        // The back action does no navigation here; it only calls the Retryable once.
        bridge.backToLoginPage()
        assertEquals(1, retried)
    }
}
