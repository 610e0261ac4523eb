package com.meldevo.oblafen;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The SecurityHelper class hands Android objects and trusted CA certificates
 * to the native client.
 *
 * @see OblafenClientImpl
 */
public class SecurityHelper {

    /**
     * Certificate factory;
     */
    private static final CertificateFactory CERT_FACTORY;

    static {
        try {
            // The standard X.509 type must exist on every Java platform, so failure here is
            // treated as impossible and stops class initialisation.
            CERT_FACTORY = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            // Should never get here
            throw new AssertionError(e);
        }
    }

    /**
     * Array of preloaded certs.
     */
    private static final ArrayList<Certificate> s_preloaded = new ArrayList<Certificate>(5);
    /**
     * Defaults to true, so the system CA store is also passed to native code unless the res/raw
     * path has read the load_native_certificates flag.
     */
    private static boolean isLoadNativeCertificates = true;

    /**
     * Passes the Android objects to the native client.
     */
    public static void init() {
        setAndroidObjects();
    }

    /**
     * Read all preloaded certificates from the certs directory in the
     * application's assets directory.
     *
     * @param context Context instance.
     */
    @Deprecated
    public static void readPreloadedCerts(Context context) {
        //
        // Clear the old certificates.
        //
        s_preloaded.clear();

        try {
            //
            // List the certificate files in the assets/certs directory.
            //
            AssetManager assets = context.getAssets();
            // AssetManager lists only the direct entries of assets/certs; names are relative,
            // hence the "certs/" prefix when opening.
            String[] files = assets.list("certs");

            //
            // Read each of the Certificates, adding it to the preloaded list.
            //
            for (String fil : files) {
                // A failure on one file is caught here so the remaining certificates still load.
                try {
                    InputStream caInput = assets.open("certs/" + fil);
                    Certificate ca = CERT_FACTORY.generateCertificate(caInput);

                    //
                    // Anchor the certs
                    //
                    if (ca != null && ca instanceof X509Certificate) {
                        // Only X.509 certificates are kept, because loadCaCerts passes their DER
                        // encoding to native code.
                        s_preloaded.add(ca);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            Log.logToSinks("readPreloadedCerts: Loaded " + s_preloaded.size() + " certificates");
        } catch (Exception e) {
            e.printStackTrace();
            Log.logToSinks("readPreloadedCerts: Exception while reading preloaded directory");
        }
    }

    /**
     * Read all preloaded certificates from the res/raw folder.
     *
     * @param oblafen {@link OblafenClientImpl} instance
     * @param context Context instance.
     */
    public static void readPreloadedCertsFromResFolder(OblafenClientImpl oblafen, Context context) {
        //
        // Clear the old certificates.
        //
        s_preloaded.clear();

        // Throwable is caught so a missing resource or a bad config value leaves the list partly
        // filled rather than failing the caller.
        try {
            //
            // The certificate names come from the certificate_names array,
            // plus the configured server certificate.
            //
            String[] preloadedCertNames = context.getResources().getStringArray(R.array.certificate_names);
            // The configured server certificate name is appended after the array names unless
            // already present, so it is not loaded twice; a null or empty value is skipped later.
            String serverCertName = oblafen.getConfig("TLS.Cert.Server");
            ArrayList<String> preloadedCertNamesList = new ArrayList<String>();
            if (preloadedCertNames != null) {
                preloadedCertNamesList.addAll(Arrays.asList(preloadedCertNames));
            }
            if (!preloadedCertNamesList.contains(serverCertName)) {
                preloadedCertNamesList.add(serverCertName);
            }
            for (String certName : preloadedCertNamesList) {
                readPreloadedCertsFromResFolder(oblafen, context, certName);
            }
            // Read only after the certificates, so if an earlier step throws, the flag keeps its
            // previous value.
            isLoadNativeCertificates = context.getResources().getBoolean(R.bool.load_native_certificates);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Log.logToSinks("SecurityHelper: readPreloadedCertsFromResFolder: Loaded " + s_preloaded.size() + " certificates");
    }

    private static void readPreloadedCertsFromResFolder(OblafenClientImpl oblafen, Context context, String certName) {
        InputStream caInput = null;

        try {
            //
            // Read the named Certificate, adding it to the preloaded list.
            //
            if (TextUtils.isEmpty(certName))
                return;

            // A result of zero or less means no raw resource with this name, and the name is
            // skipped quietly.
            int resId = oblafen.getRawResForName(context, certName, 0);
            if (resId <= 0) {
                return;
            }

            try {
                caInput = context.getResources().openRawResource(resId);
                Certificate ca = CERT_FACTORY.generateCertificate(caInput);
                Log.logToSinks("SecurityHelper: readPreloadedCertsFromResFolder: name=", certName, ", cert=", ca);

                //
                // Anchor the certs
                //
                if (ca != null && ca instanceof X509Certificate) {
                    s_preloaded.add(ca);
                }
            } finally {
                if (caInput != null) {
                    try {
                        caInput.close();
                    } catch (Exception e) {
                        // Ignored
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Load the CA certs.
     *
     * @param caHandle CA handle as provided by the callback
     * @return true on success, false on failure.
     */
    private static boolean loadCaCerts(long caHandle) {
        try {
            //
            // Add all our default certificates (preloaded) to caHandle
            //
            Log.logToSinks("loadCaCerts: System KeyStore contains " + s_preloaded.size() + " preloaded certs");
            for (Certificate cert : s_preloaded) {
                // A false return from native code means it wants no more certificates, so the loop
                // stops; the method still goes on to the system store.
                if (!callbackCaCert(caHandle, cert.getEncoded(), true)) {
                    break;
                }
            }
            Log.logToSinks("SecurityHelper: loadCaCerts: isLoadNativeCertificates=", isLoadNativeCertificates);
            // When native certificates are disabled, only the preloaded set is supplied and the
            // call counts as a success.
            if (!isLoadNativeCertificates) {
                return true;
            }
            //
            // add system trusted certificates to caHandle
            //
            String cacert_dir = "/etc/security/cacerts/";
            String[] certlist = new File(cacert_dir).list();
            // File.list returns null when the directory is missing or unreadable; this reports
            // failure even though preloaded certificates were already sent.
            if (certlist == null) {
                return false;
            }
            for (String certname : certlist) {
                File crtfile = new File(cacert_dir + certname);
                if (crtfile.isFile()) {
                    InputStream caInput = null;
                    try {
                        Log.logToSinks("SecurityHelper: loadCaCerts: Loading  " + cacert_dir + "/" + certname);
                        // Files in the system store are passed as raw bytes, unparsed, unlike the
                        // preloaded ones which are DER re-encoded.
                        caInput = new BufferedInputStream(new FileInputStream(cacert_dir + certname));
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        int nRead;
                        while ((nRead = caInput.read()) != -1) {
                            buffer.write(nRead);
                        }

                        // As above, a false return from native code ends the loop early but still
                        // counts as success.
                        if (!callbackCaCert(caHandle, buffer.toByteArray(), true)) {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (caInput != null) {
                            caInput.close();
                        }
                    }
                }
            }
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Allow the native client to discover some of the android objects that
     * it might need for certain hooks into the app.
     */
    static native private void setAndroidObjects();

    /**
     * Passes a CA cert to native code.
     *
     * @param handle  long handle to pass native
     * @param data    byte array containing certificate
     * @param trusted whether the certificate is trusted
     * @return true if need to continue
     */
    private static native boolean callbackCaCert(long handle, byte[] data, boolean trusted);
}
