/*
 * Episode row that runs the inherited episode binding and then writes a program title, picked by
 * falling through several optional sources on the episode.
 */
package app.ui.items

import android.widget.TextView
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.R

class ProgramTitleItem(
    episode: EpisodeDetail
) : EpisodeItem2(
    episode = episode
) {

    override val layoutRes: Int get() = R.layout.item_program_title

    override val type: Int get() = R.id.fastadapter_item_program_title

    override fun bindView(holder: EpisodeHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.itemView.findViewOrNull<TextView>(R.id.program_title_text)?.apply {
            text = resolveTitle(episode = episode)
        }
    }

    // When event info is present its title is used even if it is null.
    private fun resolveTitle(episode: EpisodeDetail): String? = episode.programInfo?.programName
        ?: episode.eventInfo.let { eventInfo ->
            if (eventInfo != null) {
                // For example, with no programName and an eventInfo whose title is null, the
                // result is null, and the caster and serial names are never tried.
                eventInfo.title
            } else {
                // Reached only when eventInfo is null: the caster name wins over the serial title,
                // and if both are missing the text is set to null.
                episode.casterInfo?.name ?: episode.serialInfo?.title
            }
        }
}
