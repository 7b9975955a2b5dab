/*
 * Copies SSL settings from ConfigUtility into JVM-wide security and system properties once, at
 * class load, and later builds one SSLContext from those system properties. Store passwords go
 * through EncryptDecryptText.decryptText first when use.encryption is true. getSSLContext asks
 * getKeyManagers and getTrustManagers for their managers; each loads a KeyStore through
 * getKeyStore and wraps it in a factory using the default algorithm. Only when both arrays are
 * non-null is a context built with the configured protocol and kept in a volatile field. Later
 * calls return that field; failures are reported through MiddlewareUtils.maskTrace and leave it
 * null.
 */
package com.solvavo.middleware.connectors;

import com.solvavo.middleware.common.EncryptDecryptText;
import com.solvavo.middleware.utilities.ConfigUtility;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Creates an SSLContext implementation with defaults from local keystore or 
 * cacerts file.
 *
 */
public final class DefaultSSLContextFactory {
    private static final Logger logger = Logger.getLogger(DefaultSSLContextFactory.class);
    /**
     * Read once at class load, so a later change of the log level does not switch the debug
     * messages in getKeyStore on or off.
     */
    private static final boolean IS_DEBUG = logger.isDebugEnabled();
    
    /**
     * False when use.encryption is missing or empty; otherwise Boolean.parseBoolean, so only
     * "true" in any letter case enables it.
     */
    private static boolean useEncryption;
    private static final String FILE_SEP = File.separator;
    /**
     * Path value that makes getKeyStore call load with a null stream instead of opening a file.
     */
    private static final String NONE = "NONE";
    /**
     * Protocol name passed to SSLContext.getInstance; assigned only by the static block.
     */
    private static String ALGORITHM;
    
    /**
     * Stays null until getSSLContext has built a context from non-null key and trust managers.
     */
    private static volatile SSLContext sslContextImpl = null;
  
    static {
    	// Runs before any method of this class can be called, so the system properties read by
    	// getKeyManagers and getTrustManagers are already set.
    	String encryptProp = ConfigUtility.getProperty("use.encryption");
    	
    	if (encryptProp == null || encryptProp.length() ==0) {
    		useEncryption = false;
    	} else {
    		useEncryption = Boolean.parseBoolean(encryptProp);
    	}

    	// Security properties are process-wide, so these providers also apply to default socket
    	// factories created outside this class.
    	if (ConfigUtility.getProperty("ssl.SocketFactory.provider") != null && !ConfigUtility.getProperty("ssl.SocketFactory.provider").trim().isEmpty()) {
			Security.setProperty("ssl.SocketFactory.provider",
					ConfigUtility.getProperty("ssl.SocketFactory.provider"));
		}
		if(ConfigUtility.getProperty("ssl.ServerSocketFactory.provider") != null && !ConfigUtility.getProperty("ssl.ServerSocketFactory.provider").trim().isEmpty()){
			Security.setProperty("ssl.ServerSocketFactory.provider",ConfigUtility.getProperty("ssl.ServerSocketFactory.provider"));
    	}
		 if(ConfigUtility.getProperty("ssl.trustStore") != null && !ConfigUtility.getProperty("ssl.trustStore").trim().isEmpty()){
	        	// The trust store password and type are set only when a trust store path is
	        	// configured; a blank type falls back to jks.
	        	System.setProperty("javax.net.ssl.trustStore", ConfigUtility.getProperty("ssl.trustStore"));
	        	if (useEncryption) {
	        		if (ConfigUtility.getProperty("ssl.trustStorePassword") != null && !ConfigUtility.getProperty("ssl.trustStorePassword").trim().isEmpty()) {
	        			System.setProperty("javax.net.ssl.trustStorePassword", EncryptDecryptText.decryptText(ConfigUtility.getProperty("ssl.trustStorePassword")));
	        		}
	        	} else {
	        		if (ConfigUtility.getProperty("ssl.trustStorePassword") != null && !ConfigUtility.getProperty("ssl.trustStorePassword").trim().isEmpty()){
	        			System.setProperty("javax.net.ssl.trustStorePassword", ConfigUtility.getProperty("ssl.trustStorePassword"));
	        		}
	        	}
			 	if(ConfigUtility.getProperty("ssl.trustStoreType") != null && !ConfigUtility.getProperty("ssl.trustStoreType").trim().isEmpty())
	        	{
	        		System.setProperty("javax.net.ssl.trustStoreType", ConfigUtility.getProperty("ssl.trustStoreType"));
	        	}else
	        	{
	        		System.setProperty("javax.net.ssl.trustStoreType", "jks");
	        	}
	        
	             	
	        }
	        
		 	// Same pattern as the trust store: the password goes through decryptText only when
		 	// useEncryption is true, and a blank or missing type becomes jks.
		 	if(ConfigUtility.getProperty("ssl.keyStore") != null && !ConfigUtility.getProperty("ssl.keyStore").trim().isEmpty()){
	        	System.setProperty("javax.net.ssl.keyStore", ConfigUtility.getProperty("ssl.keyStore"));
	        	if (useEncryption) {
	
	        		if(ConfigUtility.getProperty("ssl.keyStorePassword") != null && !ConfigUtility.getProperty("ssl.keyStorePassword").trim().isEmpty())
	        		{
	        			System.setProperty("javax.net.ssl.keyStorePassword", EncryptDecryptText.decryptText(ConfigUtility.getProperty("ssl.keyStorePassword")));	
	        		}
	
	         	} else	{
	         		if(ConfigUtility.getProperty("ssl.keyStorePassword") != null && !ConfigUtility.getProperty("ssl.keyStorePassword").trim().isEmpty()){
	        		System.setProperty("javax.net.ssl.keyStorePassword", ConfigUtility.getProperty("ssl.keyStorePassword"));	
	         		}
	         	}
	        	
	        	
	        	if(ConfigUtility.getProperty("ssl.keyStoreType") != null && !ConfigUtility.getProperty("ssl.keyStoreType").trim().isEmpty())
	        	{
	        		System.setProperty("javax.net.ssl.keyStoreType", ConfigUtility.getProperty("ssl.keyStoreType"));
	        	}else
	        	{
	        		System.setProperty("javax.net.ssl.keyStoreType", "jks");
	        	}
	        }
	        
	        // Only null falls back to TLS; unlike the store settings, a blank value is not
	        // replaced.
	        if (ConfigUtility.getProperty("ssl.algorithm") != null) {
	        	ALGORITHM = ConfigUtility.getProperty("ssl.algorithm");
	        } else {
	        	ALGORITHM = "TLS";
	        }
    }
    /**
     * Gets the key managers for SSL connections.
     * 
     * @return Array of KeyManagers
     */
    private static KeyManager[] getKeyManagers() {
        KeyManager[] keyManagers = null;
        // Without a keystore path, getKeyStore gets no java home to fall back on and returns null,
        // so no key managers and therefore no SSLContext are produced.
        String keyStorePath = System.getProperty("javax.net.ssl.keyStore", "");
        // KeyStore.getDefaultType is used only when nothing in the process has set the keystore
        // type property.
        String keyStoreType = System.getProperty("javax.net.ssl.keyStoreType", KeyStore.getDefaultType());
        String keyStoreProvider = System.getProperty("javax.net.ssl.keyStoreProvider", "");
        String keyStorePass = System.getProperty("javax.net.ssl.keyStorePassword",
                "");
        
        KeyManagerFactory keyManagerFactory = null;
        
        try {
            KeyStore keyStore = getKeyStore(keyStoreProvider, keyStoreType, keyStorePath, keyStorePass, null);
            if (keyStore != null) {
                keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                // The store password also serves as the key password, so a key protected by a
                // different password raises UnrecoverableKeyException and the method returns null.
                keyManagerFactory.init(keyStore, keyStorePass.toCharArray());
            } else {
                keyManagerFactory = null;
            }
        } catch (NoSuchAlgorithmException e) {
        	MiddlewareUtils.maskTrace("Error instantiating the KeyManagerFactory with default algorithm.", e);
        } catch (KeyStoreException e) {
        	MiddlewareUtils.maskTrace("Error instantiating the KeyManagerFactory with the given keystore.", e);
        } catch (UnrecoverableKeyException e) {
            MiddlewareUtils.maskTrace("Error instantiating the KeyManagerFactory with the given keystore.", e);
        }
        // Null after any caught exception, or when getKeyStore returned null.
        if (keyManagerFactory != null) {
            keyManagers = keyManagerFactory.getKeyManagers();
        }
        
        return keyManagers;
    }
    
    
    /**
     * Gets the keystore depending on the arguments passed.
     * 
     * @return the loaded keystore, or null if type is blank, or path is blank and no java home is given
     */
    private static KeyStore getKeyStore(String provider, String type, String path, String password, String javaHome) {
        
        KeyStore retStore = null;
        InputStream inStream = null;
        char[] passChars = null;
        
        // A blank type, or a blank path without a java home to take cacerts from, returns null
        // before any store is created. Callers treat null as "not configured".
        if ((StringUtils.isBlank(path) && javaHome == null) || StringUtils.isBlank(type)) {
            if (IS_DEBUG) {
            	logger.debug("KeyStorePath or KeyStoreType is empty.");
            }
            return null;
        }
            
        // A null password leaves passChars null, so load runs without a password.
        if (password != null) {
            passChars = password.toCharArray();
        }
        try {
            // A blank provider lets the JDK pick the first provider that supports the type.
            if (StringUtils.isBlank(provider)) {
                retStore = KeyStore.getInstance(type);
            } else {
                retStore = KeyStore.getInstance(type, provider);
            }
            // For the NONE path no file is opened and load receives a null stream.
            if (NONE.equals(path)) {
                inStream = null;
            } else {
                if (StringUtils.isBlank(path) && javaHome != null){
                    // With java.home "/opt/jre" and a '/' separator the path becomes
                    // "/opt/jre/lib/security/cacerts".
                    path = new StringBuilder(javaHome).append(FILE_SEP).append(
                            "lib").append(FILE_SEP).append("security").append(
                            FILE_SEP).append("cacerts").toString();
                    // As in the JDK, cacerts is read without an integrity check unless a password is set.
                    if (StringUtils.isEmpty(password)) {
                        passChars = null;
                    }
                }
        
                // A path that does not exist leaves the stream null, so load yields an empty store
                // instead of an error.
                if (path != null && new File(path).exists()){
                    inStream = new FileInputStream(path);
                }
            }
            // Reached with a null stream for NONE, for a missing file, or for a null path.
            retStore.load(inStream, passChars);
        } catch (FileNotFoundException e) {
        	MiddlewareUtils.maskTrace("Unable to locate the keystore.", e);
        } catch (IOException e) {
        	MiddlewareUtils.maskTrace("Error reading the provided keystore.", e);
        } catch (NoSuchAlgorithmException e) {
        	MiddlewareUtils.maskTrace("Error loading the keystore.", e);
        } catch (CertificateException e) {
        	MiddlewareUtils.maskTrace("Error loading the provided certificate to the keystore.", e);
        } catch (KeyStoreException e) {
        	MiddlewareUtils.maskTrace("Encountered keystore exception while loading the keystore.", e);
        } catch (NoSuchProviderException e) {
        	MiddlewareUtils.maskTrace("Error instantiating the keystore for the given provider.", e);
        } finally {
            // The stream is closed on every path, including after a failed load.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    logger.error("Error closing the keystore stream.");
                }
            }
        }
        // If load threw, the store created by getInstance is still returned but uninitialized;
        // KeyStore calls on it then raise KeyStoreException, which the callers catch.
        return retStore;  
    }
    

    /**
     * Gets the SSLContext implementation with Trust managers from the specified
     * truststore or cacerts, and KeyManagers from the specific keystore.
     * 
     * @return SSLContext
     */
    public static SSLContext getSSLContext() {
        // A read of the volatile field without locking; two first calls running at once may each
        // build a context, and the last assignment is kept.
        if(sslContextImpl != null) {
            return sslContextImpl;
        }
        
        TrustManager[] trustManagers;
        KeyManager[] keyManagers;

        //loading KeyManagers
        keyManagers = DefaultSSLContextFactory.getKeyManagers();

        //loading TrustManagers
        trustManagers = DefaultSSLContextFactory.getTrustManagers();
        
        // Both arrays are required; a missing keystore alone leaves the context unbuilt.
        if (keyManagers != null && trustManagers != null) {
            try {
                SSLContext context = SSLContext.getInstance(ALGORITHM);
                // A null SecureRandom makes init use the default source of randomness.
                context.init(keyManagers, trustManagers, null);
                sslContextImpl = context;
            } catch (NoSuchAlgorithmException e) {
            	MiddlewareUtils.maskTrace("Unable to load a SSLContext implementation for SSL.", e);
            } catch (KeyManagementException e) {
            	MiddlewareUtils.maskTrace("Error while initializing the SSL Context.", e);
            } 
        }
        
        // Still null when building failed; nothing is cached then, so the next call tries again.
        return sslContextImpl;
    }

    /**
     * Gets the TrustManagers for SSL connections.
     * @return Array of TrustManagers
     */
    private static TrustManager[] getTrustManagers() {
        TrustManager[] trustManagers = null;
        // With no truststore property the path is empty, and getKeyStore reads the trust managers'
        // certificates from the cacerts file of java.home.
        String trustStorePath = System.getProperty("javax.net.ssl.trustStore", "");
        String trustStoreType = System.getProperty("javax.net.ssl.trustStoreType", KeyStore.getDefaultType());
        String trustStoreProvider = System.getProperty("javax.net.ssl.trustStoreProvider", "");
        String trustStorePass =System.getProperty("javax.net.ssl.trustStorePassword", "");
        // Passed only to the trust store lookup, so an unset trust store path falls back to
        // cacerts, while the key store does not.
        String javaHome = System.getProperty("java.home");
        
        TrustManagerFactory mgrFactory = null;
        
        try {
            KeyStore store = getKeyStore(trustStoreProvider, trustStoreType, trustStorePath, trustStorePass, javaHome);
            if (store != null) {
                mgrFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Trust managers need no password; only the certificates in the store are used.
                mgrFactory.init(store);
            } else {
                mgrFactory = null;
            }
        } catch (KeyStoreException e) {
            MiddlewareUtils.maskTrace("Error instantiating the TrustManagerFactory with provided keystore.", e);
        } catch (NoSuchAlgorithmException e) {
            MiddlewareUtils.maskTrace("Error instantiating the TrustManagerFactory with default algorithm.", e);
        }
        
        // A store that loaded empty still yields trust managers, but they trust no certificates.
        if (mgrFactory != null) {
            trustManagers = mgrFactory.getTrustManagers();
        }
        
        return trustManagers;
    }
}
