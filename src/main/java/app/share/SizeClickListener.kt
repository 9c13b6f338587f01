/*
 * Stores one size on the owner dialog, closes it, and reports an image share.
 */
package app.share

import android.view.View

class SizeClickListener(val owner: ShareSizeDialog, val size: ShareSize) : View.OnClickListener {
   override fun onClick(v: View?) {
      owner.selectedSize = size
      // Dismisses before the callback, so the sheet is gone when the listener reacts.
      owner.dialog.dismiss()
      owner.listener?.onOptionSelected(owner.selectedSize, ShareFormat.IMAGE)
   }
}
