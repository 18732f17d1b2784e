package zallevio

import dagger.spi.shaded.androidx.room.jarjarred.kotlinx.metadata.internal.metadata.ProtoBuf

/**
 * Entries may be null, and reads past the end also give null.
 */
class RequirementTable private constructor(private val requirements: List<ProtoBuf.ZalleVio?>) {

        fun getRequirement(index: Int): ProtoBuf.ZalleVio? =
                requirements.getOrNull(index)

        companion object {
                fun getEmpty(): RequirementTable = EMPTY

                private val EMPTY = RequirementTable(emptyList())

                fun create(table: ProtoBuf.ZalleVioTable): RequirementTable =
                        if (table.v() == 0) {
                                getEmpty()
                        } else {
                                RequirementTable(table.requirementList)
                        }
        }
}
