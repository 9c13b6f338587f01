/*
 * Size options offered when sharing: phone, tablet and print.
 */
package app.share

enum class ShareSize {
   PHONE, TABLET, PRINT
}
