/*
 * Renders a flat RecyclerView list that mixes date header rows and program picture cards, choosing
 * the row kind from each item's viewType. Headers show their text with a top gap, except at the
 * very top of the list. Program cards size their picture to a 16:9 box that splits the screen
 * width into two or three columns. They report taps through the callback given to the constructor.
 */
package app.pickup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.params.DataProgram
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.dpToPx
import jp.co.fendevo.webapi.v4.core.extension.getScreenWidth
import jp.co.fendevo.webapi.v4.core.extension.isTablet
import jp.co.fendevo.webapi.v4.core.extension.loadProgramImage
import jp.co.fendevo.webapi.v4.core.extension.setOnSafeClick

class ProgramListAdapter(
    private val dataPrograms: ArrayList<DataProgram>,
    private val onItemProgramClick: (DataProgram) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Mutates the same ArrayList passed to the constructor, so the caller's list changes too. No
     * change notification is sent, so rows refresh only after a notify call on this adapter.
     */
    fun replacePrograms(list: List<DataProgram>) {
        dataPrograms.clear()
        dataPrograms.addAll(list)
    }

    companion object {
        private const val ITEM_TYPE_HEADER: Int = 1
        private const val ITEM_TYPE_PROGRAM: Int = 2
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindHeader(dataProgram: DataProgram, position: Int) {
            itemView.findViewById<TextView>(R.id.text_program_date)?.apply {
                text = dataProgram.textHeader
                (layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    // The first row gets no top gap and later headers get 28dp. Left and right
                    // margins become 0 and the bottom margin is kept. The margin is set again on
                    // each bind because holders are recycled.
                    val topMargin = (if (position == 0) 0f else 28f).dpToPx()
                    it.setMargins(0, topMargin, 0, it.bottomMargin)
                    requestLayout()
                }
            }
        }
    }

    class ProgramViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindProgram(dataProgram: DataProgram, onItemProgramClick: (DataProgram) -> Unit) {
            val context = itemView.context

            // Tính toán số lượng cột
            val columns = columnCount(context)
            itemView.findViewById<ImageView>(R.id.img)?.apply {
                // 40dp is taken off the screen width and the rest is split evenly, then the height
                // is 9/16 of the width. Example: a phone 1080px wide at density 3 gives (1080 -
                // 120) / 2 = 480 by 270.
                val layoutWidth = (getScreenWidth() - 40f.dpToPx()) / columns
                val layoutHeight = (layoutWidth * (9f / 16f)).toInt()
                // New LinearLayout params replace the XML ones, dropping any margins or weight
                // declared for the image.
                layoutParams = LinearLayout.LayoutParams(layoutWidth, layoutHeight)
                // Load ảnh. A null URL clears the picture and cancels a load still running for
                // the recycled card.
                loadProgramImage(dataProgram.avatarUrl)
            }
            itemView.findViewById<TextView>(R.id.text_program_name)?.apply {
                text = dataProgram.textProgram
            }
            // Set on every bind, so a recycled card reports the item it currently shows.
            itemView.setOnSafeClick { clickedView ->
                notifyClick(onItemProgramClick, dataProgram, clickedView)
            }
        }
        private fun notifyClick(
            onItemClick: (DataProgram) -> Unit,
            dataProgram: DataProgram,
            clickedView: View
        ) {
            onItemClick.invoke(dataProgram)
        }
        private fun columnCount(context: Context) = if (context.isTablet()) 3 else 2

    }

    override fun getItemCount(): Int = dataPrograms.size

    override fun getItemViewType(position: Int): Int = dataPrograms[position].viewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder inflates a header only for viewType 1 and a program card for any
        // other value. Binding covers only 1 and 2, so an item with any other viewType shows an
        // unbound card.
        when (dataPrograms[position].viewType) {
            ITEM_TYPE_HEADER -> {
                (holder as HeaderViewHolder).bindHeader(dataPrograms[position], position)
            }
            ITEM_TYPE_PROGRAM -> {
                (holder as ProgramViewHolder).bindProgram(dataPrograms[position], onItemProgramClick)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == ITEM_TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_program_date, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_program_picture, parent, false)
            ProgramViewHolder(view)
        }
    }



}
