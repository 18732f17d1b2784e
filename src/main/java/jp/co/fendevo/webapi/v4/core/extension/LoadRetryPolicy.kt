/*
 * Load errors are retried after a fixed one-second delay, including errors the default policy
 * treats as fatal. Int.MAX_VALUE minimum retries means loadable errors are retried without any
 * limit.
 */
package jp.co.fendevo.webapi.v4.core.extension

import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy

/**
 * 变更 LoadErrorHandlingPolicy 的重试次数
 */

class LoadRetryPolicy : DefaultLoadErrorHandlingPolicy() {

    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        return 1000
    }

    override fun getMinimumLoadableRetryCount(dataType: Int): Int {
        return Int.MAX_VALUE
    }

}
