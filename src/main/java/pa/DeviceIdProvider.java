package pa;

import android.content.Context;

/** Gives the device's advertising id (OAID), or null when it can't. */
public interface DeviceIdProvider {
    String getOaid(Context context);
}
