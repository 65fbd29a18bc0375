package apk.installer.image

import android.graphics.Bitmap

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Helpers for converting in-memory bitmaps to streamable formats.
 */
object BitmapPngStreamer {

    /**
     * Serializes a [Bitmap] into a PNG [InputStream].
     */
    fun toPngStream(bm: Bitmap): InputStream {
        val bos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 is ignored by the encoder.
        bm.compress(Bitmap.CompressFormat.PNG, 100, bos)
        // The whole encoded image is held in memory before streaming.
        return ByteArrayInputStream(bos.toByteArray())
    }
}
