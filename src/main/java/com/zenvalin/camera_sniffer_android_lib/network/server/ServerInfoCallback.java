/*
 * Adapts a RequestCallback to a ServerInfoListener. It reads GlobalIp, HttpsPort and HttpPort from
 * the ServerInfo child of the response root and passes them on, and a null response or one without
 * ServerInfo becomes onFailure.
 */
package com.zenvalin.camera_sniffer_android_lib.network.server;

import com.zenvalin.camera_sniffer_android_lib.network.http.RequestCallback;
import com.zenvalin.camera_sniffer_android_lib.network.utilities.ApiResponse;

class ServerInfoCallback implements RequestCallback
{
	final ServerInfoRequest owner;

	ServerInfoCallback(ServerInfoRequest request)
	{
		this.owner = request;
	}

	@Override
	public void onFailure()
	{
		if(this.owner.listener != null)
		{
			this.owner.listener.onFailure();
		}
	}

	@Override
	public void onResponse(ApiResponse response)
	{
		if(response != null)
		{
			if(response.getNode().findChild("ServerInfo") != null)
			{
				// A missing child gives a null value, which is still passed to onServerInfo.
				String globalIp = response.getNode().findChild("ServerInfo").getChildValue("GlobalIp");
				String https = response.getNode().findChild("ServerInfo").getChildValue("HttpsPort");
				String http = response.getNode().findChild("ServerInfo").getChildValue("HttpPort");
				if(this.owner.listener != null)
				{
					this.owner.listener.onServerInfo(globalIp, https, http);
				}
			}
			else
			{
				if(this.owner.listener != null)
				{
					this.owner.listener.onFailure();
				}
			}
		}
		else
		{
			if(this.owner.listener != null)
			{
				this.owner.listener.onFailure();
			}
		}
	}
}
