/*
 * Binds a checkbox row to the stored list of search program ids, read through getSearchProgramIds
 * and written back through setSearchProgramIds on every change.
 */
package app.ui.items

import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import jp.co.fendevo.webapi.v4.R
import jp.co.fendevo.webapi.v4.core.extension.findViewOrNull
import jp.co.fendevo.webapi.v4.core.extension.getSearchProgramIds
import jp.co.fendevo.webapi.v4.core.extension.setSearchProgramIds
import jp.co.fendevo.webapi.v4.core.model.ProgramEntity

/**
 * One program of the search program filter: checked when its id is among the stored search
 * program ids; ticking or unticking it adds or removes the id there.
 */
class FetchEpisodeByKey(private val program: ProgramEntity.Program) :
    AbstractItem<FetchEpisodeByKey.ProgramHolder>() {

    class ProgramHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getViewHolder(view: View): ProgramHolder = ProgramHolder(view)

    override val layoutRes: Int get() = R.layout.item_search_program

    override val type: Int get() = R.id.adapter_search_program

    override fun bindView(holder: ProgramHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.itemView.findViewOrNull<CheckBox>(R.id.search_program_check)?.apply {
            // The listener is cleared before isChecked is set. Otherwise, restoring the state of a
            // recycled row would fire the previous program's listener and rewrite the stored ids.
            setOnCheckedChangeListener(null)
            text = program.programName
            // A null stored list counts as unchecked.
            isChecked = getSearchProgramIds()?.contains(program.programId) == true
            setOnCheckedChangeListener { _, checked ->
                val ids = getSearchProgramIds() ?: ArrayList()
                // The id is removed first and re-added only when checked. So ticking an id already
                // listed, for example 7 in [3, 7], gives [3, 7] again rather than [3, 7, 7].
                ids.remove(program.programId)
                if (checked) ids.add(program.programId)
                setSearchProgramIds(ids)
            }
        }
    }
}
