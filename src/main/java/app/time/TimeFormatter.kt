package app.time

object TimeFormatter {
    /**
     * Returns a string representing a duration given in seconds as a float.
     *
     * @param duration Duration in seconds
     * @return Duration represented in a string: minutes:seconds
     */
    @JvmStatic
    fun formatDuration(duration: Float): String {
        // Both parts truncate and minutes are uncapped: 3700.9f gives "61:40".
        val minutes = (duration / 60f).toInt()
        val seconds = (duration % 60f).toInt()
        return String.format("%d:%02d", minutes, seconds)
    }
}
