package io.flutter.plugin.common;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/** Stand-in for the Flutter embedding's BinaryMessenger: encoded messages on named channels. */
public interface BinaryMessenger {

    void send(@NonNull String channel, @Nullable ByteBuffer message, @Nullable BinaryReply callback);

    /** Sets the handler of a channel; null clears it. */
    void setMessageHandler(@NonNull String channel, @Nullable BinaryMessageHandler handler);

    interface BinaryReply {
        void reply(@Nullable ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(@Nullable ByteBuffer message, @NonNull BinaryReply reply);
    }
}
