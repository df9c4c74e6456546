package watermark

/** Result with encoded image bytes and final pixel dimensions. */
data class ComposeImageResult(
  val imageBytes: ByteArray,
  val width: Long,
  val height: Long
) {
  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(pigeonVar_list: List<Any?>): ComposeImageResult {
      // Fewer than three entries, or width and height not boxed as Long, makes fromList throw.
      val imageBytes = pigeonVar_list[0] as ByteArray
      val width = pigeonVar_list[1] as Long
      val height = pigeonVar_list[2] as Long
      return ComposeImageResult(imageBytes, width, height)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      imageBytes,
      width,
      height,
    )
  }
  /**
   * Replaces data-class equality, which compares imageBytes by reference.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is ComposeImageResult) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }
  override fun hashCode(): Int = toList().toTypedArray().contentDeepHashCode()
}
