/*
 * Checks, under Robolectric, the rules the plug-in's calls share: every message class and enum
 * must come back equal from WatermarkApi.codec, PigeonUtils.deepEquals compares by content,
 * wrapError turns a throwable into a three-item list, WatermarkCallbacks turns the Dart side's
 * reply into a Result, and AnchorPositioner places a 100 x 50 box on a 1000 x 800 image. The
 * callback test uses its own InProcessMessenger with no plug-in attached, so only the handler the
 * test sets answers.
 */
package watermark

import android.graphics.PointF
import com.tttocklll.watermark_kit.FlutterError
import io.flutter.embedding.engine.InProcessMessenger
import io.flutter.plugin.common.BasicMessageChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SharedRulesTest {

  @Test
  fun everyMessageClassAndEnumSurvivesTheCodec() {
    // The null background colour checks that an absent optional value survives the round trip; the
    // copy below checks the same field when it is set.
    val textStyle = TextStyleDto("serif", 12.5, 700, 0xFF112233, null)
    // The enums are also sent on their own, so each constant is checked even where no request here
    // uses it.
    val values = listOf<Any>(
      ComposeImageRequest(byteArrayOf(1, 2), byteArrayOf(3), Anchor.CENTER, 4.0, 0.3, 0.5, OutputFormat.JPEG, 0.8, 1.5, -2.0, MeasureUnit.PERCENT, MeasureUnit.PX),
      ComposeImageResult(byteArrayOf(9, 8), 640, 480),
      textStyle.copy(backgroundColor = 0x80FFFFFF),
      WmStyleDto(0.7, true, 2.0, 3.0),
      ComposeTextRequest(byteArrayOf(5), "text", Anchor.TOP_RIGHT, 1.0, MeasureUnit.PX, 2.0, 3.0, MeasureUnit.PERCENT, 0.2, textStyle, WmStyleDto(1.0, false, 0.0, 0.0), OutputFormat.PNG, 1.0),
      ComposeVideoRequest(null, "/in.mp4", null, null, "wm", Anchor.BOTTOM_LEFT, 8.0, MeasureUnit.PX, 0.0, 1.0, MeasureUnit.PX, 0.25, 0.9, VideoCodec.HEVC, 2_000_000, 24.0, 1280),
      ComposeVideoResult("task", "/out.mp4", 1280, 720, 5000, VideoCodec.H264)
    ) + Anchor.values() + MeasureUnit.values() + OutputFormat.values() + VideoCodec.values()
    for (value in values) {
      // The decoded requests hold new ByteArray objects, so assertEquals passes only if each
      // class's equals compares its arrays by content, not by reference.
      assertEquals(value, WatermarkApi.codec.decodeMessage(WatermarkApi.codec.encodeMessage(value)))
    }
  }

  @Test
  fun deepEqualsComparesArraysListsAndMapsByContent() {
    assertTrue(PigeonUtils.deepEquals(byteArrayOf(1, 2), byteArrayOf(1, 2)))
    assertFalse(PigeonUtils.deepEquals(byteArrayOf(1, 2), byteArrayOf(1, 3)))
    // Arrays nested inside an Object array are compared by content as well, and null items match
    // null items.
    assertTrue(PigeonUtils.deepEquals(arrayOf<Any?>(intArrayOf(1), "a", null), arrayOf<Any?>(intArrayOf(1), "a", null)))
    assertFalse(PigeonUtils.deepEquals(arrayOf("a"), arrayOf("a", "b")))
    assertTrue(PigeonUtils.deepEquals(listOf(listOf(byteArrayOf(7)), 1L), listOf(listOf(byteArrayOf(7)), 1L)))
    assertFalse(PigeonUtils.deepEquals(listOf(1L, 2L), listOf(1L, 3L)))
    assertTrue(PigeonUtils.deepEquals(mapOf("k" to doubleArrayOf(1.0)), mapOf("k" to doubleArrayOf(1.0))))
    assertFalse(PigeonUtils.deepEquals(mapOf("k" to 1L), mapOf("j" to 1L)))
    // Mixed kinds fall through to equals.
    assertFalse(PigeonUtils.deepEquals(byteArrayOf(1), intArrayOf(1)))
    // A list and an array with the same items are still unequal.
    assertFalse(PigeonUtils.deepEquals(listOf("a"), arrayOf("a")))
  }

  @Test
  fun wrapErrorKeepsAFlutterErrorAndDescribesAnyOtherThrowable() {
    // A FlutterError keeps its code, message and details as the three items of the list.
    assertEquals(listOf("code", "message", "details"), PigeonUtils.wrapError(FlutterError("code", "message", "details")))
    val error = IllegalStateException("broken")
    val wrapped = PigeonUtils.wrapError(error)
    // Any other throwable gives its simple class name as the code and its toString as the message;
    // the third item starts with the cause, none here, then the stack trace.
    assertEquals(listOf("IllegalStateException", error.toString()), wrapped.take(2))
    assertTrue((wrapped[2] as String).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: broken"))
  }

  @Test
  fun callbackRepliesAreAnErrorListASuccessOrAChannelError() {
    val messenger = InProcessMessenger()
    val channel = "dev.flutter.pigeon.watermark_kit.WatermarkCallbacks.onVideoProgress"
    val results = mutableListOf<Result<Unit>>()
    // Each call sets a new handler on the channel, which replaces the reply the previous one gave.
    fun answer(reply: Any?) = BasicMessageChannel(messenger, channel, WatermarkApi.codec).setMessageHandler { _, r -> r.reply(reply) }

    // InProcessMessenger answers on the caller's thread, so each result is already in the list
    // before the next line runs.
    answer(listOf("bad", "went wrong", "more"))
    WatermarkCallbacks(messenger).onVideoProgress("t", 1.0, 2.0) { results.add(it) }
    // A one-item list, here [null], is the success reply of a callback that returns nothing.
    answer(listOf<Any?>(null))
    WatermarkCallbacks(messenger).onVideoProgress("t", 1.0, 2.0) { results.add(it) }
    // With the handler cleared, the messenger answers null, and the callback reports that as a
    // FlutterError with code channel-error.
    BasicMessageChannel(messenger, channel, WatermarkApi.codec).setMessageHandler(null)
    WatermarkCallbacks(messenger).onVideoProgress("t", 1.0, 2.0) { results.add(it) }

    val error = results[0].exceptionOrNull() as FlutterError
    assertEquals(listOf("bad", "went wrong", "more"), listOf(error.code, error.message, error.details))
    assertTrue(results[1].isSuccess)
    assertEquals("channel-error", (results[2].exceptionOrNull() as FlutterError).code)
  }

  /**
   * Lays a 100 x 50 box on a 1000 x 800 image, with a 10 px margin and no offset unless the caller
   * passes others.
   */
  private fun point(anchor: Anchor, margin: Double = 10.0, unit: MeasureUnit = MeasureUnit.PX, ox: Double = 0.0, oy: Double = 0.0, offsetUnit: MeasureUnit = MeasureUnit.PX) =
    AnchorPositioner.INSTANCE.anchoredPoint(1000, 800, 100, 50, anchor, margin, unit, ox, oy, offsetUnit)

  @Test
  fun anchoredPointPlacesEachAnchorInsideTheMargins() {
    // Right anchors give x = 1000 - 100 - 10 = 890 and bottom anchors y = 800 - 50 - 10 = 740;
    // CENTER gives (1000 - 100) / 2 = 450 and (800 - 50) / 2 = 375.
    assertEquals(PointF(10f, 10f), point(Anchor.TOP_LEFT))
    assertEquals(PointF(890f, 10f), point(Anchor.TOP_RIGHT))
    assertEquals(PointF(10f, 740f), point(Anchor.BOTTOM_LEFT))
    assertEquals(PointF(890f, 740f), point(Anchor.BOTTOM_RIGHT))
    // CENTER ignores the margin.
    assertEquals(PointF(450f, 375f), point(Anchor.CENTER, margin = 99.0))
  }

  @Test
  fun percentUnitsFollowTheirAxisAndOffsetsAreFloored() {
    // A 0.05 margin is 50 px across and 40 px down; 0.1 offsets are 100 px and 80 px.
    assertEquals(PointF(50f, 40f), point(Anchor.TOP_LEFT, 0.05, MeasureUnit.PERCENT))
    // The margin is subtracted from the far edges too: x = 1000 - 100 - 50 = 850 and y = 800 - 50
    // - 40 = 710.
    assertEquals(PointF(850f, 710f), point(Anchor.BOTTOM_RIGHT, 0.05, MeasureUnit.PERCENT))
    // The percent offsets add 100 and 80 px to the 10 px margin.
    assertEquals(PointF(110f, 90f), point(Anchor.TOP_LEFT, ox = 0.1, oy = 0.1, offsetUnit = MeasureUnit.PERCENT))
    // PX offsets are floored as well: 10 + floor(10.7) = 20 and 10 + floor(-0.5) = 10 - 1 = 9.
    assertEquals(PointF(20f, 9f), point(Anchor.TOP_LEFT, ox = 10.7, oy = -0.5))
  }
}
