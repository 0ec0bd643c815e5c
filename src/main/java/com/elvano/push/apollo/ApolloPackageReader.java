/*
 * Reads length-framed packets from the connection's socket on the reader thread and dispatches
 * them by protocol id. Dispatch updates connection state and passes each parsed packet on through
 * processPacket. Framing uses a FramedInputStream driven by the metadata below, where the first
 * int of the header gives the frame length.
 */
package com.elvano.push.apollo;

import android.os.SystemClock;
import android.util.Log;

import com.elvano.push.Cs;
import com.elvano.push.apollo.io.AbstractIOPacketMetaData;
import com.elvano.push.apollo.io.AvaterIOPacketBuffer;
import com.elvano.push.apollo.io.FramedInputStream;
import com.elvano.push.apollo.packages.ApolloPushPacketC2S;
import com.elvano.push.apollo.packages.ApolloPushPacketS2C;
import com.elvano.push.apollo.packages.ApolloSetUserS2C;
import com.elvano.push.common.utils.LogUtils;
import com.elvano.push.common.utils.Tools;

import java.nio.ByteBuffer;

class ApolloPackageReader extends IOPackageReader {
	/**
	 * decodeLength rewinds the header buffer and reads its first four bytes as the length.
	 */
	private AbstractIOPacketMetaData metaData = new AbstractIOPacketMetaData() {
		@Override
		public int getHeaderSize() {
			return AvaterIOPacketBuffer.HEAD_SIZE;
		}

		@Override
		protected int decodeLength(ByteBuffer _buffer) {
			_buffer.rewind();
			_buffer.position(0);
			return _buffer.getInt();
		}
	};
	private FramedInputStream _fin = null;

	protected ApolloPackageReader(ApolloConnection connection) {
		super(connection);
		init();
	}

	public void init() {
		// Each init creates a fresh framed stream before the base init runs.
		_fin = new FramedInputStream(metaData, true);
		super.init();
	}

	@Override
	public void parsePackets(Thread readPacketTread) {
		try {
			do {
				// Blocks until one whole frame has arrived, then copies all of its available bytes
				// into msg.
				_fin.readPacket(connection.socket.getInputStream());
				byte[] msg = new byte[_fin.available()];
				_fin.read(msg);
				parsePacket(msg);
			} while (!done);
		} catch (Exception e) {
			// Errors raised once done is set are swallowed, so closing the socket during shutdown
			// is not reported as a connection error.
			if (!done) {
				notifyConnectionError(e);
			}
		}
	}

	private void parsePacket(byte[] bts) {
		LogUtils.printByte("read", bts);
		if (bts != null && bts.length > 0) {
			// Any non-empty packet counts as activity; ConnectionManager.isConnectionAlived
			// measures elapsed time from this value.
			connection.lastAliveTime = SystemClock.elapsedRealtime();
			int id = AvaterIOPacketBuffer.getProtocolType(bts);
			switch (id) {
			// login response
			case 1001:
				ApolloSetUserS2C ps = new ApolloSetUserS2C();
				ps.init(bts);
				int ret = ps.getS2CLogin().getRet();
				// A ret of 1 completes the expected response; any other value is reported as an
				// error with ret as its code.
				if (ret == 1) {
					connection.receiveExpected();
				} else {
					connection.receiveError("" + ret, "");
				}
				processPacket(ps);
				break;
			// pushed message; a receipt is sent back
			case 1003:
				Log.e("test", "ID_S2C_PushMessage_VALUE1");

				ApolloPushPacketS2C sPushPacket = new ApolloPushPacketS2C();
				sPushPacket.init(bts);
				Cs.C2S_PushMessage c2s;
				try {
					Cs.S2C_PushMessage s2cPush = sPushPacket.getS2CPushMessage();
					// The receipt carries the message id, the app id, the user stored for that app
					// id, and 1. A failure is only printed, so the packet is still passed on
					// below.
					c2s = Cs.C2S_PushMessage.newBuild(s2cPush.getMessageId(), s2cPush.getAppId(), Tools.getUser(s2cPush.getAppId() + ""), 1);
					ApolloPushPacketC2S c2sPushPacket = new ApolloPushPacketC2S(c2s);
					connection.packetWriter.sendPacket(c2sPushPacket);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				processPacket(sPushPacket);
				break;
			case 1005:
				connection.receiveExpected();
				break;
			}
		}
	}

}
