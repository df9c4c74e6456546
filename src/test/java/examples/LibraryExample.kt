/*
 * Runs the library's three entry points from system properties under Robolectric and prints the
 * results instead of asserting. concat registers each listed clip's bytes as its video track and
 * an optional sibling .audio file as its audio track, then prints the joined size or the failure
 * message. oaid binds LocalDeviceIdService or marks the component unbindable, then calls getOaid
 * off the main thread; metrics looks up one manufacturer and model.
 */
package examples

import android.content.ComponentName
import android.media.MediaFormat
import app.video.VideoConcatHelper
import deviceid.SamsungOaidProvider
import devices.DeviceUtils
import java.io.File
import java.util.concurrent.Executors
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import qb.LocalDeviceIdService

/**
 * The library calls, each run as a caller would run it, from the README, e.g.
 * `mvn -q test -Dtest='LibraryExample#metrics' -Dmanufacturer=Google -Dmodel='Pixel Fold'`.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {

  @Test
  fun concat() {
    // Blank entries are dropped, so a missing property gives no clips and concat's refusal is
    // printed.
    val clips = System.getProperty("clips", "").split(",").filter { it.isNotEmpty() }
    // The phone's demuxer: each clip's video track holds the file's bytes, its audio track those of <clip>.audio.
    for (clip in clips.filter { File(it).isFile }) {
      val source = DataSource.toDataSource(File(clip).absolutePath)
      ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat("video/avc", 16, 16), File(clip).readBytes())
      File("$clip.audio").takeIf { it.isFile }?.let {
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), it.readBytes())
      }
    }
    try {
      val path = VideoConcatHelper.INSTANCE.concat(clips, System.getProperty("out", "joined.mp4"))
      println("joined into $path: ${File(path).length()} bytes")
    } catch (e: Exception) {
      println("concat failed: ${e.message}")
    }
  }

  @Test
  fun oaid() {
    val app = RuntimeEnvironment.getApplication()
    val component = ComponentName("com.samsung.android.deviceidservice", "com.samsung.android.deviceidservice.DeviceIdService")
    // A missing property, or any value but a case-insensitive true, binds the local service
    // instead.
    if (System.getProperty("unbindable").toBoolean()) {
      shadowOf(app).declareComponentUnbindable(component)
    } else {
      shadowOf(app).setComponentNameAndServiceForBindService(component, LocalDeviceIdService())
    }
    // getOaid waits for the binder, which arrives on the main thread: call it from another one.
    val answer = Executors.newSingleThreadExecutor().submit<String?> { SamsungOaidProvider().getOaid(app) }
    // The main looper is pumped from this thread so the connection reaches the provider's worker.
    while (!answer.isDone) {
      ShadowLooper.idleMainLooper()
      Thread.sleep(5)
    }
    println("OAID: ${answer.get()}")
  }

  @Test
  fun metrics() {
    val manufacturer = System.getProperty("manufacturer", "")
    val model = System.getProperty("model", "")
    val metrics = DeviceUtils.INSTANCE.findMetrics(manufacturer, model)
    println(
      if (metrics == null) "$manufacturer $model: unknown device"
      else "$manufacturer $model: ${metrics.widthPixels} x ${metrics.heightPixels}, density ${metrics.density}, densityDpi ${metrics.densityDpi}"
    )
    println("isKnownDevice: ${DeviceUtils.INSTANCE.isKnownDevice(manufacturer, model)}")
  }
}
