package watermark

/** Where the watermark is anchored on the base image. */
enum class Anchor(val raw: Int) {
  TOP_LEFT(0),
  TOP_RIGHT(1),
  CENTER(2),
  BOTTOM_LEFT(3),
  BOTTOM_RIGHT(4);

  companion object {
    fun ofRaw(raw: Int): Anchor? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
