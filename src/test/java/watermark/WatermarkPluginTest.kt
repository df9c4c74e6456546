/*
 * Checks the plug-in end to end through DartSide. It covers the plain channel's
 * getPlatformVersion, and composeImage and composeText by reading pixels of the returned image. It
 * also covers the error reply for bytes that are no image, JPEG output, and detaching, after which
 * neither channel answers. The base is a 200 x 100 blue PNG, and the image watermark a 20 x 10 red
 * one.
 */
package watermark

import android.graphics.Color
import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatermarkPluginTest {
  private val dart = DartSide()
  private val base = pngOf(solidBitmap(200, 100, Color.BLUE))

  private fun imageRequest(baseImage: ByteArray = base, format: OutputFormat = OutputFormat.PNG) = ComposeImageRequest(
    baseImage, pngOf(solidBitmap(20, 10, Color.RED)), Anchor.BOTTOM_RIGHT, 10.0, 0.25, 1.0, format, 0.9,
    0.0, 0.0, MeasureUnit.PX, MeasureUnit.PX
  )

  /**
   * On an error reply the first item is the code string, so the cast here throws.
   */
  private fun replyImage(reply: List<Any?>?) = decodeImage((reply!![0] as ComposeImageResult).imageBytes)

  @Test
  fun getPlatformVersionAnswersTheReleaseAndOtherMethodsAreNotImplemented() {
    assertEquals("success: Android " + Build.VERSION.RELEASE, dart.invoke("getPlatformVersion"))
    assertEquals("not implemented", dart.invoke("getBatteryLevel"))
  }

  @Test
  fun composeImageDrawsTheScaledWatermarkInTheAnchoredRectangle() {
    val reply = dart.call("composeImage", imageRequest())
    val result = reply!![0] as ComposeImageResult
    // The result keeps the size of the base image.
    assertEquals(200L to 100L, result.width to result.height)
    // 25% of 200 px is a 50 x 25 watermark, 10 px from the bottom-right corner: x 140..189, y 65..89.
    val image = replyImage(reply)
    // Pixels one inside the rectangle's edges must be red and pixels just outside it blue, so the
    // size and position can be off by a pixel at most.
    assertEquals(Color.RED, image.getPixel(141, 66))
    assertEquals(Color.RED, image.getPixel(188, 88))
    assertEquals(Color.BLUE, image.getPixel(138, 66))
    assertEquals(Color.BLUE, image.getPixel(188, 91))
    assertEquals(Color.BLUE, image.getPixel(20, 20))
  }

  @Test
  fun composeTextDrawsTheTextTileAtTheRequestedWidth() {
    val request = ComposeTextRequest(
      pngOf(solidBitmap(200, 100, Color.WHITE)), "Hi", Anchor.TOP_LEFT, 0.0, MeasureUnit.PX, 0.0, 0.0,
      MeasureUnit.PX, 0.5, TextStyleDto("sans", 20.0, 400, 0xFF000000, 0xFF00FF00), WmStyleDto(1.0, false, 0.0, 0.0),
      OutputFormat.PNG, 1.0
    )
    val image = replyImage(dart.call("composeText", request))
    // The green background fills a tile 100 px wide at the top left; the base shows right of it.
    assertEquals(Color.GREEN, image.getPixel(98, 1))
    // A width of 0.5 of the 200 px base gives the 100 px tile; x 98 and 101 lie on either side of
    // its right edge.
    assertEquals(Color.WHITE, image.getPixel(101, 1))
    assertEquals(Color.WHITE, image.getPixel(150, 1))
    // Counts columns of the tile's top 20 rows that hold a pixel with red and green both under 80;
    // the green background has green at 255, so only the black text can match.
    val textPixels = (0 until 100).count { x -> (0 until 20).any { y -> Color.red(image.getPixel(x, y)) < 80 && Color.green(image.getPixel(x, y)) < 80 } }
    assertTrue("no text drawn", textPixels > 0)
  }

  @Test
  fun bytesThatAreNoImageGiveAnErrorReplyWithTheExceptionClassName() {
    // The reply is the three-item error list, with the thrown exception's simple class name as its
    // code.
    val reply = dart.call("composeImage", imageRequest(baseImage = "no image".toByteArray()))!!
    assertEquals(3, reply.size)
    assertEquals("IllegalArgumentException", reply[0])
  }

  @Test
  fun jpegOutputIsAJpegOfTheBaseSize() {
    val reply = dart.call("composeImage", imageRequest(format = OutputFormat.JPEG))
    val bytes = (reply!![0] as ComposeImageResult).imageBytes
    // FF D8 is the JPEG start-of-image marker.
    assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), bytes.take(2))
    val image = replyImage(reply)
    assertEquals(200 to 100, image.width to image.height)
    // JPEG shifts colours a little, so the watermark's centre (165, 77) only has to be mostly red,
    // not exactly red.
    assertTrue(Color.red(image.getPixel(165, 77)) > 200 && Color.blue(image.getPixel(165, 77)) < 60)
  }

  @Test
  fun afterDetachingTheApiChannelsAnswerNothing() {
    // After detaching, the WatermarkApi call gets null and the plain channel answers not
    // implemented, as neither handler is left.
    dart.plugin.onDetachedFromEngine(dart.binding)
    assertNull(dart.call("composeImage", imageRequest()))
    assertEquals("not implemented", dart.invoke("getPlatformVersion"))
  }
}
