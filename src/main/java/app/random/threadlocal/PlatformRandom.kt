/*
 * Draws every random value from the calling thread's ThreadLocalRandom, which is fetched on each
 * call rather than stored.
 */
package app.random.threadlocal

import app.random.AbstractJavaRandom

import java.util.concurrent.ThreadLocalRandom

/**
 * Bridges [AbstractJavaRandom] to the JDK [ThreadLocalRandom] instance.
 */
class PlatformRandom : AbstractJavaRandom() {
    override val impl: java.util.Random get() = ThreadLocalRandom.current()

    /**
     * The bounded overloads go straight to ThreadLocalRandom's range methods, which throw
     * IllegalArgumentException for a nonpositive bound or when from >= until.
     */
    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)
    override fun nextLong(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)
    override fun nextDouble(until: Double): Double = ThreadLocalRandom.current().nextDouble(until)
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
}
