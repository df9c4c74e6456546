/*
 * Holds a text watermark request and flattens it to and from a thirteen-entry list. fromList casts
 * each position in the order toList writes, so both must change together. equals and hashCode both
 * work on that list, which overrides the data class defaults that compare baseImage by reference.
 */
package watermark

/** Request to compose a text watermark over the base image. */
data class ComposeTextRequest(
  val baseImage: ByteArray,
  val text: kotlin.String,
  val anchor: Anchor,
  val margin: kotlin.Double,
  val marginUnit: MeasureUnit,
  val offsetX: kotlin.Double,
  val offsetY: kotlin.Double,
  val offsetUnit: MeasureUnit,
  val widthPercent: kotlin.Double,
  val textStyle: TextStyleDto,
  val style: WmStyleDto,
  val format: OutputFormat,
  val quality: kotlin.Double
) {
  companion object {
    @Suppress("UNCHECKED_CAST")
    fun fromList(pigeonVar_list: List<Any?>): ComposeTextRequest {
      // A null or wrong-typed element, or a list with fewer than thirteen entries, makes these
      // casts throw instead of producing a partial request.
      val baseImage = pigeonVar_list[0] as ByteArray
      val text = pigeonVar_list[1] as kotlin.String
      val anchor = pigeonVar_list[2] as Anchor
      val margin = pigeonVar_list[3] as kotlin.Double
      val marginUnit = pigeonVar_list[4] as MeasureUnit
      val offsetX = pigeonVar_list[5] as kotlin.Double
      val offsetY = pigeonVar_list[6] as kotlin.Double
      val offsetUnit = pigeonVar_list[7] as MeasureUnit
      val widthPercent = pigeonVar_list[8] as kotlin.Double
      val textStyle = pigeonVar_list[9] as TextStyleDto
      val style = pigeonVar_list[10] as WmStyleDto
      val format = pigeonVar_list[11] as OutputFormat
      val quality = pigeonVar_list[12] as kotlin.Double
      return ComposeTextRequest(baseImage, text, anchor, margin, marginUnit, offsetX, offsetY, offsetUnit, widthPercent, textStyle, style, format, quality)
    }
  }
  /**
   * Thirteen entries, and fromList reads these same positions back.
   */
  fun toList(): List<Any?> {
    return listOf(
      baseImage,
      text,
      anchor,
      margin,
      marginUnit,
      offsetX,
      offsetY,
      offsetUnit,
      widthPercent,
      textStyle,
      style,
      format,
      quality,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is ComposeTextRequest) {
      return false
    }
    if (this === other) {
      return true
    }
    // Comparing the flattened lists brings in every field, including the nested textStyle and
    // style objects.
    return PigeonUtils.deepEquals(toList(), other.toList())
  }
  /**
   * contentDeepHashCode hashes baseImage by its bytes, so two requests with equal contents get the
   * same hash.
   */
  override fun hashCode(): Int = toList().toTypedArray().contentDeepHashCode()
}
