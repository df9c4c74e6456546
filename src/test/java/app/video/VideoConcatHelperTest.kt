/*
 * Tests the clip-joining helper against Robolectric's shadow MediaExtractor, where each clip's
 * tracks are registered with fixed bytes as their samples, so the joined file's bytes show which
 * tracks were copied and in what order. The cases cover joining in order, audio dropped when the
 * first clip has none, and the error messages for too few clips, unreadable or short clips and
 * clips without video.
 */
package app.video

import android.media.MediaFormat
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoConcatHelperTest {
  @get:Rule
  val folder = TemporaryFolder()

  /** A clip file whose demuxed video track holds [video] and, when given, an audio track [audio]. */
  private fun clip(name: String, video: ByteArray, audio: ByteArray?): String {
    // The bytes are written to disk as well, so the path exists as a file and not only in the
    // shadow's registry.
    val file = folder.newFile(name).apply { writeBytes(video) }
    ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), MediaFormat.createVideoFormat("video/avc", 16, 16), video)
    if (audio != null) {
      ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), audio)
    }
    return file.path
  }

  private fun bytes(value: Int, size: Int = 40) = ByteArray(size) { value.toByte() }

  @Test
  fun joinsTheClipsInOrder() {
    val out = File(folder.root, "joined.mp4").path
    val path = VideoConcatHelper.INSTANCE.concat(listOf(clip("a.mp4", bytes(1), bytes(2)), clip("b.mp4", bytes(3), bytes(4))), out)
    assertEquals(out, path)
    assertArrayEquals(bytes(1) + bytes(2) + bytes(3) + bytes(4), File(out).readBytes())
  }

  @Test
  fun aFirstClipWithoutAudioDropsEveryClipsAudio() {
    val out = File(folder.root, "joined.mp4").path
    VideoConcatHelper.INSTANCE.concat(listOf(clip("a.mp4", bytes(1), null), clip("b.mp4", bytes(3), bytes(4))), out)
    assertArrayEquals(bytes(1) + bytes(3), File(out).readBytes())
  }

  @Test
  fun badInputsAreRefused() {
    val out = File(folder.root, "joined.mp4").path
    val good = clip("a.mp4", bytes(1), null)
    fun message(paths: List<String>) = assertThrows(RuntimeException::class.java) { VideoConcatHelper.INSTANCE.concat(paths, out) }.message
    assertEquals("need at least 2 clips", message(listOf(good)))
    assertEquals("bad clip: /nowhere.mp4", message(listOf(good, "/nowhere.mp4")))
    // A 31-byte video track is refused by path, while the 40-byte default passes.
    val short = clip("short.mp4", bytes(5, 31), null)
    assertEquals("bad clip: $short", message(listOf(good, short)))
    val silent = folder.newFile("silent.mp4").apply { writeBytes(bytes(6)) }.path
    // The same videoless file gives different messages as the first clip and as a later clip, the
    // later one naming just the file.
    assertEquals("no video track", message(listOf(silent, good)))
    assertEquals("clip missing video: silent.mp4", message(listOf(good, silent)))
  }
}
