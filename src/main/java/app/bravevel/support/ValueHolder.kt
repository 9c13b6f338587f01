/*
 * Mutable pair of a generic value and a boolean flag, compared by data-class equality.
 */
package app.bravevel.support

data class ValueHolder<T>(var value: T, var flag: Boolean)
