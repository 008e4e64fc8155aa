/*
 * Derives a key from a password by PBKDF2, using the password, salt and iteration count inherited
 * from the base class and the HMAC held by this instance.
 */
package unnamed;

/**
 * PBKDF2 (RFC 2898, PKCS #5 v2) with HMAC over the given digest.
 */
public class Pbkdf2Generator extends PbeParametersGenerator {

    private final Hmac hMac;

    public Pbkdf2Generator(Digest digest) {
        this.hMac = new Hmac(digest);
    }

    /**
     * @param keySize the key length in bits.
     */
    public CipherParameters generateDerivedParameters(int keySize) {
        int keyLength = keySize / 8;
        int macSize = hMac.getMacSize();
        // Rounds up to whole HMAC outputs: a 256-bit key (32 bytes) with a 20-byte MAC needs 2
        // blocks, or 40 bytes, of which the returned key keeps the first 32.
        int blocks = (keyLength + macSize - 1) / macSize;
        byte[] derived = new byte[blocks * macSize];
        hMac.init(new KeyParameter(password));
        byte[] counter = new byte[4];
        byte[] u = new byte[macSize];
        for (int block = 1; block <= blocks; block++) {
            counter[0] = (byte) (block >>> 24);
            counter[1] = (byte) (block >>> 16);
            counter[2] = (byte) (block >>> 8);
            counter[3] = (byte) block;
            int offset = (block - 1) * macSize;
            if (salt != null) {
                hMac.update(salt, 0, salt.length);
            }
            hMac.update(counter, 0, 4);
            hMac.doFinal(u, 0);
            System.arraycopy(u, 0, derived, offset, macSize);
            // U1 is already stored; each further round MACs the previous U and XORs it in, so an
            // iteration count of 1 yields U1 alone.
            for (int i = 1; i < iterationCount; i++) {
                hMac.update(u, 0, macSize);
                hMac.doFinal(u, 0);
                for (int j = 0; j < macSize; j++) {
                    derived[offset + j] ^= u[j];
                }
            }
        }
        return new KeyParameter(derived, 0, keyLength);
    }
}
