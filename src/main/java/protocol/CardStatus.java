/*
 * Decodes a card status answer into flags. The status word sets mResponseStatusOk for 0x0000 and
 * mCardMute for 0xFFD5, so at most one of them is true. The card status byte is tested against bit
 * masks for card presence and for chip or magnetic stripe source.
 */
package protocol;

import util.ByteUtils;

public class CardStatus {

    /**
     * Only the card, chip and magnetic stripe masks are read; the track masks appear only in
     * toString.
     */
    private static final int CARD_AVAILABLE_MASK = 0x01;
    private static final int TRACK3_AVAILABLE_MASK = 0x04;
    private static final int TRACK2_AVAILABLE_MASK = 0x08;
    private static final int TRACK1_AVAILABLE_MASK = 0x10;
    private static final int CHIP_SOURCE_MASK = 0x40;
    private static final int MAGNETIC_STRIPE_SOURCE_MASK = 0x80;
    public boolean mResponseStatusOk;
    public boolean mChipCardAvailable;
    public boolean mMagneticStripeSource;
    public boolean mChipSource;
    public boolean mCardMute;

    /**
     * Reads the answer's body as the reader link hands it on (length, sequence number, module and
     * command ids, ...): the status word at indexes 5 and 6 and the card status byte at 7. Shorter
     * input throws ArrayIndexOutOfBoundsException.
     */
    public CardStatus(byte[] data) {
        byte[] statusWord = new byte[]{data[5], data[6]};
        ByteUtils.toHex(statusWord, false);

        if (data[5] == 0 && data[6] == 0)
            mResponseStatusOk = true;
        else
            mResponseStatusOk = false;

        // The byte casts are needed because Java bytes are signed: data[5] holding 0xFF is -1 and
        // would never equal the int 255.
        boolean cardMute = data[5] == (byte) 0xFF && data[6] == (byte) 0xD5;
        if (cardMute)
            mCardMute = true;
        else
            mCardMute = false;

        byte cardStatus = data[7];
        // Example: status byte 0x41 gives card available and chip source, with magnetic stripe
        // false. A set high bit makes the byte negative, but sign extension leaves bit 0x80 set,
        // so the mask test still holds.
        mChipCardAvailable = (cardStatus & CARD_AVAILABLE_MASK) == CARD_AVAILABLE_MASK;
        mChipSource = (cardStatus & CHIP_SOURCE_MASK) == CHIP_SOURCE_MASK;
        mMagneticStripeSource = (cardStatus & MAGNETIC_STRIPE_SOURCE_MASK) == MAGNETIC_STRIPE_SOURCE_MASK;
    }

    @Override
    public String toString() {
        return "CardStatus{" +
                "mResponseStatusOk=" + mResponseStatusOk +
                ", mChipCardAvailable=" + mChipCardAvailable +
                ", mMagneticStripeSource=" + mMagneticStripeSource +
                ", mChipSource=" + mChipSource +
                ", mTrack1Available=" + false +
                ", mTrack2Available=" + false +
                ", mTrack3Available=" + false +
                ", mCardMute=" + mCardMute +
                ", mCardAvailableMask=" + CARD_AVAILABLE_MASK +
                ", mTrack3AvailableMask=" + TRACK3_AVAILABLE_MASK +
                ", mTrack2AvailableMask=" + TRACK2_AVAILABLE_MASK +
                ", mTrack1AvailableMask=" + TRACK1_AVAILABLE_MASK +
                ", mChipSourceMask=" + CHIP_SOURCE_MASK +
                ", mMagneticStripeSourceMask=" + MAGNETIC_STRIPE_SOURCE_MASK +
                '}';
    }
}
