package app.ble;

import java.util.UUID;

/**
 * The legacy services: their older readers take longer to wake up after the wake-up command.
 */
public final class GattUuids {
    public static final UUID LONG_TIMEOUT_SERVICE_UUID = PowerProfile.legacyCharUuid;
    public static final UUID LONG_TIMEOUT_SERVICE_UUID_ALT = EscapedProfile.escapeEndUuid;

    private GattUuids() {
    }
}
