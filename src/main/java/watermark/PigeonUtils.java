/*
 * Helpers for the platform message channel. One builds a connection error for a channel name. One
 * compares decoded values by structure. Two pack a result or a throwable into the list shape used
 * for replies. deepEquals recurses through object arrays, lists and maps, and compares four
 * primitive array types by content. Anything else falls back to null-safe equals. A success reply
 * is a one-element list, and an error reply is a three-element list of code, message and details.
 */
package watermark;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tttocklll.watermark_kit.FlutterError;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;

public final class PigeonUtils {

    @NonNull
    public static final PigeonUtils INSTANCE = new PigeonUtils();

    public PigeonUtils() {
    }

    @NonNull
    public static FlutterError channelError(@NonNull String channelName) {
        Intrinsics.checkNotNullParameter(channelName, "channelName");
        // The error code is always "channel-error", the message quotes the channel name, and
        // details is an empty string.
        return new FlutterError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "");
    }

    /**
     * A pair of byte, int, long or double arrays is compared by content with Arrays.equals. Mixed
     * types, such as an int[] against a long[], skip these branches.
     */
    public static boolean deepEquals(@Nullable Object a, @Nullable Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        } else if (a instanceof int[] && b instanceof int[]) {
            return Arrays.equals((int[]) a, (int[]) b);
        } else if (a instanceof long[] && b instanceof long[]) {
            return Arrays.equals((long[]) a, (long[]) b);
        } else if (a instanceof double[] && b instanceof double[]) {
            return Arrays.equals((double[]) a, (double[]) b);
        }

        // Object arrays of different length are unequal at once. Otherwise each index is compared
        // by a recursive deepEquals call, so nested arrays, lists and maps are compared by content
        // too.
        if ((a instanceof Object[]) && (b instanceof Object[])) {
            Object[] aArray = (Object[]) a;
            Object[] bArray = (Object[]) b;
            if (aArray.length == bArray.length) {
                Iterable indices = ArraysKt.getIndices(aArray);
                // Two empty arrays of equal length are equal.
                if (indices instanceof Collection && ((Collection<?>) indices).isEmpty()) {
                    return true;

                } else {
                    Iterator iterator = indices.iterator();

                    int index;
                    // The loop returns true once it has checked every index, and false at the
                    // first pair that differs. For [1, [2]] against [1, [3]], index 0 matches and
                    // index 1 recurses and fails, so the result is false.
                    do {
                        if (!iterator.hasNext()) {
                            return true;

                        }

                        index = ((IntIterator) iterator).nextInt();
                    } while (deepEquals(aArray[index], bArray[index]));

                    return false;
                }
            } else {
                return false;
            }
        } else if ((a instanceof List<?>) && (b instanceof List<?>)) {
            List<?> listA = (List<?>) a;
            List<?> listB = (List<?>) b;
            // Lists follow the same rule as arrays: the sizes must match, then each element at the
            // same index must be deep-equal. Empty lists are equal.
            if (listA.size() == listB.size()) {
                Iterable indices = CollectionsKt.getIndices(listA);
                if (!(indices instanceof Collection) || !((Collection<?>) indices).isEmpty()) {
                    Iterator iterator = indices.iterator();

                    int index;
                    do {
                        if (!iterator.hasNext()) {
                            return true;

                        }

                        index = ((IntIterator) iterator).nextInt();
                    } while (deepEquals(listA.get(index), listB.get(index)));

                    return false;
                }

                return true;
            } else {
                return false;
            }
        } else if ((a instanceof Map<?, ?>) && (b instanceof Map<?, ?>)) {
            Map<?, ?> mapA = (Map<?, ?>) a;
            Map<?, ?> mapB = (Map<?, ?>) b;
            // Because the sizes match, finding every key of mapA in mapB means both maps have the
            // same key set, so mapB needs no second pass.
            if (mapA.size() == mapB.size()) {
                if (!mapA.isEmpty()) {
                    Iterator<? extends Map.Entry<?, ?>> iterator = mapA.entrySet().iterator();

                    Map.Entry<?, ?> entry;
                    do {
                        if (!iterator.hasNext()) {
                            return true;

                        }

                        entry = iterator.next();
                    } while (mapB.containsKey(entry.getKey()) && deepEquals(entry.getValue(), mapB.get(entry.getKey())));

                    return false;
                }

                return true;
            } else {
                return false;
            }
        }

        // This covers all other values, including two nulls, which are equal. A null against a
        // non-null is unequal.
        return Intrinsics.areEqual(a, b);
    }

    @NonNull
    public static List<Object> wrapError(@NonNull Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        // A FlutterError keeps its own code, message and details, in that order.
        if (exception instanceof FlutterError) {
            FlutterError flutterError = (FlutterError) exception;
            return Arrays.asList(flutterError.getCode(), flutterError.getMessage(), flutterError.getDetails());
        }

        // Any other throwable is reported with its simple class name as the code and its toString
        // as the message. The details string joins the cause and the full stack trace.
        return Arrays.asList(exception.getClass().getSimpleName(), exception.toString(), "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
    }

    @NonNull
    public static List<Object> wrapResult(@Nullable Object result) {
        // A null result still gives a one-element list holding null.
        return Collections.singletonList(result);
    }
}
