/*
 * Holds watermark style values and converts them to and from a four-element list by position, in
 * the same order in fromList and toList. Equality compares those lists deeply, and hashCode hashes
 * the same list, keeping the two consistent.
 */
package watermark

data class WmStyleDto(
  val opacity: Double,
  val stroke: Boolean,
  val strokeWidth: Double,
  val shadowBlur: Double
) {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): WmStyleDto {
      val opacity = pigeonVar_list[0] as Double
      val stroke = pigeonVar_list[1] as Boolean
      val strokeWidth = pigeonVar_list[2] as Double
      val shadowBlur = pigeonVar_list[3] as Double
      return WmStyleDto(opacity, stroke, strokeWidth, shadowBlur)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      opacity,
      stroke,
      strokeWidth,
      shadowBlur,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is WmStyleDto) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())
  }

  override fun hashCode(): Int = toList().hashCode()
}
