/*
 * Extends Flutter's standard message codec with type tags 129 to 139 for the watermark enums and
 * data classes. Writing sends a tag byte, then either an enum's raw value or an object's toList
 * form, through the normal encoding. Reading takes the tag, decodes the next standard value, and
 * rebuilds it with ofRaw or fromList. Both ends of the channel must agree on the tag for each
 * type. Any other tag or type goes to the standard codec.
 */
package watermark;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public class WatermarkMessageCodec extends StandardMessageCodec {

    @Override
    @Nullable
    public Object readValueOfType(byte type, @NonNull ByteBuffer buffer) {
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        // The type arrives as a signed Java byte, so a tag such as (byte) 129 is -127. The case
        // labels use the same cast so that they match.
        switch (type) {
            case (byte) 129:
                // Enum tags carry one raw number. A null raw value decodes to null instead of an
                // enum.
                Number enumAsLong = (Long) readValue(buffer);
                return enumAsLong != null
                        ? Anchor.Companion.ofRaw((int) enumAsLong.longValue())
                        : null;

            case (byte) 130:
                Number enumAsLong2 = (Long) readValue(buffer);
                return enumAsLong2 != null
                        ? OutputFormat.Companion.ofRaw((int) enumAsLong2.longValue())
                        : null;

            case (byte) 131:
                Number enumAsLong3 = (Long) readValue(buffer);
                return enumAsLong3 != null
                        ? MeasureUnit.Companion.ofRaw((int) enumAsLong3.longValue())
                        : null;

            case (byte) 132:
                Number enumAsLong4 = (Long) readValue(buffer);
                return enumAsLong4 != null
                        ? VideoCodec.Companion.ofRaw((int) enumAsLong4.longValue())
                        : null;

            case (byte) 133:
                Object listAsObj = readValue(buffer);
                // Object tags carry a list of fields. A payload that is not a list decodes to null
                // rather than throwing.
                List<?> list = listAsObj instanceof List ? (List<?>) listAsObj : null;
                return list != null ? ComposeImageRequest.Companion.fromList(list) : null;

            case (byte) 134:
                Object listAsObj2 = readValue(buffer);
                List<?> list2 = listAsObj2 instanceof List ? (List<?>) listAsObj2 : null;
                return list2 != null ? ComposeImageResult.Companion.fromList(list2) : null;

            case (byte) 135:
                Object listAsObj3 = readValue(buffer);
                List<?> list3 = listAsObj3 instanceof List ? (List<?>) listAsObj3 : null;
                return list3 != null ? TextStyleDto.Companion.fromList(list3) : null;

            case (byte) 136:
                Object listAsObj4 = readValue(buffer);
                List<?> list4 = listAsObj4 instanceof List ? (List<?>) listAsObj4 : null;
                return list4 != null ? WmStyleDto.Companion.fromList(list4) : null;

            case (byte) 137:
                Object listAsObj5 = readValue(buffer);
                List<?> list5 = listAsObj5 instanceof List ? (List<?>) listAsObj5 : null;
                return list5 != null ? ComposeTextRequest.Companion.fromList(list5) : null;

            case (byte) 138:
                Object listAsObj6 = readValue(buffer);
                List<?> list6 = listAsObj6 instanceof List ? (List<?>) listAsObj6 : null;
                return list6 != null ? ComposeVideoRequest.Companion.fromList(list6) : null;

            case (byte) 139:
                Object listAsObj7 = readValue(buffer);
                List<?> list7 = listAsObj7 instanceof List ? (List<?>) listAsObj7 : null;
                return list7 != null ? ComposeVideoResult.Companion.fromList(list7) : null;

            default:
                // Tags outside 129 to 139 are left to the standard codec, which handles its
                // built-in types.
                return super.readValueOfType(type, buffer);
        }
    }

    @Override
    public void writeValue(@NonNull ByteArrayOutputStream stream, @Nullable Object value) {
        Intrinsics.checkNotNullParameter(stream, "stream");
        // Each branch writes a tag, then calls writeValue again on the payload. Lists from toList
        // are written element by element through this override, so a nested TextStyleDto inside a
        // ComposeTextRequest is written under its own tag, 135.
        if (value instanceof Anchor) {
            // ByteArrayOutputStream.write keeps only the low 8 bits, so 129 goes out as the single
            // byte 0x81.
            stream.write(129);
            writeValue(stream, ((Anchor) value).getRaw());
            return;
        }
        if (value instanceof OutputFormat) {
            stream.write(130);
            writeValue(stream, ((OutputFormat) value).getRaw());
            return;
        }
        if (value instanceof MeasureUnit) {
            stream.write(131);
            writeValue(stream, ((MeasureUnit) value).getRaw());
            return;
        }
        if (value instanceof VideoCodec) {
            stream.write(132);
            writeValue(stream, ((VideoCodec) value).getRaw());
            return;
        }
        if (value instanceof ComposeImageRequest) {
            stream.write(133);
            writeValue(stream, ((ComposeImageRequest) value).toList());
            return;
        }
        if (value instanceof ComposeImageResult) {
            stream.write(134);
            writeValue(stream, ((ComposeImageResult) value).toList());
            return;
        }
        if (value instanceof TextStyleDto) {
            stream.write(135);
            writeValue(stream, ((TextStyleDto) value).toList());
            return;
        }
        if (value instanceof WmStyleDto) {
            stream.write(136);
            writeValue(stream, ((WmStyleDto) value).toList());
            return;
        }
        if (value instanceof ComposeTextRequest) {
            stream.write(137);
            writeValue(stream, ((ComposeTextRequest) value).toList());
            return;
        }
        if (value instanceof ComposeVideoRequest) {
            stream.write(138);
            writeValue(stream, ((ComposeVideoRequest) value).toList());
            return;
        }
        if (value instanceof ComposeVideoResult) {
            stream.write(139);
            writeValue(stream, ((ComposeVideoResult) value).toList());
            return;
        }
        // Values of no custom type, such as strings, numbers, byte arrays, lists and maps, use the
        // standard encoding.
        super.writeValue(stream, value);
    }

}
