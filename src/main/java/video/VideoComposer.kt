/*
 * Runs a watermark-and-re-encode job for a video on a thread of its own. compose checks the
 * request, registers a cancel flag under the task id and starts the thread; encode reads frames
 * with MediaMetadataRetriever, draws the watermark on each kept frame, converts it to NV12 for a
 * MediaCodec encoder, and writes the encoded video and the source's first audio track through a
 * MediaMuxer. Progress, completion and errors reach the callbacks and the reply only by posts to
 * the main looper, and cancel sets the shared flag that encode checks before each frame.
 */
package video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.os.Handler
import android.os.Looper
import java.io.File
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import watermark.ComposeVideoRequest
import watermark.ComposeVideoResult
import watermark.ImageComposer
import watermark.TextRenderer
import watermark.VideoCodec
import watermark.WatermarkCallbacks

/**
 * Draws a watermark on every kept frame of a video and encodes the frames again, off the main
 * thread. Every callback and the reply are posted to the main looper.
 */
class VideoComposer(private val context: Context) {

  private class CancelledException : Exception("cancelled")

  private val mainHandler = Handler(Looper.getMainLooper())

  /** The cancel flag of each running task. */
  private val tasks = ConcurrentHashMap<String, AtomicBoolean>()

  fun compose(
    request: ComposeVideoRequest,
    callbacks: WatermarkCallbacks,
    onSuccess: (ComposeVideoResult) -> Unit,
    onError: (String, String) -> Unit
  ) {
    /**
     * The task id names the thread and the default output file and keys the cancel flag.
     */
    val taskId = request.taskId ?: UUID.randomUUID().toString()
    if (request.watermarkImage == null && request.text == null) {
      fail(taskId, callbacks, onError, "invalid_request", "Either watermarkImage or text is required")
      return
    }
    val output = File(request.outputVideoPath ?: File(context.cacheDir, "$taskId.mp4").path)
    val cancelled = AtomicBoolean(false)
    /**
     * Registered before the thread starts, so a cancel sent right after compose returns is seen.
     */
    tasks[taskId] = cancelled
    thread(name = "VideoComposer-$taskId") {
      try {
        val result = encode(request, taskId, output, cancelled, callbacks)
        mainHandler.post {
          callbacks.onVideoCompleted(result) {}
          onSuccess(result)
        }
      } catch (e: Throwable) {
        // Every failure, cancel included, deletes the partly written output.
        output.delete()
        val code = if (e is CancelledException) "cancelled" else "compose_failed"
        fail(taskId, callbacks, onError, code, e.message ?: e.toString())
      } finally {
        // Runs after every outcome, so a later cancel with this id does nothing.
        tasks.remove(taskId)
      }
    }
  }

  /** Posts the error to the Dart side's callbacks and to the reply. */
  private fun fail(taskId: String, callbacks: WatermarkCallbacks, onError: (String, String) -> Unit, code: String, message: String) {
    mainHandler.post {
      callbacks.onVideoError(taskId, code, message) {}
      onError(code, message)
    }
  }

  /** Stops the task before its next frame; an unknown id does nothing. */
  fun cancel(taskId: String) {
    tasks[taskId]?.set(true)
  }

  private fun encode(
    request: ComposeVideoRequest,
    taskId: String,
    output: File,
    cancelled: AtomicBoolean,
    callbacks: WatermarkCallbacks
  ): ComposeVideoResult {
    val retriever = MediaMetadataRetriever()
    val extractor = MediaExtractor()
    var encoder: MediaCodec? = null
    var muxer: MediaMuxer? = null
    try {
      retriever.setDataSource(request.inputVideoPath)
      // A missing or non-numeric value throws, which compose reports as compose_failed.
      fun metadata(key: Int): Long = retriever.extractMetadata(key)?.toLong()
        ?: throw IllegalStateException("The video has no metadata $key")
      val sourceWidth = metadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
      val sourceHeight = metadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
      val durationMs = metadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
      val frameCount = metadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)
      // Average rate from the metadata: 4 frames in 400 ms give 4 * 1000.0 / 400 = 10.0 fps.
      val fps = frameCount * 1000.0 / durationMs
      val maxFps = request.maxFps
      // Keeps every step-th frame so the kept rate stays at or under maxFps: 10 fps with maxFps 4
      // gives ceil(2.5) = 3, so frames 0, 3, 6 and so on.
      val step = if (maxFps != null && maxFps < fps) ceil(fps / maxFps).toLong() else 1L
      // Only shrinks: 64 x 48 with maxLongSide 32 gives scale 0.5, while a larger limit leaves
      // 1.0.
      val scale = request.maxLongSide?.let { min(1.0, it.toDouble() / max(sourceWidth, sourceHeight)) } ?: 1.0
      // toNv12 sizes its buffer as width * height * 3 / 2, which holds the chroma it writes only
      // when both sizes are even, hence evenSize; 47.9 becomes 46 and anything under 2 becomes 2.
      val width = evenSize(sourceWidth * scale)
      val height = evenSize(sourceHeight * scale)

      // Text is rendered with the frame width as font size into a tile widthPercent of the frame
      // wide, white on transparent; renderPng shrinks the text to fit that width.
      val watermarkBytes = request.watermarkImage ?: TextRenderer.renderPng(
        request.text!!, width.toDouble(), (width * request.widthPercent).toInt().coerceAtLeast(1), Color.WHITE, null
      )
      val watermark = ImageComposer.decode(watermarkBytes, null)

      extractor.setDataSource(request.inputVideoPath)
      // Only the first audio track is carried over, copied unchanged after the video.
      val audioIndex = (0 until extractor.trackCount).firstOrNull {
        extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
      }

      val mime = if (request.codec == VideoCodec.HEVC) MediaFormat.MIMETYPE_VIDEO_HEVC else MediaFormat.MIMETYPE_VIDEO_AVC
      val format = MediaFormat.createVideoFormat(mime, width, height).apply {
        // Matches toNv12's layout: a Y plane, then interleaved U and V at half resolution.
        setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
        setInteger(MediaFormat.KEY_BIT_RATE, (request.bitrateBps ?: DEFAULT_BITRATE_BPS).toInt())
        setFloat(MediaFormat.KEY_FRAME_RATE, (fps / step).toFloat())
        setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
      }
      val codec = MediaCodec.createEncoderByType(mime).also { encoder = it }
      codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
      codec.start()
      val mediaMuxer = MediaMuxer(output.path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4).also { muxer = it }
      var videoTrack = -1
      var audioTrack = -1
      val info = MediaCodec.BufferInfo()

      // Moves the encoded output to the muxer; at the end of the stream, waits for its last buffer.
      fun drain(endOfStream: Boolean) {
        while (true) {
          val index = codec.dequeueOutputBuffer(info, TIMEOUT_US)
          if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (endOfStream) continue else return
          }
          if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // The muxer takes tracks only once the encoder reports its real output format, so both
            // tracks are added and the muxer started here, before any sample is written.
            videoTrack = mediaMuxer.addTrack(codec.outputFormat)
            if (audioIndex != null) {
              audioTrack = mediaMuxer.addTrack(extractor.getTrackFormat(audioIndex))
            }
            mediaMuxer.start()
          } else if (index >= 0) {
            // Codec config buffers are left out since the output format given to addTrack carries
            // that data; empty buffers such as the end-of-stream one hold no sample.
            if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0 && info.size > 0) {
              mediaMuxer.writeSampleData(videoTrack, codec.getOutputBuffer(index)!!, info)
            }
            codec.releaseOutputBuffer(index, false)
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
          }
        }
      }

      fun queue(data: ByteArray, timeUs: Long, flags: Int) {
        // With no free input buffer, pending output is drained between tries so the encoder can
        // release one.
        var index = codec.dequeueInputBuffer(TIMEOUT_US)
        while (index < 0) {
          drain(false)
          index = codec.dequeueInputBuffer(TIMEOUT_US)
        }
        codec.getInputBuffer(index)!!.apply { clear(); put(data) }
        codec.queueInputBuffer(index, 0, data.size, timeUs, flags)
      }

      val durationUs = durationMs * 1000
      // Source frame indices to encode: 0 and 3 for 4 frames with step 3.
      val kept = (0 until frameCount step step).toList()
      val frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
      val frameCanvas = Canvas(frame)
      val frameRect = Rect(0, 0, width, height)
      val framePaint = Paint(Paint.FILTER_BITMAP_FLAG)
      var lastTimeUs = 0L
      for ((done, i) in kept.withIndex()) {
        if (cancelled.get()) throw CancelledException()
        // Frames are spread evenly over the duration: frame 3 of 4 in 400 ms sits at 3 * 400000 /
        // 4 = 300000 us, which is also its presentation time.
        lastTimeUs = i * durationUs / frameCount
        val source = retriever.getFrameAtTime(lastTimeUs, MediaMetadataRetriever.OPTION_CLOSEST)
          ?: throw IllegalStateException("No frame at $lastTimeUs us")
        frameCanvas.drawBitmap(source, null, frameRect, framePaint)
        ImageComposer.drawWatermark(
          frame, watermark, request.anchor, request.margin, request.marginUnit, request.offsetX,
          request.offsetY, request.offsetUnit, request.widthPercent, request.opacity
        )
        queue(toNv12(frame), lastTimeUs, 0)
        drain(false)
        mainHandler.post { callbacks.onVideoProgress(taskId, (done + 1).toDouble(), kept.size.toDouble()) {} }
      }
      // An empty input buffer flagged end of stream closes the input, stamped with the last
      // frame's time.
      queue(ByteArray(0), lastTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
      drain(true)

      // Audio samples go out with their own times and flags, reusing info now that the video is
      // done; each sample must fit the 1 MiB buffer.
      if (audioIndex != null) {
        extractor.selectTrack(audioIndex)
        val buffer = ByteBuffer.allocate(AUDIO_BUFFER_BYTES)
        while (true) {
          buffer.clear()
          val size = extractor.readSampleData(buffer, 0)
          if (size < 0) break
          info.set(0, size, extractor.sampleTime, extractor.sampleFlags)
          mediaMuxer.writeSampleData(audioTrack, buffer, info)
          if (!extractor.advance()) break
        }
      }
      mediaMuxer.stop()
      return ComposeVideoResult(taskId, output.path, width.toLong(), height.toLong(), durationMs, request.codec)
    } finally {
      // Encoder and muxer stay null when the failure came before they were made.
      muxer?.release()
      encoder?.release()
      extractor.release()
      retriever.release()
    }
  }

  private fun evenSize(size: Double): Int = (size.toInt() / 2 * 2).coerceAtLeast(2)

  /** ARGB pixels to NV12: the Y plane, then interleaved U and V at half resolution (BT.601). */
  private fun toNv12(frame: Bitmap): ByteArray {
    val width = frame.width
    val height = frame.height
    val pixels = IntArray(width * height)
    frame.getPixels(pixels, 0, width, 0, 0, width, height)
    // Y takes width * height bytes and chroma half that: 64 x 48 gives 3072 + 1536 = 4608.
    val nv12 = ByteArray(width * height * 3 / 2)
    var uv = width * height
    for (y in 0 until height) {
      for (x in 0 until width) {
        val color = pixels[y * width + x]
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        // Integer limited-range luma: black gives 16 and white gives ((220 * 255 + 128) >> 8) + 16
        // = 235.
        nv12[y * width + x] = (((66 * r + 129 * g + 25 * b + 128) shr 8) + 16).toByte()
        // Chroma comes from the top-left pixel of each 2 x 2 block, not an average, stored as a U,
        // V pair.
        if (y % 2 == 0 && x % 2 == 0) {
          nv12[uv++] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte()
          nv12[uv++] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte()
        }
      }
    }
    return nv12
  }

  private companion object {
    const val DEFAULT_BITRATE_BPS = 4_000_000L
    const val TIMEOUT_US = 10_000L
    const val AUDIO_BUFFER_BYTES = 1 shl 20
  }
}
