/*
 * RecyclerView adapter for a list of ValueHolder<Label> entries, where each row shows the label
 * name and a checkbox for that entry's flag. Checking or unchecking a box writes straight back
 * into the holder's flag, so the list itself carries the current selection.
 */
package app.ui.labelselect

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.bravevel.support.ValueHolder

import com.welbeto.songnote.R
import com.welbeto.songnote.model.Label

class LabelSelectAdapter(var labels: List<ValueHolder<Label>>?) :
    RecyclerView.Adapter<LabelSelectAdapter.LabelViewHolder>() {

  override fun getItemCount(): Int {
    // labels must be set before the RecyclerView asks for items; a null list makes this throw.
    return labels!!.size
  }

  override fun onBindViewHolder(viewHolder: LabelViewHolder, position: Int) {
    val item = labels!![position]
    val (label, checked) = item
    viewHolder.labelNameView.text = label.name
    // Detach the listener of a previously bound item before restoring the checked state
    viewHolder.checkBox.setOnCheckedChangeListener(null)
    viewHolder.checkBox.isChecked = checked

    // Tapping anywhere on the row toggles the checkbox, which fires the listener set below and
    // updates the flag.
    viewHolder.rootView.setOnClickListener {
      viewHolder.checkBox.toggle()
    }

    viewHolder.checkBox.setOnCheckedChangeListener { _, isChecked ->
      item.flag = isChecked
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
    val contactView =
        LayoutInflater.from(parent.context).inflate(R.layout.list_item_label_select, parent, false)
    return LabelViewHolder(contactView)
  }

  class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var labelNameView: TextView = itemView.findViewById(R.id.labelName)
    var checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
    var rootView: View = itemView
  }
}
