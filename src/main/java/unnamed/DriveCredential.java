package unnamed;

/**
 * Tokens of a Google web sign-in, as returned by GoogleDriveFileSystem.exchangeCodeForCredential.
 */
public class DriveCredential {

    private final String accessToken;
    private final String refreshToken;

    public DriveCredential(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
