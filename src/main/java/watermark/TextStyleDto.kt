/*
 * Carries a text style across the channel as a positional list. fromList reads the five fields by
 * index in declaration order, and toList writes them back in that same order, so the two must stay
 * in step. Equality and hashing both go through toList.
 */
package watermark

data class TextStyleDto(
  val fontFamily: String,
  val fontSizePt: Double,
  val fontWeight: Long,
  val colorArgb: Long,
  /** Fills the text tile when not null; null leaves it transparent. */
  val backgroundColor: Long? = null
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): TextStyleDto {
      val fontFamily = pigeonVar_list[0] as String
      val fontSizePt = pigeonVar_list[1] as Double
      val fontWeight = pigeonVar_list[2] as Long
      val colorArgb = pigeonVar_list[3] as Long
      // Unlike the other casts, this one accepts null, matching the optional background.
      val backgroundColor = pigeonVar_list[4] as Long?
      return TextStyleDto(fontFamily, fontSizePt, fontWeight, colorArgb, backgroundColor)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      fontFamily,
      fontSizePt,
      fontWeight,
      colorArgb,
      backgroundColor,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is TextStyleDto) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()
}
