// Stand-in for Huawei GRS's hostname verifier: Android's strict one.
package hostname;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

public class GrsHostnameVerifier extends StrictHostnameVerifier
{
}
