package valvaBex;

/**
 * Time signatures, packed in one byte as numerator &lt;&lt; 4 | denominator.
 */
public final class TimeSignatures {
    private TimeSignatures() {
    }

    public static byte createTimeSignatureByte(int numerator, int denominator) {
        return (byte) ((numerator << 4) | denominator);
    }

    /** The length of one measure in note units (a whole note is 128, a quarter 32): 4/4 gives 128. */
    public static int GetTimeSignatureBeatCount(byte timeSignature) {
        int numerator = (timeSignature >> 4) & 0x0F;
        int denominator = timeSignature & 0x0F;
        if (numerator == 0 || denominator == 0) {
            return 128;
        }
        return numerator * 128 / denominator;
    }
}
