package app.util

import kotlin.math.roundToInt

/**
 * Turns a download's percentage (0 to 100, or -1 while the length is unknown) into the whole
 * number a progress indicator takes, kept within 0..100.
 */
fun toPercent(percent: Float): Int = percent.roundToInt().coerceIn(0, 100)
