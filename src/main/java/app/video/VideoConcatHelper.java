/*
 * Joins two or more media clips into one MPEG-4 file by copying their encoded samples without
 * re-encoding. concat checks the inputs and takes the output track formats from the first clip's
 * video and audio tracks. It then reopens every clip in order, and copyTrack writes each clip's
 * samples with timestamps shifted by a running offset so the clip starts after the previous one
 * ends. findTrack picks tracks by MIME prefix, and the latest timestamp copyTrack returns sets the
 * next offset.
 */
package app.video;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class VideoConcatHelper {
    @NotNull
    public static final VideoConcatHelper INSTANCE = new VideoConcatHelper();

    /**
     * Returns the absolute path of the written file. Throws IllegalArgumentException for fewer
     * than two paths or for a clip that is not a regular file of at least 32 bytes. Throws
     * IllegalStateException when any clip has no video track or the result is under 32 bytes.
     */
    @NotNull
    public final String concat(@NotNull List<String> inputPaths, @NotNull String outputPath) throws IOException {
        Intrinsics.checkNotNullParameter(inputPaths, "inputPaths");
        Intrinsics.checkNotNullParameter(outputPath, "outputPath");
        if (inputPaths.size() < 2) {
            throw new IllegalArgumentException("need at least 2 clips");
        }
        ArrayList<File> clips = new ArrayList<>(inputPaths.size());
        for (String path : inputPaths) {
            clips.add(new File(path));
        }
        for (File file : clips) {
            if (!file.isFile() || file.length() < 32) {
                throw new IllegalArgumentException("bad clip: " + file.getPath());
            }
        }
        File outputFile = new File(outputPath);
        File parentFile = outputFile.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        if (outputFile.exists()) {
            outputFile.delete();
        }
        // The track formats of the first clip define the output tracks.
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(clips.get(0).getAbsolutePath());
        } catch (Exception e) {
            mediaExtractor.release();
            throw e;
        }
        int videoTrack = findTrack(mediaExtractor, "video/");
        int audioTrack = findTrack(mediaExtractor, "audio/");
        if (videoTrack < 0) {
            mediaExtractor.release();
            throw new IllegalStateException("no video track");
        }
        MediaMuxer mediaMuxer;
        try {
            mediaMuxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (Exception e) {
            mediaExtractor.release();
            throw e;
        }
        try {
            int videoOutTrack = mediaMuxer.addTrack(mediaExtractor.getTrackFormat(videoTrack));
            // When the first clip has no audio track, the output gets none and audio from later
            // clips is dropped; a later clip without audio adds only video.
            int audioOutTrack = audioTrack >= 0 ? mediaMuxer.addTrack(mediaExtractor.getTrackFormat(audioTrack)) : -1;
            // The first extractor is needed only for formats, since the loop below opens the first
            // clip again to copy its samples. MediaMuxer requires every addTrack call to come
            // before start.
            mediaExtractor.release();
            mediaMuxer.start();
            long offsetUs = 0;
            for (File clip : clips) {
                MediaExtractor clipExtractor = new MediaExtractor();
                try {
                    clipExtractor.setDataSource(clip.getAbsolutePath());
                    int clipVideoTrack = findTrack(clipExtractor, "video/");
                    int clipAudioTrack = findTrack(clipExtractor, "audio/");
                    if (clipVideoTrack < 0) {
                        throw new IllegalStateException("clip missing video: " + clip.getName());
                    }
                    long clipEndUs = copyTrack(clipExtractor, clipVideoTrack, mediaMuxer, videoOutTrack, offsetUs);
                    if (clipEndUs <= 0) {
                        clipEndUs = 0;
                    }
                    // Audio is copied after video from the same extractor with the same starting
                    // offset, and the clip's end is the later of the two last timestamps.
                    if (audioOutTrack >= 0 && clipAudioTrack >= 0) {
                        long audioEndUs = copyTrack(clipExtractor, clipAudioTrack, mediaMuxer, audioOutTrack, offsetUs);
                        if (audioEndUs > clipEndUs) {
                            clipEndUs = audioEndUs;
                        }
                    }
                    // The next clip starts just after the last sample written so far.
                    // Example of the offset step below: offset 0 with a last sample at 4,000,000 µs
                    // gives a next offset of 4,000,001. A clip that wrote nothing past the offset
                    // still advances it by 1.
                    offsetUs += Math.max(clipEndUs - offsetUs, 0L) + 1;
                } finally {
                    clipExtractor.release();
                }
            }
            mediaMuxer.stop();
        } catch (Exception e) {
            // Also releases the first extractor when a track could not be added. Releasing it
            // again after it was released above does nothing.
            mediaExtractor.release();
            throw e;
        } finally {
            // Release errors are swallowed so they cannot replace an exception already thrown from
            // the copy loop.
            try {
                mediaMuxer.release();
            } catch (Exception ignored) {
            }
        }
        if (!outputFile.isFile() || outputFile.length() < 32) {
            throw new IllegalStateException("concat output empty");
        }
        return outputFile.getAbsolutePath();
    }

    /**
     * Returns the index of the first track whose MIME type begins with the prefix, such as
     * video/avc for "video/", skipping tracks with no MIME entry; returns -1 when none match.
     */
    public final int findTrack(MediaExtractor mediaExtractor, String mimePrefix) {
        int trackCount = mediaExtractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    // Copies all samples of one track, shifted by the given offset; returns the latest timestamp written.
    public final long copyTrack(MediaExtractor mediaExtractor, int trackIndex, MediaMuxer mediaMuxer, int muxerTrackIndex, long offsetUs) {
        // Selecting only this track makes readSampleData return only its samples. It is unselected
        // on both exits so that a later copy from the same extractor reads only its own track.
        mediaExtractor.selectTrack(trackIndex);
        // One 2 MiB buffer (2,097,152 bytes) is reused for every sample, because each sample is
        // written before the next read.
        ByteBuffer buffer = ByteBuffer.allocate(2097152);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Starting at zero keeps the result from going negative: an empty track returns 0, not the
        // offset.
        long lastTimeUs = 0;
        while (true) {
            bufferInfo.offset = 0;
            bufferInfo.size = mediaExtractor.readSampleData(buffer, 0);
            if (bufferInfo.size < 0) {
                mediaExtractor.unselectTrack(trackIndex);
                return lastTimeUs;
            }
            // Example: a sample at 33,333 µs in a clip whose offset is 4,000,001 is written at
            // 4,033,334.
            long sampleTime = mediaExtractor.getSampleTime() + offsetUs;
            bufferInfo.presentationTimeUs = sampleTime;
            if (sampleTime > lastTimeUs) {
                lastTimeUs = sampleTime;
            }
            bufferInfo.flags = mediaExtractor.getSampleFlags();
            mediaMuxer.writeSampleData(muxerTrackIndex, buffer, bufferInfo);
            if (!mediaExtractor.advance()) {
                mediaExtractor.unselectTrack(trackIndex);
                return lastTimeUs;
            }
        }
    }
}
