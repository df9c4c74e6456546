package watermark

/** Encoding of a composed image. */
enum class OutputFormat(val raw: Int) {
  PNG(0),
  JPEG(1);

  companion object {
    fun ofRaw(raw: Int): OutputFormat? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
