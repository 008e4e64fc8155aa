package unnamed;

import java.security.GeneralSecurityException;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in GCM mode under the key of one volume. The block offset is the nonce, which is unique
 * within a volume, and the 16-byte tag makes the output 16 bytes longer than the input. A tag that
 * does not verify on decryption means a wrong password (or a damaged block).
 */
public class VolumeCipher {

    private static final int TAG_BITS = 128;

    private final SecretKeySpec key;

    private final int iterationCount;

    public VolumeCipher(MacValue key, int iterationCount) {
        this.key = new SecretKeySpec(key.getBytes(), "AES");
        this.iterationCount = iterationCount;
    }

    public int getIterationCount() {
        return iterationCount;
    }

    public byte[] process(boolean encrypt, long blockOffset, byte[] data) {
        byte[] nonce = new byte[12];
        for (int i = 0; i < 8; i++) {
            nonce[11 - i] = (byte) (blockOffset >>> (8 * i));
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, nonce));
            return cipher.doFinal(data);
        } catch (AEADBadTagException e) {
            throw new ArchiveException("Wrong password", e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
