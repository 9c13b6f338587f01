/*
 * Builds a bottom sheet from the share_size layout and hooks the phone and tablet views to
 * SizeClickListener. That listener records the choice, closes the dialog and notifies listener. A
 * null listener means the pick is stored but nobody is told.
 */
package app.share

import android.app.Activity
import android.view.View
import com.welbeto.songnote.R
import com.google.android.material.bottomsheet.BottomSheetDialog

class ShareSizeDialog(activity: Activity) {
   var selectedSize = ShareSize.PHONE
   var listener: ShareOptionListener? = null

   /**
    * The property initializer runs before init, so the content views exist when init looks them
    * up.
    */
   @JvmField val dialog: BottomSheetDialog = BottomSheetDialog(activity).apply {
      setContentView(activity.layoutInflater?.inflate(R.layout.share_size, null))
      setOnShowListener(BottomSheetExpander)
   }

   /**
    * The casts throw if the layout lacks phone_size or tablet_size.
    */
   init {
      (dialog.findViewById<View>(R.id.phone_size) as View).setOnClickListener(SizeClickListener(this, ShareSize.PHONE))
      (dialog.findViewById<View>(R.id.tablet_size) as View).setOnClickListener(SizeClickListener(this, ShareSize.TABLET))
   }
}
