/*
 * Sends video job events from the host side to Dart: completion with a ComposeVideoResult, failure
 * with a code and message, and progress as a progress and total pair. Each send builds a channel
 * name from a fixed prefix, the event name and an optional suffix. It then opens a
 * BasicMessageChannel with the shared codec and posts the arguments as a list. A private handler
 * turns the reply into a Result for the caller's callback.
 */
package watermark

import com.tttocklll.watermark_kit.FlutterError
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Generated class from Pigeon to handle sending messages from the host platform to the
 * Dart application.
 */
class WatermarkCallbacks(
  private val binaryMessenger: BinaryMessenger,
  private val messageChannelSuffix: String = ""
) {
  companion object {
    /** The codec used by WatermarkCallbacks. */
    val codec: MessageCodec<Any?> by lazy {
      WatermarkMessageCodec()
    }
    private fun handleCompletedResponse(
      callback: (Result<Unit>) -> Unit,
      channelName: String,
      message: Any?
    ) {
      // A reply list with more than one element is read as an error of code, message and optional
      // details, and is reported as a FlutterError. A shorter list, such as an empty one, means
      // Dart handled the event. Any other reply, null included, fails with the channel error for
      // this name. The error and progress handlers below follow the same rules.
      if (message is List<*>) {
        if (message.size > 1) {
          val code : String = message[0] as String
          val msg : String = message[1] as String
          val details : String? = message[2] as String?
          callback(Result.failure(FlutterError(code, msg, details)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(PigeonUtils.channelError(channelName)))
      }
    }
    private fun handleErrorResponse(
      callback: (Result<Unit>) -> Unit,
      channelName: String,
      message: Any?
    ) {
      if (message is List<*>) {
        if (message.size > 1) {
          val code : String = message[0] as String
          val msg : String = message[1] as String
          val details : String? = message[2] as String?
          callback(Result.failure(FlutterError(code, msg, details)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(PigeonUtils.channelError(channelName)))
      }
    }
    private fun handleProgressResponse(
      callback: (Result<Unit>) -> Unit,
      channelName: String,
      message: Any?
    ) {
      if (message is List<*>) {
        if (message.size > 1) {
          val code : String = message[0] as String
          val msg : String = message[1] as String
          val details : String? = message[2] as String?
          callback(Result.failure(FlutterError(code, msg, details)))
        } else {
          callback(Result.success(Unit))
        }
      } else {
        callback(Result.failure(PigeonUtils.channelError(channelName)))
      }
    }
  }
  fun onVideoCompleted(resultArg: ComposeVideoResult, callback: (Result<Unit>) -> Unit)
{
    // A non-empty suffix is joined with a dot, so suffix "a" gives a name ending in
    // onVideoCompleted.a, while an empty suffix leaves the bare name. Dart must listen on exactly
    // the same name.
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.watermark_kit.WatermarkCallbacks.onVideoCompleted$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    channel.send(listOf(resultArg)) {
      handleCompletedResponse(callback, channelName, it)
    }
  }
  fun onVideoError(taskIdArg: String, codeArg: String, messageArg: String, callback: (Result<Unit>) -> Unit)
{
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.watermark_kit.WatermarkCallbacks.onVideoError$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    // Arguments go in the order task id, code, message, and the receiver reads them by that
    // position.
    channel.send(listOf(taskIdArg, codeArg, messageArg)) {
      handleErrorResponse(callback, channelName, it)
    }
  }
  fun onVideoProgress(taskIdArg: String, progressArg: Double, totalArg: Double, callback: (Result<Unit>) -> Unit)
{
    val separatedMessageChannelSuffix = if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
    val channelName = "dev.flutter.pigeon.watermark_kit.WatermarkCallbacks.onVideoProgress$separatedMessageChannelSuffix"
    val channel = BasicMessageChannel<Any?>(binaryMessenger, channelName, codec)
    // Progress and total are sent as given, and no ratio between them is computed here.
    channel.send(listOf(taskIdArg, progressArg, totalArg)) {
      handleProgressResponse(callback, channelName, it)
    }
  }
}
