/*
 * Binds one serial's detail row: its title, the first of its episodes in a top_episode container,
 * and a ChipGroup with one chip per caster. The generic bindView casts the holder to
 * SerialDetailHolder, whose binding goes to bindEpisode together with the item view. Chips are
 * rebuilt from scratch on each bind and load their icons asynchronously. A tap on a chip sends
 * that caster's id to func.
 */
package app.ui.items

import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.extension.ItemViewHolder
import jp.co.fendevo.webapi.v4.core.extension.bindEpisode
import jp.co.fendevo.webapi.v4.core.extension.findChildView
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.hide
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import jp.co.fendevo.webapi.v4.core.extension.loadBitmapAsync
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.core.extension.show
import jp.co.fendevo.webapi.v4.core.model.EpisodeDetail
import jp.co.fendevo.webapi.v4.core.model.SerialEntity
import jp.co.fendevo.webapi.v4.R

class SerialDetailItem(
    val serialId: Int,
    private val serializeTitle: String,
    val listEpisode: List<EpisodeDetail>,
    private val casters: List<SerialEntity.Serial.Caster>,
    private val func: (Any?) -> Unit
) : AbstractItem<RecyclerView.ViewHolder>() {

    class SerialDetailHolder(view: View) : ItemViewHolder(view)

    override fun getViewHolder(view: View): SerialDetailHolder {
        return SerialDetailHolder(view)
    }

    override val layoutRes: Int get() = R.layout.item_serial_detail

    override val type: Int get() = R.id.adapter_serial_detail

    /**
     * The cast only succeeds for holders made by getViewHolder above; any other holder class
     * throws ClassCastException.
     */
    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindView(holder as SerialDetailHolder, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(
        holder: SerialDetailHolder,
        payloads: List<Any>
    ) {
        super.bindView(holder, payloads)

        val serialTitle = holder.itemView.findViewOrNull<TextView>(R.id.serial_title)
        serialTitle?.text = serializeTitle

        // Only listEpisode[0] is drawn; with three episodes, for example, the second and third do
        // not appear in this row.
        if (listEpisode.isNotEmpty()) {
            val topEpisodeContainer = holder.itemView.findChildView(R.id.top_episode)
            topEpisodeContainer?.show()

            // bind the first episode
            val serial = listEpisode[0]
            serial.bindEpisode(holder.itemView, holder.binding)
        }
        else {
            // The empty case hides the container explicitly, so a recycled holder does not keep
            // showing an episode from an earlier item.
            val topEpisodeContainer = holder.itemView.findChildView(R.id.top_episode)
            topEpisodeContainer?.hide()
        }

        // The cast turns a missing serial_detail_chip_group into an exception here, unlike the
        // null-tolerant lookups above.
        val chipGroup = holder.itemView.findViewOrNull<ChipGroup>(R.id.serial_detail_chip_group) as ChipGroup
        chipGroup.apply {
            // Recycled holders keep chips from their previous item, so the group is cleared before
            // the current casters are added.
            this.removeAllViews()
            // An empty casters list hides the group, and the loop below then adds nothing.
            this.setVisibleOrGone(casters.isNotEmpty())
            casters.forEach { t ->
                val chip = Chip(this.context)
                chip.setChipBackgroundColorResource(R.color.item_2_background_color)
                // Each chip takes the full height of its row in the group, and its width follows
                // its text.
                chip.layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                // Here this is the ChipGroup, not the chip, so this turns off single-line mode for
                // the whole group and lets chips wrap onto more rows. It is set again on each pass
                // of the loop.
                this.isSingleLine = false
                if (this.context.isTablet()) {
                    // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being
                    // scaled twice; phones keep the default chip text size.
                    chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen.serial_timetable_item_chip_text_size))
                }
                chip.setTextColor(ContextCompat.getColor(this.context, R.color.white))
                chip.text = t.name
                chip.setChipIconSizeResource(R.dimen.chip_icon_size)
                // The chip shows without an icon until the bitmap callback runs applyChipIcon.
                this.context.loadBitmapAsync(t.thumbnail) {
                    applyChipIcon(chip, it)
                }
                // The lambda captures t, so each chip reports the caster it shows.
                chip.setOnSafeClick {
                    handleCasterClick(this@SerialDetailItem, t, it)
                }
                this@apply.addView(chip)
            }
        }
    }

    /**
     * Only casterId is passed on; the clicked view is not used.
     */
    private fun handleCasterClick(item: SerialDetailItem, caster: SerialEntity.Serial.Caster, view: View) {
        item.func(caster.casterId)
    }

    /**
     * The chip is nullable here, so the icon is only set when a chip is present.
     */
    private fun applyChipIcon(chip: Chip?, drawable: Drawable?) {
        chip?.chipIcon = drawable
    }
}
