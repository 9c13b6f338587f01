/*
 * Receives the size and format picked in the share dialog.
 */
package app.share

interface ShareOptionListener {
   fun onOptionSelected(size: ShareSize, format: ShareFormat)
}
