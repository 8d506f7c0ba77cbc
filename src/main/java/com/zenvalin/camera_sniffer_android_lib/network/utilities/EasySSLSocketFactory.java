package com.zenvalin.camera_sniffer_android_lib.network.utilities;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * <p>
 * This socket factory creates SSL sockets whose certificates are checked
 * by {@link RealX509TrustManager} and must name the host connected to.
 * </p>
 */
public class EasySSLSocketFactory implements LayeredSocketFactory, SocketFactory
{
	/**
	 * Built on first use by getSSLContext and then reused by every socket from this factory.
	 * Access is not synchronized, so two threads may each build one.
	 */
	private SSLContext sslcontext = null;

	/**
	 * Create easy SSL context
	 * @return A TLS context using the trust manager loaded by name
	 * @throws IOException If the context could not be created
	 */
	private static SSLContext createEasySSLContext() throws IOException 
	{
		try {
			// "TLS" asks the provider for a context supporting the TLS protocol family.
			SSLContext context = SSLContext.getInstance("TLS");

			List<TrustManager> managers = new ArrayList<TrustManager>();

			String className = "com.zenvalin.camera_sniffer_android_lib.network.utilities.RealX509TrustManager";
			Log.i("EasySSLSocketFactory", "Choosen trustmanager is " + className);
			@SuppressWarnings("unchecked")
			Class<TrustManager> trustManager = (Class<TrustManager>) Class.forName(className);
			// The trust manager is loaded by class name through reflection and needs a public
			// no-argument constructor. Renaming or moving that class makes every https socket fail
			// with an IOException.
			TrustManager manager = trustManager.getConstructor().newInstance();
			managers.add(manager);

			// Null key managers mean no client certificate is offered. A null SecureRandom uses
			// the default source.
			context.init(null, managers.toArray(new TrustManager[managers.size()]), null);

			return context;
		} catch (Exception e) {
			Log.e("EasySSLSocketFactory", "Error creating TrustManager", e);
			// Only the message is carried into the IOException. The full cause is in the log line
			// above.
			throw new IOException(e.getMessage());
		}
	}


	/**
	 * Get SSL context
	 * @return The lazily created SSL context
	 * @throws IOException If the context could not be created
	 */
	private SSLContext getSSLContext() throws IOException
	{
		if (this.sslcontext == null)
		{
			this.sslcontext = createEasySSLContext();
		}
		return this.sslcontext;
	}

	/**
	 * Connects a socket to the given host
	 * @param socket Previous socket (might be null)
	 * @param host Host to connect
	 * @param port Port to connect to
	 * @param localAddress Local address
	 * @param localPort Local port
	 * @return Socket connected or socket that was passed as argument
	 * @throws IOException On connection error
	 */
	@Override
	public Socket connectSocket(Socket socket, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException
	{
		// Get connection timeout and socket timeout
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		// Both values come from the HttpParams set in createHttpClient, 30000 ms by default. The
		// connection timeout bounds connect, and the socket timeout bounds each later read.
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		// Create remote address
		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);

		// Use SSL socket
		SSLSocket sslsock = (SSLSocket)((socket != null ? socket : createSocket()));

		// Bind to the local address if needed
		if((localAddress != null) || (localPort > 0))
		{
			// Set local port
			if(localPort < 0)
			{
				// This is only reachable with a local address given; port 0 lets the system pick a
				// free local port.
				localPort = 0;
			}

			// Set local SS
			InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);

			// Bind to the local address
			sslsock.bind(isa);
		}

		// Just connect
		sslsock.connect(remoteAddress, connTimeout);

		// Set socket timeout
		sslsock.setSoTimeout(soTimeout);

		try {
			SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsock);
		} catch (IOException e) {
			sslsock.close();
			throw e;
		}

		// A socket passed in must already be an SSLSocket, or the cast above throws
		// ClassCastException.
		return sslsock;
	}

	/**
	 * Create client socket
	 * @return Client SSL socket
	 * @throws IOException On connection error
	 */
	@Override
	public Socket createSocket() throws IOException
	{
		// Setup connection
		return getSSLContext().getSocketFactory().createSocket();
	}

	/**
	 * Creates layered SSL socket
	 * @return Connected SSL socket layered on the give socket
	 * @throws IOException On connection error
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		// Layers TLS over an existing connection. When autoClose is true, closing the returned
		// socket also closes the underlying one.
		SSLSocket sslsock = (SSLSocket) getSSLContext().getSocketFactory().createSocket(socket, host, port, autoClose);
		SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslsock);
		return sslsock;
	}

	/**
	 * Checks if socket is secured
	 * @return Always true
	 */
	@Override
	public boolean isSecure(Socket socket) 
	{
		// Every connection from this factory is reported as secure, whatever socket is passed in.
		return true;
	}

	/**
	 * Compares a Socket Factory to another object
	 */
	@Override
	public boolean equals(Object obj)
	{
		// All instances compare equal, consistent with hashCode below, so the scheme registry
		// treats them as interchangeable.
		return ((obj != null) && obj.getClass().equals(EasySSLSocketFactory.class));
	}

	/**
	 * Generates hash code
	 */
	@Override
	public int hashCode() 
	{
		return EasySSLSocketFactory.class.hashCode();
	}

}
