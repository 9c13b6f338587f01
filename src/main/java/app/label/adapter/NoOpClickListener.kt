/*
 * Dialog button handler that does nothing, so the button only closes the dialog.
 */
package app.label.adapter

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {}
}
