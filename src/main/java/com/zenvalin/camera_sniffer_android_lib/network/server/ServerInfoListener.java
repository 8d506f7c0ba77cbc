/*
 * Receives either a server address with its two ports, or a failure.
 */
package com.zenvalin.camera_sniffer_android_lib.network.server;

public interface ServerInfoListener
{
	void onServerInfo(String host, String https, String http);
	void onFailure();
}
