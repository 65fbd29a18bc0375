/*
 * Adds a suppressed exception to a throwable through reflection, and supplies a random number
 * source. Both methods are open, so subclasses can replace either behaviour.
 */
package app.errors

import app.random.ThreadLocalJavaRandom
import java.lang.reflect.Method
import kotlin.random.Random

open class SuppressionHelper {
    private object ThrowableMethods {
        @JvmField
        val addSuppressedMethod: Method?

        @JvmField
        val getSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods.find { it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java }
            getSuppressedMethod = throwableMethods.find { it.name == "getSuppressed" }
        }
    }

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // ThrowableMethods is initialized on first use and looks the methods up once. If
        // addSuppressed isn't found, the field is null and this call does nothing.
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createRandom(): Random = ThreadLocalJavaRandom()
}
