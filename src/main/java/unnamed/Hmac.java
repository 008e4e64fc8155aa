/*
 * Computes an HMAC over a Digest. init builds the inner and outer pads from the key and primes the
 * digest with the inner pad. update feeds message bytes into that inner hash. doFinal finishes the
 * inner hash, hashes the outer pad followed by it, then primes the digest again so the next
 * message needs no new init. update and doFinal throw IllegalStateException until init has run.
 */
package unnamed;

/**
 * HMAC (RFC 2104) over any Digest: H(K ^ opad, H(K ^ ipad, text)).
 */
public class Hmac implements StreamCipher {

    private static final byte IPAD = (byte) 0x36;
    private static final byte OPAD = (byte) 0x5C;

    private final Digest digest;
    private final int digestSize;
    private final int blockLength;

    private byte[] inputPad;
    private byte[] outputPad;

    public Hmac(Digest digest) {
        this.digest = digest;
        this.digestSize = digest.getDigestSize();
        // The block length comes from the digest when it reports one; otherwise it is 64 bytes.
        this.blockLength = digest instanceof ExtendedDigest ? ((ExtendedDigest) digest).getByteLength() : 64;
    }

    @Override
    public void init(CipherParameters params) throws IllegalArgumentException {
        if (!(params instanceof KeyParameter)) {
            throw new IllegalArgumentException("Hmac needs a KeyParameter");
        }
        byte[] key = ((KeyParameter) params).getKey();
        digest.reset();
        inputPad = new byte[blockLength];
        // A key that fits is zero-padded to the block length. With a 20-byte key and a 64-byte
        // block, bytes 20 to 63 start as 0 and become 0x36 in the inner pad and 0x5C in the outer
        // pad.
        if (key.length > blockLength) {
            // Keys longer than a block are hashed first.
            digest.update(key, 0, key.length);
            digest.doFinal(inputPad, 0);
        } else {
            System.arraycopy(key, 0, inputPad, 0, key.length);
        }
        outputPad = inputPad.clone();
        for (int i = 0; i < blockLength; i++) {
            inputPad[i] ^= IPAD;
            outputPad[i] ^= OPAD;
        }
        digest.update(inputPad, 0, blockLength);
    }

    @Override
    public int getBlockSize() {
        return blockLength;
    }

    public int getMacSize() {
        return digestSize;
    }

    @Override
    public void update(byte[] in, int inOff, int len) throws DataLengthException, IllegalStateException {
        if (inputPad == null) {
            throw new IllegalStateException("Hmac not initialised");
        }
        digest.update(in, inOff, len);
    }

    @Override
    public int doFinal(byte[] out, int outOff) throws DataLengthException, IllegalStateException {
        if (inputPad == null) {
            throw new IllegalStateException("Hmac not initialised");
        }
        if (out.length - outOff < digestSize) {
            throw new DataLengthException("output buffer too short");
        }
        byte[] inner = new byte[digestSize];
        digest.doFinal(inner, 0);
        digest.update(outputPad, 0, blockLength);
        digest.update(inner, 0, digestSize);
        int length = digest.doFinal(out, outOff);
        // ready for the next message under the same key
        digest.update(inputPad, 0, blockLength);
        return length;
    }
}
