package com.garvovex.intellicenter2.service.actions;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

import javax.net.ssl.SSLContext;

/** 
 * Convenience class to encapsulate SSLContext methods, initialized with the
 * platform's default certificate validation.
 */
public class DefaultSSLContext {
  /**
   * No instances; use the static factories.
   */
  private DefaultSSLContext() {
    // empty
  }

  /**
   * Returns an SSLContext instance that validates certificate chains with the platform defaults.
   */
  public static SSLContext getInstance(String protocol)
      throws NoSuchAlgorithmException {
    return init(SSLContext.getInstance(protocol));
  }

  /**
   * Returns an SSLContext instance that validates certificate chains with the platform defaults.
   */
  public static SSLContext getInstance(String protocol, Provider provider)
      throws NoSuchAlgorithmException {
    return init(SSLContext.getInstance(protocol, provider));
  }

  /**
   * Returns an SSLContext instance that validates certificate chains with the platform defaults.
   */
  public static SSLContext getInstance(String protocol, String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    return init(SSLContext.getInstance(protocol, provider));
  }

  private static SSLContext init(SSLContext context) {
    try {
      // Null key managers, trust managers and random source make the provider use its installed
      // defaults: no client certificate, the default trust store and the default SecureRandom.
      context.init(null, null, null);
      return context;
    } catch (KeyManagementException e) {
      // Rethrown unchecked so callers handle only the algorithm and provider lookup exceptions.
      throw new RuntimeException("Failed to initialize an SSLContext.", e);
    }
  }
}
