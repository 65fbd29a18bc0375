package app.image

import a3.e_2
import a3.h_2
import a3.i_2
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.CheckResult
import androidx.annotation.WorkerThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import apk.installer.apkinstaller.apps.App
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.File
import java.util.concurrent.ExecutionException
import v3.g_2

object ImageLoader {
    class ImageRequest<T : Any>(model: T, private var url: Any) {
        private val requestManager: i_2 = model.requestManager
        private val requestBuilder: h_2<Drawable> = requestManager.s(url)

        // Method to set the ImageView to display the image
        fun into(imageView: ImageView) {
            requestBuilder
                .w0(imageView)
        }

        // Method to apply additional request options
        @SuppressLint("CheckResult")
        @CheckResult
        fun apply(requestOptions: g_2): ImageRequest<T> {
            // Changes the shared builder in place, so the returned object is this same request.
            requestBuilder.a(requestOptions)
            return this
        }
    }

    // Picks the request manager matching the given host, falling back to the application context
    private val <T : Any> T.requestManager: i_2
        get() {
            return try {
                when {
                    // Fragments are used only while added; a detached fragment falls through
                    // toward the application context.
                    this is Fragment && this.n0() -> e_2.x(this)
                    this is android.app.Fragment && this.isAdded -> e_2.u(this)
                    this is View -> e_2.w(this)
                    this is FragmentActivity -> e_2.y(this)
                    this is Activity -> e_2.t(this)
                    this is Context -> e_2.v(this)
                    else -> null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: e_2.v(App.appContext())
        }

    // Method to create a RequestOptions instance with error fallback
    fun requestOptionsWithError(
        placeholderId: Int,
        errorId: Int? = null
    ): g_2 {
        // With no error drawable given, the placeholder is also shown on failure; for example (5,
        // null) uses 5 for both.
        return defaultRequestOptions()
            .U(placeholderId)
            .g(errorId ?: placeholderId)
    }

    // Method to create a RequestOptions instance with default options
    fun defaultRequestOptions(): g_2 {
        // Caches both the original and the transformed images on disk.
        return g_2().e(DiskCacheStrategy.ALL)
    }

    /**
     * Blocks until the file is ready, so it must not run on the main thread.
     */
    @WorkerThread
    @Throws(ExecutionException::class, InterruptedException::class)
    fun <T : Any> T.downloadFile(url: Any): File {
        return requestManager.o()
            .y0(url)
            .B0()
            .get()
    }

    fun <T : Any> T.pauseRequests() = requestManager.t()
    fun <T : Any> T.resumeRequests() = requestManager.u()
}
