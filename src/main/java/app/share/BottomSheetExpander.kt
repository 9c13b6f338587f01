/*
 * Puts a bottom sheet dialog's sheet into the collapsed state each time the dialog is shown.
 */
package app.share

import android.content.DialogInterface
import android.widget.FrameLayout
import com.welbeto.songnote.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

object BottomSheetExpander : DialogInterface.OnShowListener {
   override fun onShow(di: DialogInterface?) {
      // Throws ClassCastException if attached to any other kind of dialog.
      val dialog = di as BottomSheetDialog
      // The !! throws if the content has no design_bottom_sheet view.
      val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
      val behavior = BottomSheetBehavior.from(bottomSheet)
      behavior.state = BottomSheetBehavior.STATE_COLLAPSED
   }
}
