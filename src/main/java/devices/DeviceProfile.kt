package devices

import android.util.DisplayMetrics

/** The display metrics of one device model; manufacturer and model in lowercase. */
data class DeviceProfile(
  val manufacturer: String,
  val model: String,
  val displayMetrics: DisplayMetrics
)
