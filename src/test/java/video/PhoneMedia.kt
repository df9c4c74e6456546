package video

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import java.io.File
import kotlin.math.roundToLong
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** Plays the phone's media stack with Robolectric's shadows, for the video tests and the example. */
object PhoneMedia {

  /** Registers [frames] as a clip at [path], [fps] frames a second, as MediaMetadataRetriever reads it. */
  fun registerClip(path: String, frames: List<Bitmap>, fps: Double) {
    val durationMs = (frames.size * 1000 / fps).roundToLong()
    val metadata = mapOf(
      MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to frames[0].width.toLong(),
      MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to frames[0].height.toLong(),
      MediaMetadataRetriever.METADATA_KEY_DURATION to durationMs,
      MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT to frames.size.toLong()
    )
    metadata.forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(path, key, value.toString()) }
    frames.forEachIndexed { i, frame -> ShadowMediaMetadataRetriever.addFrame(path, i * durationMs * 1000 / frames.size, frame) }
  }

  /** An encoder for [mime] that passes each frame through unchanged, after [beforeEachBuffer] returns. */
  fun passThroughEncoder(mime: String, bufferBytes: Int, beforeEachBuffer: () -> Unit = {}) {
    ShadowMediaCodec.addEncoder(mime, ShadowMediaCodec.CodecConfig(bufferBytes, bufferBytes) { input, output ->
      beforeEachBuffer()
      output.put(input)
    })
  }

  /** The NV12 frames that the muxer wrote to [file], as bitmaps. */
  fun readFrames(file: File, width: Int, height: Int): List<Bitmap> {
    val frameBytes = width * height * 3 / 2
    val data = file.readBytes()
    return (0 until data.size / frameBytes).map { frame ->
      val offset = frame * frameBytes
      val pixels = IntArray(width * height) { i ->
        val x = i % width
        val y = i / width
        val luma = 298 * ((data[offset + i].toInt() and 0xFF) - 16)
        val uv = offset + width * height + y / 2 * width + x / 2 * 2
        val u = (data[uv].toInt() and 0xFF) - 128
        val v = (data[uv + 1].toInt() and 0xFF) - 128
        fun channel(value: Int) = ((value + 128) shr 8).coerceIn(0, 255)
        Color.rgb(channel(luma + 409 * v), channel(luma - 100 * u - 208 * v), channel(luma + 516 * u))
      }
      Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
  }
}
