/*
 * Runs VideoComposer end to end through DartSide's composeVideo and cancel calls under
 * Robolectric, with a 4-frame 64 x 48 black clip at 10 fps and a pass-through encoder. The output
 * file therefore holds the raw NV12 frames and can be read back as bitmaps. Callbacks are recorded
 * in progress and ends, and each test checks the reply, the callbacks and the pixels for
 * watermarking, frame skipping with scaling, cancel, and an empty request.
 */
package video

import android.graphics.Color
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import watermark.Anchor
import watermark.ComposeVideoRequest
import watermark.ComposeVideoResult
import watermark.DartSide
import watermark.MeasureUnit
import watermark.VideoCodec
import watermark.pngOf
import watermark.solidBitmap

@RunWith(RobolectricTestRunner::class)
class VideoComposerTest {
  private val dart = DartSide()
  private val input = "/clips/in.mp4"
  private val output = File(RuntimeEnvironment.getApplication().cacheDir, "out.mp4")
  private val progress = mutableListOf<List<Any?>>()
  private val ends = mutableListOf<Any?>()

  @Before
  fun setUp() {
    PhoneMedia.registerClip(input, List(4) { solidBitmap(64, 48, Color.BLACK) }, 10.0)
    dart.onCallback("onVideoProgress") { progress.add(it) }
    dart.onCallback("onVideoCompleted") { ends.add(it[0]) }
    dart.onCallback("onVideoError") { ends.add(it) }
  }

  /**
   * widthPercent 0.25 and opacity 1.0 give an opaque watermark a quarter of the frame wide at the
   * top left, with no margin or offset.
   */
  private fun request(watermark: ByteArray? = pngOf(solidBitmap(8, 8, Color.WHITE)), maxFps: Double? = null, maxLongSide: Long? = null) =
    ComposeVideoRequest(
      "task", input, output.path, watermark, null, Anchor.TOP_LEFT, 0.0, MeasureUnit.PX, 0.0, 0.0, MeasureUnit.PX,
      0.25, 1.0, VideoCodec.H264, null, maxFps, maxLongSide
    )

  /**
   * A tolerance, since pixels come back through the integer NV12 conversion and its inverse.
   */
  private fun isWhite(color: Int) = Color.red(color) > 230 && Color.blue(color) > 230

  @Test
  fun composeVideoWatermarksEveryFrameAndReportsProgress() {
    PhoneMedia.passThroughEncoder("video/avc", 64 * 48 * 3 / 2)
    val reply = dart.call("composeVideo", request())
    // 4 frames at 10 fps give durationMs 400, and without maxLongSide the size is unchanged.
    val result = ComposeVideoResult("task", output.path, 64, 48, 400, VideoCodec.H264)
    assertEquals(listOf(result), reply)
    assertEquals(listOf(result), ends)
    assertEquals((1..4).map { listOf("task", it.toDouble(), 4.0) }, progress)
    val frames = PhoneMedia.readFrames(output, 64, 48)
    assertEquals(4, frames.size)
    // A quarter of 64 px is a 16 x 16 watermark at the top left.
    for (frame in frames) {
      assertTrue(isWhite(frame.getPixel(1, 1)) && isWhite(frame.getPixel(14, 14)))
      // Points just past the 16 px square and in the middle of the frame must stay dark.
      assertFalse(isWhite(frame.getPixel(18, 8)) || isWhite(frame.getPixel(8, 18)) || isWhite(frame.getPixel(40, 30)))
    }
  }

  @Test
  fun maxFpsKeepsEveryNthFrameAndMaxLongSideScalesTheFrames() {
    PhoneMedia.passThroughEncoder("video/avc", 64 * 48 * 3 / 2)
    val result = dart.call("composeVideo", request(maxFps = 4.0, maxLongSide = 32))!![0] as ComposeVideoResult
    assertEquals(32L to 24L, result.width to result.height)
    // 10 fps capped at 4 keeps every third frame: frames 0 and 3.
    assertEquals(listOf(2.0, 2.0), progress.map { it[2] })
    val frames = PhoneMedia.readFrames(output, 32, 24)
    assertEquals(2, frames.size)
    // At half size the watermark is a quarter of 32 px, 8 px wide, so (6, 6) is inside and (10, 6)
    // outside.
    assertTrue(isWhite(frames[1].getPixel(6, 6)))
    assertFalse(isWhite(frames[1].getPixel(10, 6)))
  }

  @Test
  fun cancelEndsTheTaskWithCancelledAndNoOutput() {
    val cancelSent = CountDownLatch(1)
    var buffers = 0
    // The encoder holds the second frame until the Dart side has sent cancel.
    PhoneMedia.passThroughEncoder("video/avc", 64 * 48 * 3 / 2) { if (buffers++ > 0) cancelSent.await(10, TimeUnit.SECONDS) }
    dart.onCallback("onVideoProgress") {
      progress.add(it)
      if (progress.size == 1) {
        assertEquals(listOf(null), dart.call("cancel", "task"))
        cancelSent.countDown()
      }
    }
    // The cancelled task replies with the code, the message, and null details.
    assertEquals(listOf("cancelled", "cancelled", null), dart.call("composeVideo", request()))
    assertEquals(listOf(listOf("task", "cancelled", "cancelled")), ends)
    assertEquals(2, progress.size)
    // The compose thread deleted the partial file on cancel.
    assertFalse(output.exists())
  }

  @Test
  fun aRequestWithNeitherImageNorTextIsInvalid() {
    val reply = dart.call("composeVideo", request(watermark = null))!!
    // Both the reply and the onVideoError callback carry invalid_request, and no frame was
    // processed.
    assertEquals("invalid_request", reply[0])
    assertEquals("invalid_request", (ends.single() as List<*>)[1])
    assertTrue(progress.isEmpty())
  }
}
