/*
 * Copies each RealmResults emission into a plain list and gives that same list to the fragment and
 * its adapter. It then refreshes the whole adapter and switches the empty state off loading,
 * showing the empty view when there are no labels.
 */
package app.label.adapter

import android.util.Log
import com.welbeto.songnote.model.Label
import io.reactivex.functions.Consumer
import io.realm.RealmResults

class LabelListConsumer<T>(private val labelFragment: LabelFragment) : Consumer<RealmResults<Label>> {
    override fun accept(labels: RealmResults<Label>) {
        val labelList = labels.map { it }
        Log.d("LABEL VIEW MODEL", "Update item list")
        labelFragment.labels = labelList
        labelFragment.labelsAdapter.labels = labelList
        labelFragment.labelsAdapter.notifyDataSetChanged()
        labelFragment.emptyState.update(labelFragment.labelsContent, false, labelList.isEmpty())
    }
}
