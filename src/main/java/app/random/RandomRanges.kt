package app.random

/**
 * Builds a standardized exception message for an invalid random range.
 */
fun formatRangeError(from: Any, until: Any): String =
    "Random range is empty: [$from, $until)."

/**
 * Validates that a [Double] range contains at least one value.
 */
inline fun checkRangeDouble(from: Double, until: Double) {
    // Equal bounds such as [1.0, 1.0) are empty and throw; a NaN bound also fails, since
    // comparisons with NaN are false.
    require(until > from) { formatRangeError(from, until) }
}

/**
 * Validates that an [Int] range contains at least one value.
 */
inline fun checkRangeInt(from: Int, until: Int) {
    // until must be strictly greater, so [3, 3) throws IllegalArgumentException.
    require(until > from) { formatRangeError(from, until) }
}

/**
 * Validates that a [Long] range contains at least one value.
 */
inline fun checkRangeLong(from: Long, until: Long) {
    // until must be strictly greater, so [5, 5) throws IllegalArgumentException.
    require(until > from) { formatRangeError(from, until) }
}

/**
 * Returns the floor base-2 logarithm of a positive [Int] value.
 */
inline fun floorLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

/**
 * Keeps the upper [bitCount] bits of this [Int].
 */
infix fun Int.takeUpperBits(bitCount: Int): Int =
    (this ushr (32 - bitCount)) and (-bitCount shr 31)
