/*
 * Three-part version, each part limited to 0..255. The parts are packed into one Int code, which
 * alone drives ordering, equality and hashing.
 */
package runtime

class Version : Comparable<Version> {

    constructor(major: Int, minor: Int, patch: Int) {
        this.major = major
        this.minor = minor
        this.patch = patch

        if (major < 0 || 0xFF < major ||
                minor < 0 || 0xFF < minor ||
                patch < 0 || 0xFF < patch)
        {
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        }

        // For example, 1.4.21 gives 65536 + 1024 + 21 = 66581. The range check keeps each part
        // inside its own byte.
        code = (major shl 16) + (minor shl 8) + patch
    }

    val major: Int
    val minor: Int
    val patch: Int

    val code: Int

    companion object {
        val CURRENT = Version(1, 4, 21)
    }

    override fun compareTo(other: Version): Int {
        // Codes are at most 0xFFFFFF, so this subtraction cannot overflow.
        return code - other.code
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false

        if (this.code != other.code) return false

        return true
    }

    override fun hashCode(): Int {
        return code
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }
}
