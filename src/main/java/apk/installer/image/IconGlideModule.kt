/*
 * Registers three Glide loaders that turn icon models into InputStreams. Icons of installed apps
 * and of .apk files come from PackageInfoHelper.getAppIcon and are passed through
 * BitmapPngStreamer.toPngStream. Icons of .xapk files are read from the archive's icon.png. Each
 * loader is a StreamLoader wrapping a lambda; StreamFetcher runs that lambda, reports success or
 * failure to Glide, and closes the stream in cleanup. prepend puts these loaders ahead of any
 * loaders Glide already has for the same model and data classes.
 */
package apk.installer.image

import android.content.Context
import apk.installer.apkinstaller.utils.PackageInfoHelper
import apk.installer.apkinstaller.utils.asset.ApkAssetReader
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Priority
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.module.GlideModule
import com.bumptech.glide.signature.ObjectKey
import icon.ApkIconModel
import icon.AppIconModel
import xapk.model.XApkIconUrl
import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.zip.ZipFile

/**
 * Teaches Glide to load icons of installed apps, .apk files and .xapk files. Found through the
 * manifest meta-data, since the project has no annotation processing.
 */
@Suppress("DEPRECATION")
class IconGlideModule : GlideModule {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Captured by the first two lambdas, which run later inside StreamFetcher.loadData.
        val pm = context.packageManager
        registry.prepend(AppIconModel::class.java, InputStream::class.java, StreamLoader<AppIconModel> {
            // getApplicationInfo throws for a package that is not installed. StreamFetcher reports
            // that as a failed load, and it does the same when there is no icon.
            PackageInfoHelper.getAppIcon(pm, pm.getApplicationInfo(it.packageName, 0))?.let(BitmapPngStreamer::toPngStream)
        })
        registry.prepend(ApkIconModel::class.java, InputStream::class.java, StreamLoader<ApkIconModel> {
            // Parses the archive at the model's path. A null applicationInfo makes !! throw, which
            // the fetcher also reports as a failed load.
            val info = ApkAssetReader.readArchive(pm, it.path).applicationInfo!!
            PackageInfoHelper.getAppIcon(pm, info)?.let(BitmapPngStreamer::toPngStream)
        })
        registry.prepend(XApkIconUrl::class.java, InputStream::class.java, StreamLoader<XApkIconUrl> {
            // Read into memory, as the entry stream dies with its ZipFile.
            ZipFile(it.path).use { zip -> ByteArrayInputStream(zip.getInputStream(zip.getEntry("icon.png")).readBytes()) }
        })
    }

    /**
     * Loader and its own factory for a model opened by [open] on Glide's worker thread; the model
     * (a data class) is the cache key.
     */
    private class StreamLoader<M : Any>(private val open: (M) -> InputStream?) :
        ModelLoader<M, InputStream>, ModelLoaderFactory<M, InputStream> {

        override fun buildLoadData(model: M, width: Int, height: Int, options: Options) =
            ModelLoader.LoadData(ObjectKey(model), StreamFetcher(model, open))

        /**
         * Every model of the registered class is accepted.
         */
        override fun handles(model: M) = true

        /**
         * The loader is its own factory, so one instance serves every load of its model class.
         */
        override fun build(multiFactory: MultiModelLoaderFactory) = this

        override fun teardown() {
        }
    }

    private class StreamFetcher<M>(private val model: M, private val open: (M) -> InputStream?) : DataFetcher<InputStream> {
        private var stream: InputStream? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            try {
                // A null stream becomes a FileNotFoundException named after the model, so every
                // failure reaches onLoadFailed instead of onDataReady.
                val data = open(model) ?: throw FileNotFoundException(model.toString())
                // Kept so that cleanup can close the stream after Glide has used it.
                stream = data
                callback.onDataReady(data)
            } catch (e: Exception) {
                callback.onLoadFailed(e)
            }
        }

        override fun cleanup() {
            stream?.close()
        }

        override fun cancel() {
        }

        override fun getDataClass() = InputStream::class.java

        override fun getDataSource() = DataSource.LOCAL
    }
}
