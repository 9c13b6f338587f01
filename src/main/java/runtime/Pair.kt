/*
 * Serializable two-value holder with value equality. hashCode is first * 31 + second, treating
 * null as 0.
 */
package runtime

import java.io.Serializable

class Pair<out A, out B>(val first: A, val second: B) : Serializable {

    override fun toString(): String = "($first, $second)"

    override fun equals(other: Any?): Boolean =
        this === other ||
        other is Pair<*, *> && first == other.first && second == other.second

    override fun hashCode(): Int =  (first?.hashCode() ?: 0) * 31 + (second?.hashCode() ?: 0)
}
