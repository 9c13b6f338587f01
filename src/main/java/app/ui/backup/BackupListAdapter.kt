/*
 * RecyclerView adapter that shows a fixed list of Backup entries. It inflates list_item_backup for
 * each row and fills the row's date, device and size text views. Each bind attaches a click
 * listener that passes that row's Backup to the supplied function, such as BackupClickHandler.
 */
package app.ui.backup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.welbeto.songnote.R
import com.welbeto.songnote.model.Backup

class BackupListAdapter(
    val backups: List<Backup>,
    val context: Context,
    val clickListener: Function1<Backup, Unit>
) : RecyclerView.Adapter<BackupListAdapter.BackupViewHolder>() {
  override fun getItemCount(): Int {
    return backups.size
  }

  override fun onBindViewHolder(holder: BackupViewHolder, position: Int) {
    val details = backups[position]
    val dateTextView: TextView = holder.itemView.findViewById(R.id.dateTextView)
    val deviceTextView: TextView = holder.itemView.findViewById(R.id.deviceTextView)
    val sizeTextView: TextView = holder.itemView.findViewById(R.id.sizeTextView)
    dateTextView.text = details.date
    deviceTextView.text = details.device
    sizeTextView.text = details.size
    // The listener is replaced on every bind, so a recycled row always reports the backup it shows
    // now, not the one it held before.
    holder.itemView.setOnClickListener {
      clickListener.invoke(details)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackupViewHolder {
    val view =
        LayoutInflater.from(context).inflate(R.layout.list_item_backup, parent, false)
    return BackupViewHolder(view)
  }

  inner class BackupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
