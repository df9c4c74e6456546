package com.tttocklll.watermark_kit

/** An error that travels back to Dart as its code, message and details. */
class FlutterError(
  val code: String,
  override val message: String? = null,
  val details: Any? = null
) : Throwable()
