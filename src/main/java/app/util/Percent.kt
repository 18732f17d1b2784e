package app.util

import kotlin.math.roundToInt

/** A download's percentage (0 to 100) as the whole number a progress indicator takes. */
fun toPercent(progress: Float): Int = progress.roundToInt()
