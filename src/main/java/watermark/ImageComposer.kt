package watermark

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

/** Draws a watermark image onto a base image and encodes the result in the base image's size. */
object ImageComposer {

  class Output(val imageBytes: ByteArray, val width: Int, val height: Int)

  fun compose(
    base: ByteArray,
    watermark: ByteArray,
    anchor: Anchor,
    margin: Double,
    marginUnit: MeasureUnit,
    offsetX: Double,
    offsetY: Double,
    offsetUnit: MeasureUnit,
    widthPercent: Double,
    opacity: Double,
    format: OutputFormat,
    quality: Double
  ): Output {
    val canvasBitmap = decode(base, BitmapFactory.Options().apply { inMutable = true })
    drawWatermark(
      canvasBitmap, decode(watermark, null), anchor, margin, marginUnit, offsetX, offsetY, offsetUnit,
      widthPercent, opacity
    )
    val stream = ByteArrayOutputStream()
    val compressFormat = if (format == OutputFormat.PNG) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
    // quality is a fraction: 0.9 encodes at 90.
    canvasBitmap.compress(compressFormat, (quality * 100).roundToInt(), stream)
    return Output(stream.toByteArray(), canvasBitmap.width, canvasBitmap.height)
  }

  /**
   * Scales [watermark] to [widthPercent] of the target's width (at least 1 px, keeping its aspect
   * ratio) and draws it on the mutable [target] at the anchored point, with alpha = [opacity].
   */
  fun drawWatermark(
    target: Bitmap,
    watermark: Bitmap,
    anchor: Anchor,
    margin: Double,
    marginUnit: MeasureUnit,
    offsetX: Double,
    offsetY: Double,
    offsetUnit: MeasureUnit,
    widthPercent: Double,
    opacity: Double
  ) {
    val width = (target.width * widthPercent).toInt().coerceAtLeast(1)
    val height = (watermark.height.toLong() * width / watermark.width).toInt().coerceAtLeast(1)
    val point = AnchorPositioner.INSTANCE.anchoredPoint(
      target.width, target.height, width, height, anchor, margin, marginUnit, offsetX, offsetY, offsetUnit
    )
    val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply { alpha = (opacity * 255).roundToInt() }
    Canvas(target).drawBitmap(watermark, null, RectF(point.x, point.y, point.x + width, point.y + height), paint)
  }

  /** Decodes [bytes], or throws IllegalArgumentException when they are no image. */
  fun decode(bytes: ByteArray, options: BitmapFactory.Options?): Bitmap =
    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
      ?: throw IllegalArgumentException("The bytes are not an image that can be decoded")
}
