// Stand-in for Huawei GRS's BKS key store (BouncyCastle): its certificates are trusted.
package tls;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BksKeyStore
{
    final TrustManager[] trustManagers;

    public BksKeyStore(InputStream stream, String password) throws IOException
    {
        try (InputStream input = stream)
        {
            KeyStore keyStore = KeyStore.getInstance("BKS", new BouncyCastleProvider());
            keyStore.load(input, password.toCharArray());
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            trustManagers = factory.getTrustManagers();
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException(e);
        }
    }
}
