package io.flutter.plugin.common;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

/** Stand-in for the Flutter embedding's MessageCodec: turns messages into bytes and back. */
public interface MessageCodec<T> {

    @Nullable
    ByteBuffer encodeMessage(@Nullable T message);

    @Nullable
    T decodeMessage(@Nullable ByteBuffer message);
}
