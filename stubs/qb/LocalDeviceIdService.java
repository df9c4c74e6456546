package qb;

import java.util.UUID;

/**
 * Stand-in for Samsung's device-id service on the phone: a binder in this process whose getOaid
 * answers an id it generated once.
 */
public final class LocalDeviceIdService extends IDeviceIdService.Stub {
    private final String oaid = UUID.randomUUID().toString();

    @Override
    public String getOaid() {
        return oaid;
    }
}
