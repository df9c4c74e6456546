/*
 * Checks the device lookup table: manufacturer and model match in any letter case, and a known
 * manufacturer with an unlisted model gives null metrics and isKnownDevice false.
 */
package devices

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceUtilsTest {

  @Test
  fun aKnownDeviceMatchesInAnyLetterCase() {
    val metrics = DeviceUtils.INSTANCE.findMetrics("GOOGLE", "Pixel Fold")!!
    assertEquals(listOf(1080, 2092, 420), listOf(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi))
    // density is densityDpi over 160: 420 / 160 = 2.625.
    assertEquals(2.625f, metrics.density)
    assertTrue(DeviceUtils.INSTANCE.isKnownDevice("Google", "PIXEL FOLD"))
  }

  @Test
  fun anUnknownModelOfAKnownManufacturerIsUnknown() {
    assertNull(DeviceUtils.INSTANCE.findMetrics("google", "pixel 9"))
    assertFalse(DeviceUtils.INSTANCE.isKnownDevice("google", "pixel 9"))
  }
}
