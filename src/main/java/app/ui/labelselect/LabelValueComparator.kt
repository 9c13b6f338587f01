/*
 * Orders ValueHolder items by their value using compareValues; each value must be Comparable, or
 * the casts throw.
 */
package app.ui.labelselect

import app.bravevel.support.ValueHolder

class LabelValueComparator<T> : Comparator<T> {
  override fun compare(o1: T, o2: T): Int {
    val one = (o1 as ValueHolder<*>).value
    val two = (o2 as ValueHolder<*>).value
    // Null values sort before non-null ones
    return compareValues(one as Comparable<*>?, two as Comparable<*>?)
  }
}
