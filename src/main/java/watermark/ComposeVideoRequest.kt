/*
 * Carries one watermark-on-video job across the platform channel as a flat positional list.
 * fromList rebuilds the object from a decoded list, and toList flattens it back in the same order.
 * Equality, hashing and printing are overridden so the watermark image bytes count by content
 * rather than by array identity.
 */
package watermark

import java.util.Arrays

/** Generated class from Pigeon that represents data sent in messages. */
data class ComposeVideoRequest (
  val taskId: String? = null,
  val inputVideoPath: String,
  val outputVideoPath: String? = null,
  val watermarkImage: ByteArray? = null,
  val text: String? = null,
  val anchor: Anchor,
  val margin: Double,
  val marginUnit: MeasureUnit,
  val offsetX: Double,
  val offsetY: Double,
  val offsetUnit: MeasureUnit,
  val widthPercent: Double,
  val opacity: Double,
  val codec: VideoCodec,
  val bitrateBps: Long? = null,
  val maxFps: Double? = null,
  val maxLongSide: Long? = null
)
 {
  companion object {
    /**
     * Reads each field by a fixed index from 0 to 16, so every index must match that field's place
     * in toList. A null or wrongly typed entry for a non-null field, such as index 1
     * (inputVideoPath) or 5 (anchor), makes its cast throw instead of yielding a default.
     */
    fun fromList(pigeonVar_list: List<Any?>): ComposeVideoRequest {
      val taskId = pigeonVar_list[0] as String?
      val inputVideoPath = pigeonVar_list[1] as String
      val outputVideoPath = pigeonVar_list[2] as String?
      val watermarkImage = pigeonVar_list[3] as ByteArray?
      val text = pigeonVar_list[4] as String?
      val anchor = pigeonVar_list[5] as Anchor
      val margin = pigeonVar_list[6] as Double
      val marginUnit = pigeonVar_list[7] as MeasureUnit
      val offsetX = pigeonVar_list[8] as Double
      val offsetY = pigeonVar_list[9] as Double
      val offsetUnit = pigeonVar_list[10] as MeasureUnit
      val widthPercent = pigeonVar_list[11] as Double
      val opacity = pigeonVar_list[12] as Double
      val codec = pigeonVar_list[13] as VideoCodec
      val bitrateBps = pigeonVar_list[14] as Long?
      val maxFps = pigeonVar_list[15] as Double?
      val maxLongSide = pigeonVar_list[16] as Long?
      return ComposeVideoRequest(taskId, inputVideoPath, outputVideoPath, watermarkImage, text, anchor, margin, marginUnit, offsetX, offsetY, offsetUnit, widthPercent, opacity, codec, bitrateBps, maxFps, maxLongSide)
    }
  }
  fun toList(): List<Any?> {
    // This order is the wire layout, so adding or moving a field needs the same change in
    // fromList.
    return listOf(
      taskId,
      inputVideoPath,
      outputVideoPath,
      watermarkImage,
      text,
      anchor,
      margin,
      marginUnit,
      offsetX,
      offsetY,
      offsetUnit,
      widthPercent,
      opacity,
      codec,
      bitrateBps,
      maxFps,
      maxLongSide,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is ComposeVideoRequest) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())  }

  /**
   * contentDeepHashCode hashes the ByteArray by its bytes, so two requests holding separate arrays
   * with the same image bytes hash alike. A data class's own hashCode would use the array's
   * identity hash.
   */
  override fun hashCode(): Int = toList().toTypedArray().contentDeepHashCode()

  override fun toString(): String {
    // Arrays.toString prints the bytes, for example [1, 2, 3], where interpolating the array would
    // print only its type and identity hash. A null image prints as null.
    val watermarkImageString = Arrays.toString(watermarkImage)

    return "ComposeVideoRequest(" +
      "taskId=$taskId, " +
      "inputVideoPath=$inputVideoPath, " +
      "outputVideoPath=$outputVideoPath, " +
      "watermarkImage=$watermarkImageString, " +
      "text=$text, " +
      "anchor=$anchor, " +
      "margin=$margin, " +
      "marginUnit=$marginUnit, " +
      "offsetX=$offsetX, " +
      "offsetY=$offsetY, " +
      "offsetUnit=$offsetUnit, " +
      "widthPercent=$widthPercent, " +
      "opacity=$opacity, " +
      "codec=$codec, " +
      "bitrateBps=$bitrateBps, " +
      "maxFps=$maxFps, " +
      "maxLongSide=$maxLongSide)"
  }
}
