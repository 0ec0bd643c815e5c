/*
 * Keeps a single push connection. It finds server addresses, builds one configuration per address,
 * opens an ApolloConnection over them, and hands every received packet to PushService through a
 * service intent. startConnect refreshes the address list over HTTP at most once an hour, rebuilds
 * the configurations when Tools flags a reset or none exist yet, and then requests a connect.
 * disconnect sends the opposite request through the same dispatcher. init must run before
 * startConnect because both use the stored context, and currentConnection and
 * currentConnectionStatus are shared by the send, ping and alive checks.
 */
package com.elvano.push.apollo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.SystemClock;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.push.PushService;
import com.elvano.push.apollo.io.AbstractApolloIOPacket;
import com.elvano.push.apollo.packages.ApolloPingC2S;
import com.elvano.push.common.utils.IpPort;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;

import java.util.ArrayList;

public class ConnectionManager {

	private static final String TAG = ConnectionManager.class.getSimpleName();
	private Context mContext = null;
	private PowerManager.WakeLock sWakeLock = null;

	public static final int STATUS_DISCONNECTED = -1;
	public static final int STATUS_CONNECTING = 0;
	public static final int STATUS_CONNECTED = 1;

	/**
	 * Keep-alive period in milliseconds (60 s); isConnectionAlived allows three periods, 180000
	 * ms, since the last packet.
	 */
	public static final int AlarmTime = 60000;
	/**
	 * Set to CONNECTED only by a sendPacket that finds a live connection; after each connect
	 * attempt it falls back to DISCONNECTED unless it is already CONNECTED.
	 */
	public int currentConnectionStatus = -1;
	public ApolloConnection currentConnection;

	private ArrayList<ConnectionConfiguration> mConfigArray = new ArrayList<ConnectionConfiguration>();

	class ConnectionErrorListener implements ConnectionListener {

		@Override
		public void connectionClosed() {

		}

		@Override
		public void connectionClosedOnError(Exception e) {
			// Dropping the reference makes isConnected and isConnectionAlived return false, and
			// the next connect builds a new connection.
			currentConnection = null;
		}

		@Override
		public void reconnectingIn(int seconds) {

		}

		@Override
		public void reconnectionSuccessful() {

		}

		@Override
		public void reconnectionFailed(Exception e) {

		}

	}

	/**
	 * If the wake lock cannot be created, sWakeLock stays null and the acquire and release helpers
	 * do nothing.
	 */
	public void init(Context context) {
		mContext = context;
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
		} catch (Exception e) {

		}
	}

	public void startConnect() {
		LogUtils.print("startConnect Tools.isConnectIPPortReset()" + Tools.isConnectIPPortReset());

		//初始化本地存的ip
		try {
			long time = Tools.getLastHttpIPTime(mContext);
			// Refetches only when the stored fetch time is more than one hour (3600000 ms) old.
			if ((System.currentTimeMillis() - time) > 1000 * 60 * 60) 
			{
				final String url = "http://gates.push.example:38422/gates";
				RequestParams params = new RequestParams();

				String result = "";
				HttpUtils httpUtils = new HttpUtils();
				// No retries; on an HttpException result stays empty, so the saved addresses are
				// kept.
				httpUtils.configRetryTimes(0);
				try {
					result = httpUtils.sendSync(HttpRequest.HttpMethod.GET, url, params,  String.class);
				} catch (HttpException e1) {

					e1.printStackTrace();
				}
				LogUtils.print("service startConnect: result = " + result);
				if(result != null && !result.equals(""))
				{
					// The response is a comma-separated list of host:port entries, and each colon
					// becomes an underscore before saving, so h:80 is stored as h_80. The fetch
					// time is updated only after the list has been saved.
					result = result.replace("\n", "");
					final String[] list = result.split(",");
					if(list.length != 0)
					{
						ArrayList<String> inputData = new ArrayList<String>();
						for(int i=0; i < list.length; i++)
						{
							inputData.add(list[i].replace(":", "_"));
						}
						Tools.setIP2Pre(mContext , inputData);
						Tools.setLastHttpIPTime(mContext , System.currentTimeMillis());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		//更青客户端的地址
		if (Tools.isConnectIPPortReset() || mConfigArray.size() == 0) {
			ArrayList<IpPort> connectArray = Tools.getConnectIPPort();
			if (connectArray.size() == 0) {
				Tools.setConnectIPPortFromPre(mContext);
				connectArray = Tools.getConnectIPPort();
			}
			mConfigArray.clear();
			try {
				LogUtils.print("startConnect  .size()" + connectArray.size());
				for (int i = 0; i < connectArray.size(); i++) {
					String ip = connectArray.get(i).getIp();
					int port = connectArray.get(i).getPort();
					// Entries with a null or empty ip or a port of 0 are left out of mConfigArray.
					if (ip != null && !ip.isEmpty() && port != 0) {
						ConnectionConfiguration config = new ConnectionConfiguration(ip, port, "");
						config.setAllowNetworkType(2);
						mConfigArray.add(config);
					}
				}
			} catch (Exception e) {

			}
			// Clearing the flag lets later calls reuse mConfigArray until Tools flags another
			// reset.
			Tools.setConnectIPPortReset(false);
		}

		ConnectionBehaviorRequest br = new ConnectionBehaviorRequest();
		br.requestType = 1;
		onConnectionBehaviorRequest(br);
	}

	// requestType 1 starts a connection, 2 stops the current one
	private void onConnectionBehaviorRequest(ConnectionBehaviorRequest br) {
		LogUtils.print("onConnectionBehaviorRequest:br.requestType=" + br.requestType);
		if (br.requestType == 1) {
			LogUtils.print("onConnectionBehaviorRequest");
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = null;
			if (cm != null)
				ni = cm.getActiveNetworkInfo();
			// Connects when the active network is connected, and also when no network info is
			// available at all, including when there is no ConnectivityManager.
			if (ni != null && ni.isConnected() || ni == null) {
				connect();
			}
		} else if (br.requestType == 2 && currentConnection != null) {
			currentConnection.disconnectWithoutPresence();
			currentConnection = null;
		}
	}

	private PacketListener mPacketListener = new PacketListener() {

		@Override
		public void processPacket(AbstractApolloIOPacket packet) {
			if (packet != null) {
				try {
					// Each packet travels as an extra on a service start intent, so it is handed
					// to PushService rather than handled on the reader thread.
					Intent intent = new Intent();
					intent.putExtra(PushService.KEY_RECEIVE_PACKET, packet);
					intent.setAction(PushService.ACTION_RECEIVE_PACKET);
					intent.setClass(mContext, PushService.class);
					mContext.startService(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	};

	private void connect() {
		try {
			acquireWakeLock();
			// A call made while an attempt is marked CONNECTING does nothing beyond taking and
			// releasing the wake lock.
			if (currentConnectionStatus != ConnectionManager.STATUS_CONNECTING) {
				currentConnection = null;
				currentConnectionStatus = STATUS_CONNECTING;
				try {
					currentConnection = new ApolloConnection(mContext, mConfigArray);
					currentConnection.addPacketListener(mPacketListener, null);
					currentConnection.connect();
					currentConnection.addConnectionListener(new ConnectionErrorListener());
				} catch (Exception e) {
					e.printStackTrace();
					currentConnection.disconnectWithoutPresence();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Leaves CONNECTING in every case so the next call can try again; CONNECTED is kept.
			if (currentConnectionStatus != STATUS_CONNECTED) {
				currentConnectionStatus = STATUS_DISCONNECTED;
			}
			releaseWakeLock();
		}

	}

	public boolean isConnected() {
		if (currentConnection == null)
			LogUtils.print("isConnected:currentConnection == null");
		return currentConnection != null && currentConnection.isConnected();
	}

	/**
	 * Returns false instead of throwing when there is no live connection; a live connection also
	 * marks the status CONNECTED.
	 */
	public boolean sendPacket(AbstractApolloIOPacket packet) throws ApolloException {
		if (currentConnection != null && currentConnection.isConnected()) {
			currentConnectionStatus = STATUS_CONNECTED;
			currentConnection.sendPacket(packet);
			return true;
		} else {
			return false;
		}
	}

	public boolean sendPacket(AbstractApolloIOPacket packet, boolean ifNeedWait) throws ApolloException {
		if (currentConnection != null && currentConnection.isConnected()) {
			currentConnectionStatus = STATUS_CONNECTED;
			currentConnection.sendPacket(packet,ifNeedWait);
			return true;
		} else {
			return false;
		}
	}
	
	public void ping() throws ApolloException {
		// Read once into a local, so the null check and the send use the same connection even if
		// currentConnection is reset in between.
		ApolloConnection connection = currentConnection;
		if (connection == null) throw new ApolloException("not connected");
		connection.sendPacket(new ApolloPingC2S());
	}

	public void disconnect() {
		ConnectionBehaviorRequest br = new ConnectionBehaviorRequest();
		br.requestType = 2;
		onConnectionBehaviorRequest(br);
	}

	public boolean isConnectionAlived() {
		long time = SystemClock.elapsedRealtime();
		ApolloConnection connection = currentConnection;
		// With the last packet at 1000000 ms of elapsed realtime, the connection counts as alive
		// until 1180000 ms.
		return connection != null && time - connection.lastAliveTime <= ConnectionManager.AlarmTime * 3;
	}

	/**
	 * Synchronized together with releaseWakeLock, so the isHeld check and the acquire or release
	 * happen as one step.
	 */
	private synchronized void acquireWakeLock() {
		if (sWakeLock != null && !sWakeLock.isHeld()) {
			sWakeLock.acquire();
		}
	}

	private synchronized void releaseWakeLock() {
		if (sWakeLock != null && sWakeLock.isHeld()) {
			sWakeLock.release();
		}
	}

}
