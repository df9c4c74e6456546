package watermark

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import java.io.ByteArrayOutputStream
import kotlin.math.ceil

/** Renders one line of text as a PNG tile. */
object TextRenderer {

  /**
   * Returns PNG bytes exactly [width] px wide and one text line high: [text] centred, in
   * [colorArgb] at [fontSize] px, made smaller when it would be wider than [width]. The background
   * is [backgroundColor] when it is not null, else transparent.
   */
  fun renderPng(text: String, fontSize: Double, width: Int, colorArgb: Int, backgroundColor: Long?): ByteArray {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
      color = colorArgb
      textSize = fontSize.toFloat()
      textAlign = Paint.Align.CENTER
    }
    val textWidth = paint.measureText(text)
    if (textWidth > width) {
      paint.textSize = paint.textSize * width / textWidth
    }
    val metrics = paint.fontMetrics
    val height = ceil(metrics.descent - metrics.ascent).toInt().coerceAtLeast(1)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    if (backgroundColor != null) {
      canvas.drawColor(backgroundColor.toInt())
    }
    canvas.drawText(text, width / 2f, -metrics.ascent, paint)
    val stream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
    return stream.toByteArray()
  }
}
