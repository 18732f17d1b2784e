/*
 * Wraps a version-requirement list for lookup by index, where getOrNull turns an out-of-range
 * index into null. create reuses one shared EMPTY table whenever the protobuf table holds no
 * entries.
 */
package zallevio

import kotlin.metadata.internal.metadata.ProtoBuf

class RequirementTable private constructor(private val requirements: List<ProtoBuf.VersionRequirement?>) {

        fun getRequirement(index: Int): ProtoBuf.VersionRequirement? =
                requirements.getOrNull(index)

        companion object {
                fun getEmpty(): RequirementTable = EMPTY

                private val EMPTY = RequirementTable(emptyList())

                fun create(table: ProtoBuf.VersionRequirementTable): RequirementTable =
                        if (table.requirementCount == 0) {
                                getEmpty()
                        } else {
                                RequirementTable(table.requirementList)
                        }
        }
}
