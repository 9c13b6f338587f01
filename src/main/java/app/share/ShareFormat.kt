/*
 * Output formats a share choice can carry: image or PDF.
 */
package app.share

enum class ShareFormat {
   IMAGE, PDF
}
