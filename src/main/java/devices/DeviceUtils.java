/*
 * Keeps a fixed table of device profiles and matches a manufacturer and model against it. Both
 * lookups lowercase the arguments with Locale.US and test them for equality with the profile's
 * values, so inputs that differ only in case reach the same profile. The first profile matching
 * both fields wins.
 */
package devices;

import android.util.DisplayMetrics;

import androidx.annotation.RequiresApi;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up display metrics of known devices by manufacturer and model.
 */
@RequiresApi(17)
public final class DeviceUtils {

    @NotNull
    public static final DeviceUtils INSTANCE = new DeviceUtils();

    /**
     * This list is immutable and has one entry, built once in the static block, so adding devices
     * means replacing the singletonList.
     */
    @NotNull
    public static final List<DeviceProfile> devices;

    static {
        // Metrics for the single profile are 1080 by 2092 pixels at 420 dpi, and the density of
        // 2.625 equals 420 / 160.
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = 1080;
        metrics.heightPixels = 2092;
        metrics.density = 2.625F;
        metrics.densityDpi = 420;
        devices = Collections.singletonList(new DeviceProfile("google", "pixel fold", metrics));
    }

    /**
     * Returns the matching profile's DisplayMetrics object itself, or null when no profile
     * matches. Arguments such as an upper-case manufacturer are lowercased before the comparison.
     */
    @Nullable
    public final DisplayMetrics findMetrics(@NotNull String manufacturer, @NotNull String model) {
        DeviceProfile match;
        Intrinsics.checkNotNullParameter(manufacturer, "manufacturer");
        Intrinsics.checkNotNullParameter(model, "model");
        Iterator<DeviceProfile> it = devices.iterator();
        while (true) {
            if (!it.hasNext()) {
                // Setting match to null when the list runs out is what separates no match from the
                // last profile examined.
                match = null;
                break;
            }
            match = it.next();
            String profileManufacturer = match.getManufacturer();
            Locale locale = Locale.US;
            String lowerCase = manufacturer.toLowerCase(locale);
            if (Intrinsics.areEqual(profileManufacturer, lowerCase)) {
                String profileModel = match.getModel();
                String lowerCaseModel = model.toLowerCase(locale);
                if (Intrinsics.areEqual(profileModel, lowerCaseModel)) {
                    break;
                }
            }
        }
        if (match != null) {
            return match.getDisplayMetrics();
        }
        return null;
    }

    /**
     * Uses the same matching rule as findMetrics but returns true instead of the metrics. An empty
     * table returns false before iterating.
     */
    public final boolean isKnownDevice(@NotNull String manufacturer, @NotNull String model) {
        Intrinsics.checkNotNullParameter(manufacturer, "manufacturer");
        Intrinsics.checkNotNullParameter(model, "model");
        boolean found = false;
        if (devices.isEmpty()) {
            return false;
        }
        Iterator<DeviceProfile> it = devices.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            DeviceProfile next = it.next();
            String profileManufacturer = next.getManufacturer();
            Locale locale = Locale.US;
            String lowerCase = manufacturer.toLowerCase(locale);
            if (Intrinsics.areEqual(profileManufacturer, lowerCase)) {
                String profileModel = next.getModel();
                String lowerCaseModel = model.toLowerCase(locale);
                if (Intrinsics.areEqual(profileModel, lowerCaseModel)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }
}
