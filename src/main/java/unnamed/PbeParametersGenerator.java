package unnamed;

public abstract class PbeParametersGenerator {

    protected byte[] password;
    protected byte[] salt;
    protected int iterationCount;

    protected PbeParametersGenerator() {
    }

    /** Initialise the PBE generator.
     *
     * @param password the password bytes.
     * @param salt the salt bytes.
     * @param iterationCount the iteration count.
     */
    public void init(
        byte[]  password,
        byte[]  salt,
        int     iterationCount)
    {
        // Keeps the caller's arrays themselves, not copies, so later changes to them show through.
        this.password = password;
        this.salt = salt;
        this.iterationCount = iterationCount;
    }
}
