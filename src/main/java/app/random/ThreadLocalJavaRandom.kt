package app.random

/**
 * Provides a platform [java.util.Random] instance backed by thread-local storage.
 */
class ThreadLocalJavaRandom : AbstractJavaRandom() {
    /**
     * Backing thread-local random source.
     */
    private val implStorage = object : ThreadLocal<java.util.Random>() {
        // Created lazily on the first get() in each thread, so threads never share one instance.
        override fun initialValue(): java.util.Random = java.util.Random()
    }
    /**
     * Looked up on every access, so the value always belongs to the calling thread.
     */
    override val impl: java.util.Random get() = implStorage.get()
}
