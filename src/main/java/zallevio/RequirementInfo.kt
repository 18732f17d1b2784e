/*
 * Turns one entry of a Kotlin metadata version-requirement table into a readable record. create
 * looks the entry up by index in a RequirementTable, decodes its packed version, maps the protobuf
 * level to DeprecationLevel and resolves the message through the NameResolver string table. A
 * missing index gives null, and absent optional fields become null. toString renders the whole
 * record as one line.
 */
package zallevio

import kotlin.metadata.internal.metadata.ProtoBuf
import kotlin.DeprecationLevel
import kotlin.metadata.internal.metadata.deserialization.NameResolver

class RequirementInfo(

        val version: RequirementInfo.Version,
        val kind: ProtoBuf.VersionRequirement.VersionKind,
        val level: DeprecationLevel,
        val errorCode: Int?,
        val message: String?) {
        companion object {

                fun create(
                        index: Int,
                        nameResolver: NameResolver,
                        table: RequirementTable): RequirementInfo? {

                        // An index outside the table returns null.
                        val requirement = table.getRequirement(index) ?: return null

                        // Each has-check tells an unset protobuf field from a stored zero, because
                        // protobuf getters return 0 for unset fields; an unset field is passed as
                        // null.
                        val version =
                                Version.decode(
                                        requirement.takeIf { it.hasVersion() }?.version,
                                        requirement.takeIf { it.hasVersionFull() }?.versionFull)

                        val level =
                                when (requirement.level) {
                                        ProtoBuf.VersionRequirement.Level.WARNING -> DeprecationLevel.WARNING
                                        ProtoBuf.VersionRequirement.Level.ERROR -> DeprecationLevel.ERROR
                                        ProtoBuf.VersionRequirement.Level.HIDDEN -> DeprecationLevel.HIDDEN
                                }

                        val errorCode = requirement.takeIf { it.hasErrorCode() }?.errorCode
                        val message =
                                requirement.takeIf { it.hasMessage() }?.let { nameResolver.getString(it.message) }
                        return RequirementInfo(version, requirement.versionKind, level, errorCode, message)
                }
        }

        override fun toString(): String {
                // Example: version 1.4, level ERROR, error code 2 and message m give "since 1.4
                // ERROR error 2: m"; a null code or message is left out.
                return "since " +
                        version +
                        " " +
                        level +
                        (errorCode?.let { " error $it" }.orEmpty()) +
                        (message?.let { ": $it" }.orEmpty())
        }

        class Version(val major: Int, val minor: Int, val patch: Int) {

                override fun equals(other: Any?): Boolean {
                        if (this === other) return true
                        if (other !is Version) return false
                        if (major != other.major) return false
                        if (minor != other.minor) return false
                        return patch == other.patch
                }

                override fun hashCode(): Int {
                        // Uses the same three fields as equals, so equal versions hash alike.
                        return major.hashCode() * 31 * 31 + minor.hashCode() * 31 + patch.hashCode()
                }

                /**
                 * Example: Version(1, 4, 0) formats as "1.4", while Version(1, 4, 2) formats as
                 * "1.4.2".
                 */
                fun format(): String = if (patch == 0) "$major.$minor" else "$major.$minor.$patch"

                override fun toString(): String = format()

                companion object {

                        // The full encoding takes precedence over the short one
                        fun decode(encodedShort: Int?, encoded: Int?): Version =
                                when {
                                        encoded != null -> {
                                                // Eight bits per part, lowest first. Example:
                                                // 0x030201 gives major 1, minor 2, patch 3, that is
                                                // 1.2.3.
                                                Version(
                                                        encoded and 0xff,
                                                        (encoded shr 8) and 0xff,
                                                        (encoded shr 16) and 0xff)
                                        }
                                        encodedShort != null -> {
                                                // 3 bits major, 4 bits minor, 7 bits patch. Example:
                                                // 153 (0b10011001) gives 153 and 7 = 1, (153 shr 3)
                                                // and 15 = 3, 153 shr 7 = 1, that is 1.3.1.
                                                Version(
                                                        encodedShort and 0x7,
                                                        (encodedShort shr 3) and 0xf,
                                                        (encodedShort shr 7) and 0x7f)
                                        }
                                        else -> {
                                                EMPTY
                                        }
                                }

                        @JvmField
                        val EMPTY = Version(0x100, 0x100, 0x100)
                }
        }
}
