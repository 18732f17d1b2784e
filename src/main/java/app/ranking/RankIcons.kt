package app.ranking

import jp.co.fendevo.webapi.v4.R

/** Rank badges of a ranking carousel, first place first. */
val rankIcons: List<Int> = listOf(
    R.drawable.ic_rank_1, R.drawable.ic_rank_2, R.drawable.ic_rank_3, R.drawable.ic_rank_4, R.drawable.ic_rank_5,
    R.drawable.ic_rank_6, R.drawable.ic_rank_7, R.drawable.ic_rank_8, R.drawable.ic_rank_9, R.drawable.ic_rank_10
)
