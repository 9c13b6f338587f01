/*
 * Serializable result type whose failure case is the nested Failure wrapper. failureException
 * returns its Throwable, or null for any other value, including null.
 */
package runtime

import java.io.Serializable

class Result<out T> : Serializable {

    companion object {
        @JvmStatic
        fun failureException(holder: Any?): Throwable? =
            if (holder is Failure) holder.exception else null
    }

    class Failure(val exception: Throwable) : Serializable {
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
