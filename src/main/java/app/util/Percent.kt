package app.util

import kotlin.math.roundToInt

/**
 * A download's percentage (media3 `Download.percentDownloaded`, 0 to 100, or -1 while unknown) as
 * a whole percent for a progress indicator: rounded, and 0 while unknown.
 */
fun toPercent(percent: Float): Int = percent.roundToInt().coerceIn(0, 100)
