/*
 * Provides an X509TrustManager that accepts a server chain only when the platform's default trust
 * store validates it and every certificate in it is within its validity dates. The shared instance
 * is created at class load and carries only a flag; the platform manager is looked up anew on each
 * server check. Failures are reported as CertificateException.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class couldn't be subclassed.
 * */

public final class TrustManagers
{
    //-----------------------------------------------------------------------------------------------------------------
    public static X509TrustManager getValidatingTrustManager()
    {
        // Returns the same instance on every call; it keeps no per-connection state.
        return VALIDATING_TRUST_MANAGER;
    }

    //-----------------------------------------------------------------------------------------------------------------
    private static final X509Certificate[] EMPTY_CERTIFICATES = {};

    private static final X509TrustManager NON_VALIDATING_TRUST_MANAGER = new CertificateTrustManager(false);

    /**
     * Built with the flag set, so checkServerTrusted runs both the trust-store and the date
     * checks.
     */
    private static final X509TrustManager VALIDATING_TRUST_MANAGER = new CertificateTrustManager(true);

    static class CertificateTrustManager
            implements X509TrustManager
    {
        //-------------------------------------------------------------------------------------------------------------
        private final boolean checkValidity;

        CertificateTrustManager(boolean checkServerValidity)
        {
            this.checkValidity = checkServerValidity;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
        {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException
        {
            if (checkValidity)
            {
                // Rejected up front with its own message, before the platform manager is created.
                if (chain.length == 0)
                {
                    throw new CertificateException("Empty certificate chain");
                }
                // Path building and signature checks against the default roots; a failure throws
                // here and skips the date loop.
                platformTrustManager().checkServerTrusted(chain, authType);
                // checkValidity tests against the current time and throws
                // CertificateExpiredException or CertificateNotYetValidException, both
                // CertificateException subclasses; it runs on every certificate, the root
                // included.
                for (X509Certificate cert : chain)
                {
                    cert.checkValidity();
                }
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            // The same empty array each time, so callers see no accepted issuers.
            return EMPTY_CERTIFICATES;
        }

        // Trust manager backed by the platform's default trust store
        private static X509TrustManager platformTrustManager()
                throws CertificateException
        {
            try
            {
                // A new factory is created and initialized on each call.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trust anchors.
                factory.init((KeyStore) null);
                // The first X509TrustManager the factory offers is the one used.
                for (TrustManager manager : factory.getTrustManagers())
                {
                    if (manager instanceof X509TrustManager)
                    {
                        return (X509TrustManager) manager;
                    }
                }
            }
            catch (GeneralSecurityException e)
            {
                // Wrapped so lookup failures match the exception type checkServerTrusted declares.
                throw new CertificateException(e);
            }
            // Reached only when the factory offers no X509TrustManager.
            throw new CertificateException("No default X509TrustManager available");
        }
    }
}
