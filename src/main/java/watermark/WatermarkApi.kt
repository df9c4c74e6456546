/*
 * Binds the four WatermarkApi operations to named message channels on a Flutter binary messenger.
 * setUp builds one channel per operation and installs a handler that takes the first argument from
 * the incoming list, calls the api and replies with a wrapped result or error. Passing a null api
 * clears all four handlers instead. The three compose operations reply whenever their callback
 * fires, while cancel replies at once.
 */
package watermark

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/** Pigeon interface for messages from Flutter; the compose operations return via callbacks. */
interface WatermarkApi
{
  fun composeImage(request: ComposeImageRequest, callback: (Result<ComposeImageResult>) -> Unit)

  fun composeText(request: ComposeTextRequest, callback: (Result<ComposeImageResult>) -> Unit)

  fun composeVideo(request: ComposeVideoRequest, callback: (Result<ComposeVideoResult>) -> Unit)

  fun cancel(taskId: String)

  companion object
  {
    /** The codec used by WatermarkApi. */
    val codec: MessageCodec<Any?> by lazy {
      WatermarkMessageCodec()
    }

    /** Sets up an instance of `WatermarkApi` to handle messages through the `binaryMessenger`. */
    @JvmOverloads
    fun setUp(
      binaryMessenger: BinaryMessenger,
      api: WatermarkApi?,
      messageChannelSuffix: String = ""
    ) {
      // An empty suffix yields bare channel names; for example, suffix "a" makes the composeImage
      // channel name end in "composeImage.a".
      val separatedMessageChannelSuffix =
        if (messageChannelSuffix.isNotEmpty()) ".$messageChannelSuffix" else ""
      val composeImageChannel = BasicMessageChannel(
        binaryMessenger,
        "dev.flutter.pigeon.watermark_kit.WatermarkApi.composeImage$separatedMessageChannelSuffix",
        codec
      )
      if (api != null) {
        composeImageChannel.setMessageHandler { message, reply ->

          val args = message as List<Any?>
          // Requests arrive as a list whose first element is the already decoded request object; a
          // wrong type fails the cast with an exception.
          val requestArg = args[0] as ComposeImageRequest

          // The reply is sent from the callback, so the handler can return before the compose work
          // finishes; a failed Result becomes a wrapped error, and success wraps the returned
          // value.
          api.composeImage(requestArg) { result ->
            val error = result.exceptionOrNull()
            if (error != null) {
              reply.reply(PigeonUtils.wrapError(error))
            } else {
              val data = result.getOrNull()
              reply.reply(PigeonUtils.wrapResult(data))
            }
          }
        }
      } else {
        // With no api, removing the handler leaves this channel without a Kotlin responder.
        composeImageChannel.setMessageHandler(null)
      }
      val composeTextChannel = BasicMessageChannel(
        binaryMessenger,
        "dev.flutter.pigeon.watermark_kit.WatermarkApi.composeText$separatedMessageChannelSuffix",
        codec
      )
      if (api != null) {
        composeTextChannel.setMessageHandler { message, reply ->

          val args = message as List<Any?>
          val requestArg = args[0] as ComposeTextRequest

          api.composeText(requestArg) { result ->
            val error = result.exceptionOrNull()
            if (error != null) {
              reply.reply(PigeonUtils.wrapError(error))
            } else {
              val data = result.getOrNull()
              reply.reply(PigeonUtils.wrapResult(data))
            }
          }
        }
      } else {
        composeTextChannel.setMessageHandler(null)
      }
      val composeVideoChannel = BasicMessageChannel(
        binaryMessenger,
        "dev.flutter.pigeon.watermark_kit.WatermarkApi.composeVideo$separatedMessageChannelSuffix",
        codec
      )
      if (api != null) {
        composeVideoChannel.setMessageHandler { message, reply ->

          val args = message as List<Any?>
          val requestArg = args[0] as ComposeVideoRequest

          api.composeVideo(requestArg) { result ->
            val error = result.exceptionOrNull()
            if (error != null) {
              reply.reply(PigeonUtils.wrapError(error))
            } else {
              val data = result.getOrNull()
              reply.reply(PigeonUtils.wrapResult(data))
            }
          }
        }
      } else {
        composeVideoChannel.setMessageHandler(null)
      }
      val cancelChannel = BasicMessageChannel(
        binaryMessenger,
        "dev.flutter.pigeon.watermark_kit.WatermarkApi.cancel$separatedMessageChannelSuffix",
        codec
      )
      if (api != null) {
        cancelChannel.setMessageHandler { message, reply ->
          val args = message as List<Any?>
          val taskIdArg = args[0] as String
          // cancel is synchronous, so any exception it throws is caught here and sent back as a
          // wrapped error; success replies with a single null element.
          val wrapped: List<Any?> = try {
            api.cancel(taskIdArg)
            listOf(null)
          } catch (exception: Throwable) {
            PigeonUtils.wrapError(exception)
          }
          reply.reply(wrapped)
        }
      } else {
        cancelChannel.setMessageHandler(null)
      }
    }
  }
}
