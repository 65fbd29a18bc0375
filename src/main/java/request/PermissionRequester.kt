/*
 * Wraps a single Dexter permission request in an RxJava Single that emits one PermissionResult.
 * The request starts only when the Single is subscribed. Both grant and denial end in onSuccess,
 * so subscribers see a denial as a false result, not as an error.
 */
package request

import androidx.fragment.app.FragmentActivity
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import io.reactivex.Single
import permission.PermissionResult

object PermissionRequester {

    /** Asks for one permission through Dexter; emits whether it was granted. */
    fun request(activity: FragmentActivity, permission: String): Single<PermissionResult> =
            Single.create { emitter ->
                Dexter.withContext(activity)
                        .withPermission(permission)
                        .withListener(object : PermissionListener {
                            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                                emitter.onSuccess(PermissionResult(permission, true))
                            }

                            override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                                emitter.onSuccess(PermissionResult(permission, false))
                            }

                            override fun onPermissionRationaleShouldBeShown(
                                    request: PermissionRequest?, token: PermissionToken?) {
                                // Continuing the token goes on with the system request instead of
                                // stopping at the rationale, so the listener still ends in either
                                // a grant or a denial.
                                token?.continuePermissionRequest()
                            }
                        })
                        .check()
            }
}
