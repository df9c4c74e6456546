package watermark

/** Unit of margins and offsets: pixels, or fractions of the base image's size. */
enum class MeasureUnit(val raw: Int) {
  PX(0),
  PERCENT(1);

  companion object {
    fun ofRaw(raw: Int): MeasureUnit? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
