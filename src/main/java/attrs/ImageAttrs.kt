package attrs

import app.ranking.rankIcons

/** Images an episode row can show by index: the rank badges. */
object ImageAttrs {
    val list: List<Int> get() = rankIcons
}
