/*
 * Describes a discovered reader by type, address, firmware version, service UUID and display name.
 * The main constructor derives two flags from the service UUID: isLegacy when it equals
 * EscapedProfile.escapeEndUuid, and supportsPin from DeviceUtils. The deprecated constructor takes
 * both flags from the caller instead.
 */
package card.reader;

import app.ble.EscapedProfile;
import device.DeviceUtils;
import java.util.Objects;
import java.util.UUID;

/**
 * Container for reader information
 */
public class ReaderInfo {
    /**
     * Type of card reader
     */
    public enum ReaderType {
        PIN_PLUS("pin+"),
        PIN_PLUS_LITE("pin+ lite"),
        AIR("air"),
        AIR_LITE("air lite"),
        THREE_G("3g"),
        SOLO("solo"),
        PIN_PLUS_CLESS("pin+ cless");

        /**
         * The text argument is discarded, so no per-constant string is kept.
         */
        private ReaderType(String readerType) {}
    }

    public ReaderType type;
    public String name;
    public String address;
    public String firmwareVersion;
    public UUID serviceUuid;
    public boolean isLegacy;
    public boolean supportsPin;

    public ReaderInfo(final ReaderType type, final String address, final String firmwareVersion, final UUID serviceUuid, final String displayName) {
        Objects.toString(type);
        Objects.toString(serviceUuid);

        this.type = type;
        this.address = address;
        this.firmwareVersion = firmwareVersion;
        this.serviceUuid = serviceUuid;
        this.name = displayName;
        // equals is called on the constant, so serviceUuid is only compared here, not
        // dereferenced.
        this.isLegacy = EscapedProfile.escapeEndUuid.equals(serviceUuid);
        this.supportsPin = DeviceUtils.supportsPin(this.serviceUuid);
    }

    @Deprecated
    public ReaderInfo(final ReaderType type, final String address, final String firmwareVersion, final UUID serviceUuid, final String displayName, final boolean isLegacy, final boolean supportsPin) {
        Objects.toString(type);

        this.type = type;
        this.address = address;
        this.firmwareVersion = firmwareVersion;
        this.serviceUuid = serviceUuid;
        this.name = displayName;
        // Stored as given, so these flags can disagree with what the main constructor would derive
        // from serviceUuid.
        this.isLegacy = isLegacy;
        this.supportsPin = supportsPin;
    }
}
