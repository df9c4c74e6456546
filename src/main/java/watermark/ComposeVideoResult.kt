/*
 * Carries the outcome of a finished video job: its task id, output path, width, height, duration
 * in milliseconds and codec. fromList and toList convert it to and from a flat list in the same
 * six-slot order.
 */
package watermark

/** Generated class from Pigeon that represents data sent in messages. */
data class ComposeVideoResult (
  val taskId: String,
  val outputVideoPath: String,
  val width: Long,
  val height: Long,
  val durationMs: Long,
  val codec: VideoCodec
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): ComposeVideoResult {
      // Indexes 0 to 5 must match the order in toList, and every field is non-null, so a null
      // entry makes its cast throw.
      val taskId = pigeonVar_list[0] as String
      val outputVideoPath = pigeonVar_list[1] as String
      val width = pigeonVar_list[2] as Long
      val height = pigeonVar_list[3] as Long
      val durationMs = pigeonVar_list[4] as Long
      val codec = pigeonVar_list[5] as VideoCodec
      return ComposeVideoResult(taskId, outputVideoPath, width, height, durationMs, codec)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      taskId,
      outputVideoPath,
      width,
      height,
      durationMs,
      codec,
    )
  }
  override fun equals(other: Any?): Boolean {
    if (other !is ComposeVideoResult) {
      return false
    }
    if (this === other) {
      return true
    }
    return PigeonUtils.deepEquals(toList(), other.toList())  }

  /**
   * No field is an array, so the list's own hashCode, built from each element's hash, already
   * reflects the field contents.
   */
  override fun hashCode(): Int = toList().hashCode()

  override fun toString(): String {
    return "ComposeVideoResult(" +
      "taskId=$taskId, " +
      "outputVideoPath=$outputVideoPath, " +
      "width=$width, " +
      "height=$height, " +
      "durationMs=$durationMs, " +
      "codec=$codec)"
  }
}
