/*
 * Turns a password into per-volume ciphers. The constructor derives key parameters from the
 * password and salt with a Pbkdf2Generator over Digest2 and keys a single Hmac with them;
 * createCipher then MACs the volume number's decimal text on that shared Hmac and hands the
 * result, with the iteration count, to VolumeCipher. Intermediate password bytes are zeroed, and
 * so is the caller's password array.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

import com.google.common.base.Charsets;

public class VolumeCipherFactory
{
    private final int iterationCount;

    private final Hmac mac;

    public VolumeCipherFactory(char[] password, byte[] salt, int iterationCount)
    {
        // A null password fails at once with ArchiveException; ArchiveHandler.getPassword returns
        // null by default.
        if (password == null)
        {
            throw new ArchiveException("No password provided");
        }
        this.iterationCount = iterationCount;
        this.mac = new Hmac(new Digest2());
        this.mac.init(deriveKey(password, salt, iterationCount));
    }

    public int getIterationCount()
    {
        return this.iterationCount;
    }

    public VolumeCipher createCipher(long volumeNumber)
    {
        // Example: volume 12 is MACed as the two bytes of "12".
        return new VolumeCipher(computeMac(mac, toDecimalBytes(volumeNumber)), iterationCount);
    }

    public static MacValue computeMac(Hmac hMac, byte[] in)
    {
        // doFinal writes a tag of getMacSize bytes into out, which is wrapped as the result.
        hMac.update(in, 0, in.length);
        byte[] out = new byte[hMac.getMacSize()];
        hMac.doFinal(out, 0);
        return new MacValue(out);
    }

    public static byte[] toDecimalBytes(long volumeNumber)
    {
        // Decimal UTF-8 text rather than a binary encoding, e.g. 12 becomes "12".
        return Long.toString(volumeNumber).getBytes(Charsets.UTF_8);
    }

    private CipherParameters deriveKey(char[] password, byte[] salt, int iterationCount)
    {
        byte[] bytes = toUtf8(password);
        try
        {
            Pbkdf2Generator generator = new Pbkdf2Generator(new Digest2());
            generator.init(bytes, salt, iterationCount);
            // 256 is passed as the requested key size.
            return generator.generateDerivedParameters(256);
        }
        finally
        {
            // The UTF-8 copy is zeroed even if derivation throws.
            Arrays.fill(bytes, (byte) 0);
        }
    }

    private byte[] toUtf8(char[] password)
    {
        // Capacity is four bytes per char, more than the at most three that UTF-8 needs for one
        // Java char, so the buffer wiped below is the one that held the bytes.
        ExposedByteArrayOutputStream baos = new ExposedByteArrayOutputStream(password.length * 4);
        try
        {
            Utf8Encoder.encode(password, baos);
            // toByteArray returns a copy; deriveKey zeroes that copy after use.
            return baos.toByteArray();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            // Also clears the caller's password array, so it holds only zeros once the factory is
            // constructed.
            Arrays.fill(password, (char) 0);
            Arrays.fill(baos.getBuffer(), (byte) 0);
        }
    }
}
