/*
 * Supplies ObservableTransformers to apply with compose. applySchedulers moves the subscription
 * work to the io scheduler and delivery to the main thread. bindLifecycle ties a subscription to a
 * lifecycle.
 */
package rx

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxTransformers {

    /** Work on io, results on the main thread. */
    fun <T> applySchedulers(context: Context): ObservableTransformer<T, T> =
            ObservableTransformer { upstream ->
                upstream.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
            }

    /** Disposes when a LifecycleOwner context is destroyed; other contexts pass through. */
    fun <T> bindLifecycle(context: Context): ObservableTransformer<T, T> =
            ObservableTransformer { upstream ->
                if (context !is LifecycleOwner) {
                    upstream
                } else {
                    val lifecycle = context.lifecycle
                    // Set in doOnSubscribe and read in doFinally. This way the observer added for
                    // this subscription is removed however it ends: by completion, error or
                    // disposal.
                    var observer: LifecycleEventObserver? = null
                    upstream
                            .doOnSubscribe { d ->
                                val o = LifecycleEventObserver { _, event ->
                                    if (event == Lifecycle.Event.ON_DESTROY) d.dispose()
                                }
                                observer = o
                                lifecycle.addObserver(o)
                            }
                            .doFinally { observer?.let { lifecycle.removeObserver(it) } }
                }
            }
}
