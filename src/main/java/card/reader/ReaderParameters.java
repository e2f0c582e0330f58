/*
 * Carries what is needed to connect to one reader: type, address, Bluetooth name, several model
 * flags, a handshake and two mode flags. Callers get instances only through the nested Builder.
 * They fill its public fields, and build() passes them to the private constructor. Every field is
 * final except mConnectionMode, which can still be changed after building.
 */
package card.reader;

public class ReaderParameters {

    public final ReaderInfo.ReaderType mReaderType;

    public final String mAddress;
    public final String mBluetoothName;
    public final boolean mIsWubleReader;
    public final boolean mIsPinCSR;
    public final boolean mIsPinLite;
    public final boolean mIsInitialized;
    /**
     * Sent to wake the reader: as text on the Air family, as its CRC16 on the PIN+.
     */
    public final String mHandshake;
    public final boolean mExtendedMode;
    public final boolean mLegacyMode;

    public ConnectionMode mConnectionMode;

    /**
     * Argument order differs from field order: connectionMode comes first, and wubleName fills
     * mBluetoothName. build() must pass values in exactly this order, since several booleans sit
     * side by side and a swap would still compile.
     */
    private ReaderParameters(ConnectionMode connectionMode,
                             ReaderInfo.ReaderType readerType,
                             String address,
                             String wubleName,
                             boolean isWubleReader,
                             boolean isPinCSR,
                             boolean isPinLite,
                             boolean isInitialized,
                             String handshake,
                             boolean extendedMode,
                             boolean legacyMode) {
        mConnectionMode = connectionMode;
        mBluetoothName = wubleName;
        mReaderType = readerType;
        mAddress = address;
        mIsWubleReader = isWubleReader;
        mIsPinCSR = isPinCSR;
        mIsPinLite = isPinLite;
        mIsInitialized = isInitialized;
        mHandshake = handshake;
        mExtendedMode = extendedMode;
        mLegacyMode = legacyMode;
    }

    /**
     * Prints only address, Bluetooth name, three reader flags, connection mode and type;
     * initialization, handshake and mode flags are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ReaderParameters{");
        sb.append("mAddress='").append(mAddress).append('\'');
        sb.append(", mBluetoothName='").append(mBluetoothName).append('\'');
        sb.append(", mIsWubleReader=").append(mIsWubleReader);
        sb.append(", mIsPinCSR=").append(mIsPinCSR);
        sb.append(", mIsPinLite=").append(mIsPinLite);
        sb.append(", mConnectionMode=").append(mConnectionMode);
        sb.append(", mReaderType=").append(mReaderType);
        sb.append('}');
         return sb.toString();
    }

    /**
     * Unset fields keep Java defaults, null references and false booleans, so build() never fails
     * on missing values.
     */
    public static class Builder {

        public ReaderInfo.ReaderType readerType;
        public String address;
        public String bluetoothName;
        public boolean isWubleReader;
        public boolean isPinCsr;
        public boolean isPinLite;
        public boolean isInitialized;
        public ConnectionMode connectionMode;
        public String handshake;
        public boolean extendedMode;
        public boolean legacyMode;

        /**
         * Each call makes a new instance from the builder's current fields, so one builder can
         * yield several parameter sets.
         */
        public ReaderParameters build() {
            return new ReaderParameters(connectionMode, readerType, address, bluetoothName, isWubleReader, isPinCsr, isPinLite, isInitialized, handshake, extendedMode, legacyMode);
        }
    }
}
