package app.label.adapter

import android.util.Log
import com.welbeto.songnote.model.Label
import l.c.m0

/**
 * Pushes each emitted label list into the fragment, its adapter and the empty state.
 */
class LabelListConsumer<T>(private val labelFragment: LabelFragment) : l.b.n.b_2<m0<Label>> {
    override fun g(labels: m0<Label>) {
        val l = labels.map { it }
        Log.d("LABEL VIEW MODEL", "Update item list")
        labelFragment.labels = l
        labelFragment.labelsAdapter.labels = l
        labelFragment.labelsAdapter.a_4.b()
        // Shows the empty state only when the new list has no labels.
        labelFragment.emptyState.a(labelFragment.labelsContent, animate = false, toEmpty = l.isEmpty())
    }
}
