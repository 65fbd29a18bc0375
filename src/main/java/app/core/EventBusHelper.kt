/*
 * Forwards post, register and unregister to EventBus's default instance, so every caller shares
 * that one bus.
 */
package app.core

import org.greenrobot.eventbus.EventBus

object EventBusHelper {
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }

    fun register(subscriber: Any) {
        EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }
}
