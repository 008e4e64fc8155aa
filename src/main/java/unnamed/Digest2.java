package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256, computed by the platform MessageDigest. Input goes straight to it, so the word buffer of
 * GeneralDigest stays unused.
 */
public class Digest2 extends GeneralDigest {

    private static final int DIGEST_LENGTH = 32;

    private final MessageDigest messageDigest;

    public Digest2() {
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getAlgorithmName() {
        return "SHA-256";
    }

    @Override
    public int getDigestSize() {
        return DIGEST_LENGTH;
    }

    @Override
    public void update(byte in) {
        messageDigest.update(in);
    }

    @Override
    public void update(byte[] in, int inOff, int len) {
        messageDigest.update(in, inOff, len);
    }

    @Override
    public int doFinal(byte[] out, int outOff) {
        byte[] digest = messageDigest.digest();
        System.arraycopy(digest, 0, out, outOff, DIGEST_LENGTH);
        reset();
        return DIGEST_LENGTH;
    }

    @Override
    public void reset() {
        super.reset();
        messageDigest.reset();
    }

    @Override
    protected void processWord(byte[] in, int inOff) {
        messageDigest.update(in, inOff, 4);
    }

    @Override
    protected void processLength(long bitLength) {
        // MessageDigest pads and appends the length itself.
    }

    @Override
    protected void processFinalBlock() {
        // MessageDigest finishes the last block in digest().
    }
}
