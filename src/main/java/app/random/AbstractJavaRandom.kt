package app.random

import kotlin.random.Random

/**
 * Bridges Kotlin [Random] APIs to a backing [java.util.Random] delegate.
 */
abstract class AbstractJavaRandom : Random() {

    /**
     * Exposes the platform [java.util.Random] used for random bit generation.
     */
    public abstract val impl: java.util.Random

    /**
     * Returns the next random [bitCount] bits as an [Int].
     */
    override fun nextBits(bitCount: Int): Int =
        impl.nextInt().takeUpperBits(bitCount)

    /**
     * Returns the next random uniformly distributed [Boolean] value.
     */
    override fun nextBoolean(): Boolean =
        impl.nextBoolean()

    /**
     * Fills the given [array] with uniformly distributed random bytes and returns it.
     */
    override fun nextBytes(array: ByteArray): ByteArray {
        // java.util.Random fills the array in place, so an empty array is left unchanged.
        impl.nextBytes(array)
        // Returning the same array meets the Kotlin contract that nextBytes hands back its
        // argument.
        return array
    }

    /**
     * Returns the next random uniformly distributed [Double] value between `0` inclusive and `1` exclusive.
     */
    override fun nextDouble(): Double =
        impl.nextDouble()

    /**
     * Returns the next random uniformly distributed [Float] value between `0` inclusive and `1` exclusive.
     */
    override fun nextFloat(): Float =
        impl.nextFloat()

    /**
     * Returns the next random uniformly distributed [Int] value in [[0, [until])] range.
     */
    override fun nextInt(until: Int): Int =
        impl.nextInt(until)

    /**
     * Returns the next random uniformly distributed [Int] value in [Int] range.
     */
    override fun nextInt(): Int =
        impl.nextInt()

    /**
     * Returns the next random uniformly distributed [Long] value in [Long] range.
     */
    override fun nextLong(): Long =
        impl.nextLong()
}
