package watermark

/** Codec of a composed video: H264 is "video/avc", HEVC is "video/hevc". */
enum class VideoCodec(val raw: Int) {
  H264(0),
  HEVC(1);

  companion object {
    fun ofRaw(raw: Int): VideoCodec? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
