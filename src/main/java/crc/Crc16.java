package crc;

/**
 * CRC-16/CCITT (polynomial 0x1021, start 0xFFFF), as the reader's frames and handshake carry it.
 */
public class Crc16 {
    public int value = 0xFFFF;

    public void update(byte[] data, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            value ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                value = ((value & 0x8000) != 0 ? value << 1 ^ 0x1021 : value << 1) & 0xFFFF;
            }
        }
    }
}
