/*
 * Observer that forwards each item to rxOnNext and wraps errors in ApiException for rxOnError.
 * Subscription and completion are ignored, so the Disposable is not kept.
 */
package rx

import apk.installer.apkinstaller.model.bean.ApiException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class RxObserver<T : Any> : Observer<T> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) {
        rxOnNext(t)
    }

    override fun onError(e: Throwable) {
        rxOnError(ApiException(e))
    }

    override fun onComplete() {}

    abstract fun rxOnNext(t: T)

    abstract fun rxOnError(apiException: ApiException)
}
