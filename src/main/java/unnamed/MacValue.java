package unnamed;

/**
 * The MAC of a volume number under the password key; it is the key of that volume's cipher.
 */
public class MacValue {

    private final byte[] bytes;

    public MacValue(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
