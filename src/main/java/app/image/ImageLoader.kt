/*
 * Wraps Glide so images can load for any host object, whether a fragment, view, activity or
 * context. An ImageRequest resolves the host's RequestManager and starts a Drawable load for the
 * given model when it is built. Options can then be applied before into() binds the load to an
 * ImageView. The same requestManager extension also backs the blocking file download and the pause
 * and resume helpers.
 */
package app.image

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
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.util.concurrent.ExecutionException

object ImageLoader {
    class ImageRequest<T : Any>(host: T, private var url: Any) {
        private val requestManager: RequestManager = host.requestManager
        private val requestBuilder: RequestBuilder<Drawable> = requestManager.load(url)

        // Method to set the ImageView to display the image
        fun into(imageView: ImageView) {
            requestBuilder
                .into(imageView)
        }

        // Method to apply additional request options
        @SuppressLint("CheckResult")
        @CheckResult
        fun apply(requestOptions: RequestOptions): ImageRequest<T> {
            requestBuilder.apply(requestOptions)
            return this
        }
    }

    // Picks the request manager matching the given host, falling back to the application context
    private val <T : Any> T.requestManager: RequestManager
        get() {
            return try {
                // Branches are checked in order, and a fragment counts only while added. A
                // detached fragment or an unknown host gives null, which falls back to the
                // application context. An exception from Glide.with is printed and falls back the
                // same way.
                when {
                    this is Fragment && this.isAdded -> Glide.with(this)
                    this is android.app.Fragment && this.isAdded -> Glide.with(this)
                    this is View -> Glide.with(this)
                    this is FragmentActivity -> Glide.with(this)
                    this is Activity -> Glide.with(this)
                    this is Context -> Glide.with(this)
                    else -> null
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: Glide.with(App.getContext())
        }

    // Method to create a RequestOptions instance with error fallback
    fun requestOptionsWithError(
        placeholderId: Int,
        errorId: Int? = null
    ): RequestOptions {
        // With errorId null, the placeholder also serves as the error image; for example, passing
        // only 5 uses resource 5 for both.
        return defaultRequestOptions()
            .placeholder(placeholderId)
            .error(errorId ?: placeholderId)
    }

    // Method to create a RequestOptions instance with default options
    fun defaultRequestOptions(): RequestOptions {
        // DiskCacheStrategy.ALL keeps both the source data and the decoded results in the disk
        // cache.
        return RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
    }

    @WorkerThread
    @Throws(ExecutionException::class, InterruptedException::class)
    fun <T : Any> T.downloadFile(url: Any): File {
        // get() blocks the calling thread until the download finishes, which is why this must run
        // on a worker thread. Load failures surface as ExecutionException.
        return requestManager.downloadOnly()
            .load(url)
            .submit()
            .get()
    }

    /**
     * These act on the host's whole request manager, not on one request.
     */
    fun <T : Any> T.pauseRequests() = requestManager.pauseRequests()
    fun <T : Any> T.resumeRequests() = requestManager.resumeRequests()
}
