/*
 * Turns a backup's raw creation time, byte count and version string into display values once, in
 * init. The shared date formatter lives in the companion object.
 */
package com.welbeto.songnote.model

import com.google.api.client.util.DateTime
import java.text.DateFormat
import java.text.DecimalFormat
import java.util.Locale

class Backup(

    val id: String,

    val fileName: String,

    createdTime: DateTime,

    bytes: Long,

    val device: String? = "",

    val version: String?
) {

    val date: String
    val size: String
    val appVersion: Int

    init {
        date = dateFormat.format(createdTime.value)
        size = if (bytes <= 0) "0" else {
            val units = arrayOf("B", "kB", "MB", "GB", "TB")
            // Power of 1024 that picks the unit: 1536 bytes gives about 1.06, truncated to 1, so
            // the size reads "1.5 kB".
            val digitGroups :Int = (Math.log10(bytes.toDouble()) / Math.log10(1024.0)).toInt()
            DecimalFormat("#,##0.#").format(bytes / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
        }
        // A null version gives 0.
        appVersion = version?.toInt() ?: 0
    }

    companion object {
        val dateFormat: DateFormat = DateFormat.getDateTimeInstance(
            DateFormat.FULL,
            DateFormat.SHORT,
            Locale.getDefault()
        )
    }
}
