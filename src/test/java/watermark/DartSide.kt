package watermark

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.flutter.embedding.engine.InProcessMessenger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * Plays the engine and the Dart side for the tests and the examples: attaches the plug-in to an
 * in-process messenger, as the engine does, and sends what an app's Dart code would send.
 */
class DartSide {
  val messenger = InProcessMessenger()
  val binding = FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger)
  val plugin = WatermarkKitPlugin().also { it.onAttachedToEngine(binding) }

  /** Invokes [method] on the plain channel; returns "success: x", "error: code message" or "not implemented". */
  fun invoke(method: String): String {
    var answer = "no answer"
    MethodChannel(messenger, "watermark_kit").invokeMethod(method, null, object : MethodChannel.Result {
      override fun success(result: Any?) { answer = "success: $result" }
      override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = "error: $errorCode $errorMessage" }
      override fun notImplemented() { answer = "not implemented" }
    })
    return answer
  }

  /**
   * Sends [args] to the WatermarkApi [method], encoded with WatermarkApi.codec, and runs the main
   * looper until the answer comes: [result] on success, [code, message, details] on error, null
   * when nothing handles the channel.
   */
  fun call(method: String, vararg args: Any?): List<Any?>? {
    var answer: Any? = null
    var answered = false
    BasicMessageChannel(messenger, "dev.flutter.pigeon.watermark_kit.WatermarkApi.$method", WatermarkApi.codec)
      .send(args.toList()) { answer = it; answered = true }
    val deadline = System.currentTimeMillis() + 20_000
    while (!answered && System.currentTimeMillis() < deadline) {
      ShadowLooper.idleMainLooper()
      Thread.sleep(5)
    }
    check(answered) { "no answer to $method" }
    @Suppress("UNCHECKED_CAST")
    return answer as List<Any?>?
  }

  /** Answers the WatermarkCallbacks [method] with success and hands each message to [handler]. */
  fun onCallback(method: String, handler: (List<Any?>) -> Unit) {
    BasicMessageChannel(messenger, "dev.flutter.pigeon.watermark_kit.WatermarkCallbacks.$method", WatermarkApi.codec)
      .setMessageHandler { message, reply ->
        @Suppress("UNCHECKED_CAST")
        handler(message as List<Any?>)
        reply.reply(emptyList<Any?>())
      }
  }
}

fun pngOf(bitmap: Bitmap): ByteArray =
  ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

fun solidBitmap(width: Int, height: Int, color: Int): Bitmap =
  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

fun decodeImage(bytes: ByteArray): Bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
