package listener

/**
 * A screen that can be asked to go back and retry, as the web view's page script does through BlobDownloadBridge.
 */
interface Retryable {
    fun onRetry()
}
