package watermark

/**
 * Hands a value or a Throwable to a Kotlin `(Result<T>) -> Unit` callback from Java, which cannot
 * build a Result itself.
 */
object ResultBridge {
  @JvmStatic
  fun <T> success(callback: (Result<T>) -> Unit, value: T) = callback(Result.success(value))

  @JvmStatic
  fun <T> failure(callback: (Result<T>) -> Unit, error: Throwable) = callback(Result.failure(error))
}
