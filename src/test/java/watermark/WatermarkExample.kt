/*
 * Drives the plug-in from the command line. Each test reads -D system properties, builds the
 * request a Dart app would send, sends it through DartSide and writes what comes back to a file.
 * version prints the plain channel's two answers, while image and text save the returned image
 * bytes. video registers a clip of still images with PhoneMedia and installs a pass-through
 * encoder. It then prints the progress, completion and error callbacks, and after a success reply
 * saves the first and last written frames as PNG.
 */
package watermark

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import video.PhoneMedia

/**
 * Runs the plug-in as an app would: the engine attaches it, and the Dart side sends its messages.
 * Run from the README, e.g. `mvn -q test -Dtest='WatermarkExample#image' -Dbase=photo.png -Dwatermark=logo.png -Dout=out.png`.
 */
@RunWith(RobolectricTestRunner::class)
class WatermarkExample {
  private val dart = DartSide()

  /**
   * An empty property counts as unset, so -Dmargin= falls back to the default.
   */
  private fun prop(name: String, default: String) = System.getProperty(name)?.takeIf { it.isNotEmpty() } ?: default
  private fun optional(name: String) = System.getProperty(name)?.takeIf { it.isNotEmpty() }
  private fun number(name: String, default: Double) = prop(name, default.toString()).toDouble()
  /**
   * Colours are plain hex digits, e.g. -DcolorArgb=FF000000; a 0x prefix throws
   * NumberFormatException, and toLong keeps values above 7FFFFFFF positive.
   */
  private fun hex(name: String) = optional(name)?.toLong(16)
  private fun file(name: String) = File(optional(name) ?: error("-D$name is required")).readBytes()
  /**
   * These getters read the property again on each use and need a constant's exact name, such as
   * TOP_LEFT; any other name makes valueOf throw.
   */
  private val anchor get() = Anchor.valueOf(prop("anchor", "BOTTOM_RIGHT"))
  private val marginUnit get() = MeasureUnit.valueOf(prop("marginUnit", "PX"))
  private val offsetUnit get() = MeasureUnit.valueOf(prop("offsetUnit", "PX"))
  private val format get() = OutputFormat.valueOf(prop("format", "PNG"))

  @Test
  fun version() {
    println("getPlatformVersion: " + dart.invoke("getPlatformVersion"))
    println("getBatteryLevel: " + dart.invoke("getBatteryLevel"))
  }

  @Test
  fun image() {
    printImageReply(dart.call("composeImage", ComposeImageRequest(
      file("base"), file("watermark"), anchor, number("margin", 16.0), number("widthPercent", 0.25),
      number("opacity", 0.8), format, number("quality", 0.9), number("offsetX", 0.0), number("offsetY", 0.0), marginUnit, offsetUnit
    )))
  }

  @Test
  fun text() {
    // The text colour defaults to opaque white, and the background stays null unless
    // -DbackgroundColor is given.
    val textStyle = TextStyleDto("sans-serif", number("fontSizePt", 32.0), 400, hex("colorArgb") ?: 0xFFFFFFFF, hex("backgroundColor"))
    printImageReply(dart.call("composeText", ComposeTextRequest(
      file("base"), prop("text", "Watermark"), anchor, number("margin", 16.0), marginUnit, number("offsetX", 0.0),
      number("offsetY", 0.0), offsetUnit, number("widthPercent", 0.4), textStyle, WmStyleDto(number("opacity", 1.0), false, 0.0, 0.0),
      format, number("quality", 0.9)
    )))
  }

  private fun printImageReply(reply: List<Any?>?) {
    // A success reply is a one-item list holding the result; an error reply has three items, so
    // singleOrNull gives null and the code and message are printed, or null twice when there was
    // no reply at all.
    val result = reply?.singleOrNull() as? ComposeImageResult
    if (result == null) {
      println("error: ${reply?.get(0)}: ${reply?.get(1)}")
      return
    }
    File(prop("out", "out.png")).writeBytes(result.imageBytes)
    println("wrote ${prop("out", "out.png")}: ${result.width} x ${result.height}")
  }

  @Test
  fun video() {
    // -Dframes is a comma-separated list of image files, and empty pieces between commas are
    // dropped.
    val frames = prop("frames", "").split(",").filter { it.isNotEmpty() }.map { decodeImage(File(it).readBytes()) }
    require(frames.isNotEmpty()) { "-Dframes is required" }
    val input = prop("input", "input.mp4")
    PhoneMedia.registerClip(input, frames, number("fps", 10.0))
    val codec = VideoCodec.valueOf(prop("codec", "H264"))
    val taskId = "example"
    val cancel = prop("cancel", "false").toBoolean()
    val cancelSent = CountDownLatch(1)
    var buffers = 0
    // With -Dcancel=true the encoder holds the second frame until cancel was sent.
    PhoneMedia.passThroughEncoder(if (codec == VideoCodec.HEVC) "video/hevc" else "video/avc", frames[0].width * frames[0].height * 3 / 2) {
      // buffers++ compares before it counts, so the first call never waits; the wait ends after 10
      // seconds even if cancel never comes.
      if (cancel && buffers++ > 0) cancelSent.await(10, TimeUnit.SECONDS)
    }
    dart.onCallback("onVideoProgress") {
      println("onVideoProgress: $it")
      // Only the first progress message sends cancel, because countDown brings the count to zero
      // and later messages skip this branch.
      if (cancel && cancelSent.count > 0) {
        println("cancel: " + dart.call("cancel", taskId))
        cancelSent.countDown()
      }
    }
    dart.onCallback("onVideoCompleted") { println("onVideoCompleted: $it") }
    dart.onCallback("onVideoError") { println("onVideoError: $it") }
    val out = File(prop("out", "out.mp4"))
    // The watermark image and the text are each optional; unset bitrate, frame rate and long side
    // are sent as null.
    val reply = dart.call("composeVideo", ComposeVideoRequest(
      taskId, input, out.path, optional("watermark")?.let { File(it).readBytes() }, optional("text"), anchor,
      number("margin", 16.0), marginUnit, number("offsetX", 0.0), number("offsetY", 0.0), offsetUnit,
      number("widthPercent", 0.25), number("opacity", 0.8), codec, optional("bitrateBps")?.toLong(),
      optional("maxFps")?.toDouble(), optional("maxLongSide")?.toLong()
    ))
    println("reply: $reply")
    // An error reply, or none at all, ends the test here without failing it.
    val result = reply?.singleOrNull() as? ComposeVideoResult ?: return
    val written = PhoneMedia.readFrames(out, result.width.toInt(), result.height.toInt())
    for ((name, frame) in listOf("first" to written.first(), "last" to written.last())) {
      // The frames go next to the output file, e.g. out-first.png and out-last.png for out.mp4.
      val png = File(out.absoluteFile.parentFile, "${out.nameWithoutExtension}-$name.png")
      png.writeBytes(pngOf(frame))
      println("wrote $png")
    }
  }
}
