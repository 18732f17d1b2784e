/*
 * Renders an optional title above a ChipGroup that holds one Material chip per caster, as a row in
 * a FastAdapter list. The adapter calls the generic bindView, which casts the holder to
 * CasterChipsHolder and forwards to the typed overload. That overload rebuilds every chip on each
 * bind. Each chip loads its icon asynchronously, and a tap passes that caster's id to the
 * casterDetail callback given at construction.
 */
package app.ui.items

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.core.model.SerialDetailEntity
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import jp.co.fendevo.webapi.v4.core.extension.loadBitmapAsync
import jp.co.fendevo.webapi.v4.core.extension.setDrawableBottom
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick
import jp.co.fendevo.webapi.v4.core.extension.setVisibleOrGone
import jp.co.fendevo.webapi.v4.R

class CasterChipsItem(
    private val title: String?,
    private val casters: List<SerialDetailEntity.Caster>?,
    private val casterDetail: (Any?) -> Unit
) : AbstractItem<RecyclerView.ViewHolder>() {

    class CasterChipsHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(view: View): CasterChipsHolder {
        return CasterChipsHolder(view)
    }

    override val layoutRes: Int get() = R.layout.item_titled_grid

    override val type: Int get() = R.id.adapter_titled_grid

    /**
     * The cast only succeeds for holders made by getViewHolder above; a holder of any other class
     * throws ClassCastException here.
     */
    override fun bindView(holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        bindView(holder as CasterChipsHolder, payloads)
    }

    @Suppress("UNCHECKED_CAST")
    fun bindView(
        holder: CasterChipsHolder,
        payloads: List<Any>
    ) {
        super.bindView(holder, payloads)

        val titleTextView = holder.itemView.findViewOrNull<TextView>(R.id.header_title)
        titleTextView?.apply {
            this.setDrawableBottom(0)
            this.text = title
            // The title view is gone when title is null or empty and shown otherwise, so a missing
            // title leaves no blank header line.
            this.setVisibleOrGone(title.isNullOrEmpty().not())
        }

        val chipGroup = holder.itemView.findViewOrNull<ChipGroup>(R.id.chip_grid)
        chipGroup?.apply {
            // Recycled holders still carry chips from their previous item, so clearing first keeps
            // chips from piling up across rebinds.
            this.removeAllViews()
            // A null or empty casters list hides the whole grid, and the forEach below then adds
            // nothing.
            this.setVisibleOrGone(casters.isNullOrEmpty().not())
            casters?.forEach { t ->
                val chip = Chip(this.context, null, R.style.Widget_Material3_Chip_Assist)
                chip.text = t.name
                chip.isSingleLine = true
                chip.ellipsize = TextUtils.TruncateAt.END
                chip.setChipBackgroundColorResource(R.color.item_2_background_color)
                chip.setTextColor(Color.WHITE)
                chip.setChipIconSizeResource(R.dimen.chip_icon_size)
                // The dimension is read in pixels, so COMPLEX_UNIT_PX applies it as is and does
                // not scale it a second time; phones keep the style's size.
                if (chip.context.isTablet()) {
                    chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, chip.context.resources.getDimension(R.dimen.serial_timetable_item_chip_text_size))
                }
                // The icon arrives later through the callback, and the chip shows without one
                // until applyChipIcon runs.
                chip.context.loadBitmapAsync(t.thumbnail) {
                    applyChipIcon(chip, it)
                }
                // Turning this off stops the chip from being padded out to the minimum touch
                // height, so chips keep their compact size in the grid.
                chip.setEnsureMinTouchTargetSize(false)
                // The lambda captures t, so each chip reports the caster it displays and not the
                // last one in the loop.
                chip.setOnSafeClick {
                    handleCasterClick(this@CasterChipsItem, t, it)
                }
                this@apply.addView(chip)
            }
        }
    }

    /**
     * Only casterId reaches the callback; the clicked view is not used.
     */
    private fun handleCasterClick(item: CasterChipsItem, caster: SerialDetailEntity.Caster, view: View) {
        item.casterDetail(caster.casterId)
    }

    private fun applyChipIcon(chip: Chip, drawable: Drawable?) {
        chip.chipIcon = drawable
    }
}
