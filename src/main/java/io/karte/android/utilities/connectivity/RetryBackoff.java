/*
 * Computes an exponential retry delay in milliseconds with random jitter.
 */
package io.karte.android.utilities.connectivity;

import kotlin.random.Random;

/**
 * retryCountを元にリクエストリトライの数値を計算する
 */
public abstract class RetryBackoff {
    public static final long calculateDelayMillis(int retryCount, double initialDelaySeconds, double multiplier, double jitterRatio) {
        // Retry count 1 waits initialDelaySeconds; for example, 0.5 s with multiplier 4 gives 0.5,
        // 2 and 8 s for counts 1 to 3.
        double delay = initialDelaySeconds * Math.pow(multiplier, (double)(retryCount - 1));
        // The factor is drawn from [1 - jitterRatio, 1 + jitterRatio), so with ratio 0.5 a 2 s
        // delay lands between 1 and 3 s; the ratio must be above zero because nextDouble rejects
        // an empty range.
        double jitter = Random.Default.nextDouble((double)1 - jitterRatio, (double)1 + jitterRatio);
        // Truncated toward zero to whole milliseconds.
        return (long)(delay * jitter * 1000);
    }

    /**
     * Mask bits 2, 4 and 8 restore the defaults of 0.5 s, multiplier 4 and jitter 0.5; retryCount
     * has no default.
     */
    public static long calculateDelayMillis$default(int retryCount, double initialDelaySeconds, double multiplier, double jitterRatio, int mask, Object unused) {
        if ((mask & 2) != 0) {
            initialDelaySeconds = 0.5D;
        }

        if ((mask & 4) != 0) {
            multiplier = (double)4.0F;
        }

        if ((mask & 8) != 0) {
            jitterRatio = 0.5D;
        }

        return calculateDelayMillis(retryCount, initialDelaySeconds, multiplier, jitterRatio);
    }
}
