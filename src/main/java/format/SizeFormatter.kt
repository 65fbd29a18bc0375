package format

import java.text.DecimalFormat

object SizeFormatter {

    private val units = arrayOf("B", "KB", "MB", "GB")

    /** Bytes as B/KB/MB/GB with up to two decimals, e.g. "512 B", "1.5 KB", "2 MB". */
    fun format(size: Long): String {
        // Negative sizes show as "0 B".
        var value = size.coerceAtLeast(0).toDouble()
        var unit = 0
        // GB is the largest unit: 2 TB reads "2048 GB".
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // "0.##" drops trailing zeros: 1536 bytes gives "1.5 KB", 1024 gives "1 KB".
        return DecimalFormat("0.##").format(value) + " " + units[unit]
    }

    /** Percent done in 0..100; 0 when the total is unknown. */
    fun progressPercent(totalSize: Long, bytesCurrent: Long): Int {
        if (totalSize <= 0) return 0
        // Progress past the total is clamped: 150 of 100 gives 100.
        return (bytesCurrent.toDouble() * 100 / totalSize).toInt().coerceIn(0, 100)
    }
}
