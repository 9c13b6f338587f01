package app.backup.drive

import java.util.Calendar
import java.util.Date

object BackupTimestamp {

    /**
     * Creates a timestamp to mark the time of the backup.
     *
     * The timestamp string follows the format: YYYY-MM-dd_HH-mm
     */
    @JvmStatic
    fun currentTimestamp(): String {
        // Create the string timestamp
        val calendar = Calendar.getInstance()
        // Month is zero-based in Calendar, hence the +1; e.g. 5 March 2024 at 9:07 gives
        // "2024-03-05_09-07".
        calendar.time = Date()
        // Padding keeps every field at a fixed width, so the timestamps also sort correctly as
        // text.
        val year = calendar[Calendar.YEAR].toString().padStart(4, '0')
        val month = (calendar[Calendar.MONTH] + 1).toString().padStart(2, '0')
        val day = calendar[Calendar.DAY_OF_MONTH].toString().padStart(2, '0')
        val hour = calendar[Calendar.HOUR_OF_DAY].toString().padStart(2, '0')
        val minute = calendar[Calendar.MINUTE].toString().padStart(2, '0')
        return "$year-$month-${day}_$hour-$minute"
    }
}
