/*
 * Checks the OAID provider against Robolectric's shadow bindService: a bound LocalDeviceIdService
 * returns its id, an unbindable component gives null, and a call on the main thread gives null
 * because the connection cannot arrive while it waits. Calls expected to succeed run on an
 * executor while the test thread pumps the main looper.
 */
package deviceid

import android.content.ComponentName
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import qb.LocalDeviceIdService

@RunWith(RobolectricTestRunner::class)
class SamsungOaidProviderTest {
  private val app = RuntimeEnvironment.getApplication()
  private val component = ComponentName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService")

  /** Calls getOaid off the main thread while the main looper runs, as the provider needs. */
  private fun oaidOffMainThread(): String? {
    val answer = Executors.newSingleThreadExecutor().submit<String?> { SamsungOaidProvider().getOaid(app) }
    // Idling the main looper delivers the service connection; the short sleep paces the loop until
    // the worker finishes.
    while (!answer.isDone) {
      ShadowLooper.idleMainLooper()
      Thread.sleep(5)
    }
    return answer.get()
  }

  @Test
  fun theIdComesBackThroughTheServiceBinder() {
    val service = LocalDeviceIdService()
    shadowOf(app).setComponentNameAndServiceForBindService(component, service)
    assertEquals(service.oaid, oaidOffMainThread())
  }

  @Test
  fun nullWhenTheServiceCannotBeBound() {
    shadowOf(app).declareComponentUnbindable(component)
    assertNull(oaidOffMainThread())
  }

  @Test
  fun nullWhenTheBinderDoesNotArriveInTime() {
    shadowOf(app).setComponentNameAndServiceForBindService(component, LocalDeviceIdService())
    // On the main thread the connection can't be delivered while getOaid waits.
    assertNull(SamsungOaidProvider().getOaid(app))
  }
}
