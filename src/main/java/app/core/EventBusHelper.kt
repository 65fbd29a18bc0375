package app.core

import j8.c_2

/**
 * Routes every post, register and unregister call through one shared bus instance.
 */
object EventBusHelper {
    fun post(event: Any) {
        c_2.c().k(event)
    }

    fun register(subscriber: Any) {
        c_2.c().o(subscriber)
    }

    fun unregister(subscriber: Any) {
        c_2.c().q(subscriber)
    }
}
