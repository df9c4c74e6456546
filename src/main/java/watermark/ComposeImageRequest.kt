package watermark

/** Request to compose a watermark image over the base image. */
data class ComposeImageRequest(
  val baseImage: ByteArray,
  val watermarkImage: ByteArray,
  val anchor: Anchor,
  val margin: kotlin.Double,
  val widthPercent: kotlin.Double,
  val opacity: kotlin.Double,
  val format: OutputFormat,
  val quality: kotlin.Double,
  val offsetX: kotlin.Double,
  val offsetY: kotlin.Double,
  val marginUnit: MeasureUnit,
  val offsetUnit: MeasureUnit
) {
  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(pigeonVar_list: List<Any?>): ComposeImageRequest {
      // Indices must match toList order. A null or wrong-typed element, or fewer than twelve
      // entries, makes fromList throw.
      val baseImage = pigeonVar_list[0] as ByteArray
      val watermarkImage = pigeonVar_list[1] as ByteArray
      val anchor = pigeonVar_list[2] as Anchor
      val margin = pigeonVar_list[3] as kotlin.Double
      val widthPercent = pigeonVar_list[4] as kotlin.Double
      val opacity = pigeonVar_list[5] as kotlin.Double
      val format = pigeonVar_list[6] as OutputFormat
      val quality = pigeonVar_list[7] as kotlin.Double
      val offsetX = pigeonVar_list[8] as kotlin.Double
      val offsetY = pigeonVar_list[9] as kotlin.Double
      val marginUnit = pigeonVar_list[10] as MeasureUnit
      val offsetUnit = pigeonVar_list[11] as MeasureUnit
      return ComposeImageRequest(baseImage, watermarkImage, anchor, margin, widthPercent, opacity, format, quality, offsetX, offsetY, marginUnit, offsetUnit)
    }
  }
  /**
   * This order is the layout fromList reads back. marginUnit and offsetUnit sit last here, unlike in
   * ComposeTextRequest.
   */
  fun toList(): List<Any?> {
    return listOf(
      baseImage,
      watermarkImage,
      anchor,
      margin,
      widthPercent,
      opacity,
      format,
      quality,
      offsetX,
      offsetY,
      marginUnit,
      offsetUnit,
    )
  }
  /**
   * Overridden because data-class equality compares the ByteArray fields by reference, not by
   * content.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is ComposeImageRequest) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }
  override fun hashCode(): Int = toList().toTypedArray().contentDeepHashCode()
}
