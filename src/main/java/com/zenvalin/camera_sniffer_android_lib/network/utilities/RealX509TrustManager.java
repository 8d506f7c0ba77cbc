/*
 * Merges the platform's default X509 trust managers into one. With matchAll false, a chain passes
 * as soon as any manager accepts it, and if every manager rejects it the last rejection is thrown.
 * EasySSLSocketFactory loads this class by name for its TLS context, and accepted issuers are the
 * union of all managers' issuers.
 */
package com.zenvalin.camera_sniffer_android_lib.network.utilities;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class RealX509TrustManager implements X509TrustManager
{

	/**
	 * Holds only X509TrustManager instances, in the order added, which is the order they are
	 * tried.
	 */
	private ArrayList managers = new ArrayList();

	private boolean matchAll = false;

	/**
	 * Initialising the factory with a null KeyStore makes it use the default system trust store.
	 */
	public RealX509TrustManager() throws KeyStoreException, NoSuchAlgorithmException
	{
		TrustManagerFactory fac = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		
		KeyStore keyStore = null;

		fac.init(keyStore);
		addAll(fac.getTrustManagers());
	}

	/**
	 * Managers that are not X509TrustManager are skipped; it can be called again to append more.
	 */
	public void addAll(TrustManager[] tms)
	{
		for (TrustManager tm : tms)
		{
			if (tm instanceof X509TrustManager)
			{
				this.managers.add(tm);
			}
		}
	}

	/**
	 * Example: managers A and B, where A rejects and B accepts. With matchAll false, A's exception
	 * is remembered, B passes and the method returns. With matchAll true, A's exception is thrown
	 * at once.
	 */
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		CertificateException toThrow = null;

		Iterator i = this.managers.iterator();
		while (i.hasNext())
		{
			X509TrustManager tm = (X509TrustManager)i.next();
			try
			{
				tm.checkClientTrusted(chain, authType);
				if (!this.matchAll)
				{
					// First match --> is ok.
					return;
				}
			} 
			catch (CertificateException e) 
			{
				toThrow = e;
				if (this.matchAll)
				{
					throw e;
				}
			}
		}
		// With an empty manager list, toThrow stays null and the method returns without throwing.
		if (toThrow != null)
		{
			throw toThrow;
		}

	}

	/**
	 * Follows the same rules as checkClientTrusted, for the server chain checked during the TLS
	 * handshake.
	 */
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
	{
		CertificateException toThrow = null;

		Iterator i = this.managers.iterator();
		while (i.hasNext())
		{
			X509TrustManager tm = (X509TrustManager)i.next();
			try
			{
				tm.checkServerTrusted(chain, authType);
				if (!this.matchAll)
				{
					// First match --> is ok.
					return;
				}
			}
			catch (CertificateException e)
			{
				toThrow = e;
				if (this.matchAll)
				{
					throw e;
				}
			}
		}
		if (toThrow != null)
		{
			throw toThrow;
		}
	}

	public X509Certificate[] getAcceptedIssuers()
	{
		// The set removes issuers repeated across managers; the order of the returned array is not
		// defined.
		HashSet ret = new HashSet();
		Iterator it = this.managers.iterator();
		while (it.hasNext())
		{
			X509TrustManager tm = (X509TrustManager)it.next();
			X509Certificate[] issuers = tm.getAcceptedIssuers();
			for (X509Certificate auth : issuers)
			{
				ret.add(auth);
			}
		}
		return (X509Certificate[])ret.toArray(new X509Certificate[ret.size()]);
	}
}
