/*
 * SingleObserver that ignores the subscription and wraps every error in ApiException. Subclasses
 * therefore handle only a success or an ApiException.
 */
package request

import apk.installer.apkinstaller.model.bean.ApiException
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

abstract class ResultObserver<T : Any> : SingleObserver<T> {

    override fun onSubscribe(d: Disposable) {}

    abstract override fun onSuccess(result: T)

    final override fun onError(e: Throwable) {
        onError(ApiException(e))
    }

    abstract fun onError(apiException: ApiException)
}
