/*
 * Builds a two-entry version requirement table and a one-string name table by hand. It then checks
 * RequirementInfo.create's text for each entry, and checks that an index past the table yields
 * null.
 */
package zallevio

import kotlin.metadata.internal.metadata.ProtoBuf
import kotlin.metadata.internal.metadata.deserialization.NameResolverImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class RequirementInfoTest {

    /**
     * Index 0 of this string table is the message that setMessage(0) points to below.
     */
    private val strings = NameResolverImpl(
        ProtoBuf.StringTable.newBuilder().addString("use the new API").build(),
        ProtoBuf.QualifiedNameTable.getDefaultInstance()
    )

    @Test
    fun readsARequirementOfTheTable() {
        val table = RequirementTable.create(
            ProtoBuf.VersionRequirementTable.newBuilder()
                .addRequirement(
                    ProtoBuf.VersionRequirement.newBuilder()
                        .setVersion(138)
                        .setLevel(ProtoBuf.VersionRequirement.Level.HIDDEN)
                        .setErrorCode(5)
                        .setMessage(0)
                )
                .addRequirement(ProtoBuf.VersionRequirement.newBuilder().setVersion(138).setVersionFull(0x030201))
                .build()
        )

        // The first entry sets level, error code and message, so all three appear in its text.
        assertEquals("since 2.1.1 HIDDEN error 5: use the new API", RequirementInfo.create(0, strings, table).toString())
        // the full encoding wins over the short one; ERROR is the level left unset
        assertEquals("since 1.2.3 ERROR", RequirementInfo.create(1, strings, table).toString())
        // Index 2 is past the table's two entries, and create is expected to return null rather
        // than throw.
        assertNull(RequirementInfo.create(2, strings, table))
    }
}
