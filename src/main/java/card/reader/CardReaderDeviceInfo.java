/*
 * Holds one snapshot of a connected reader's identity and state: device id, battery level, serial,
 * firmware in text and integer form, a base firmware version, name, reader type and connection
 * mode. All fields are public and mutable. The constructor sets each field once, and toString
 * renders every field for logging. The two firmware integers are boxed Integer and so may be null,
 * unlike mBatteryLevel, which is a primitive int.
 */
package card.reader;

import device.reader.ReaderDevice;

public class CardReaderDeviceInfo {

    public ReaderDevice.DeviceId     mDeviceId;
    public int                       mBatteryLevel;
    public String                    mSerialNumber;
    public String                    mFirmwareVersionString;
    /**
     * Boxed, so it may be null; toString then prints the text null.
     */
    public Integer                   mFirmwareVersionInt;
    public Integer                   mBaseFirmwareVersion;
    public String                    mDeviceName;
    public ReaderInfo.ReaderType     mReaderType;
    public ConnectionMode            mConnectionMode;

    /**
     * Copies each argument into its matching field without any check, so null is accepted for
     * every reference argument.
     */
    public CardReaderDeviceInfo(ReaderDevice.DeviceId deviceId,
                                int batteryLevel, String serial,
                                String firmwareString,
                                Integer firmwareInt,
                                Integer baseFirmwareVersion,
                                String deviceName,
                                ReaderInfo.ReaderType readerType,
                                ConnectionMode connectionMode) {
        mDeviceId = deviceId;
        mBatteryLevel = batteryLevel;
        mSerialNumber = serial;
        mFirmwareVersionString = firmwareString;
        mFirmwareVersionInt = firmwareInt;
        mBaseFirmwareVersion = baseFirmwareVersion;
        mDeviceName = deviceName;
        mReaderType = readerType;
        mConnectionMode = connectionMode;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes; enums, ints and boxed integers are printed
        // bare.
        return "CardReaderDeviceInfo{" +
                "mDeviceId=" + mDeviceId +
                ", mBatteryLevel=" + mBatteryLevel +
                ", mSerialNumber='" + mSerialNumber + '\'' +
                ", mFirmwareVersionString='" + mFirmwareVersionString + '\'' +
                ", mFirmwareVersionInt=" + mFirmwareVersionInt +
                ", mBaseFirmwareVersion=" + mBaseFirmwareVersion +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mReaderType=" + mReaderType +
                ", mConnectionMode=" + mConnectionMode +
                '}';
    }
}
