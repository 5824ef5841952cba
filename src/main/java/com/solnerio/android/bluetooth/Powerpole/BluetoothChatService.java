package com.solnerio.android.bluetooth.Powerpole;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Keeps the Bluetooth serial links to the units: one SINGLE link, or a PORT and a STARBOARD link.
 * Each link has its own connect thread, connected thread and state, and reports to the activity's
 * handler: what 1 state change (arg1), what 2 one reply (obj bytes, arg1 length), what 4 the device
 * name, what 5 a toast. It also downloads the firmware file from the FTP server.
 */
public class BluetoothChatService {

	private static final String TAG = "BluetoothChatService";

	// Serial port profile: the units speak a line protocol over RFCOMM
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	// FTP server of the firmware files, in the same placeholder style as the web service's User/UserP
	private static final String FTP_HOST = "ftp.vendor.example";
	private static final String FTP_USER = "YOUR_FTP_USER";
	private static final String FTP_PASSWORD = "YOUR_FTP_PASSWORD";
	private static final int FTP_TIMEOUT = 20000;

	public enum BT_SOCKET_DEVICE { SINGLE, PORT, STARBOARD, NORMAL, UNINITIALIZED }

	// Link states, as the activity compares them (1, listening, is not used: nothing listens)
	static final int STATE_NONE = 0;
	static final int STATE_CONNECTING = 2;
	static final int STATE_CONNECTED = 3;

	// Message types sent to the handler, and the keys of their bundles
	static final int MESSAGE_STATE_CHANGE = 1;
	static final int MESSAGE_READ = 2;
	static final int MESSAGE_DEVICE_NAME = 4;
	static final int MESSAGE_TOAST = 5;
	static final String DEVICE_NAME = "device_name";
	static final String TOAST = "toast";

	private static final BT_SOCKET_DEVICE[] LINKS = { BT_SOCKET_DEVICE.SINGLE, BT_SOCKET_DEVICE.PORT, BT_SOCKET_DEVICE.STARBOARD };

	private final Context mContext;
	private final Handler mHandler;
	private final BluetoothAdapter mAdapter;
	private final int[] mState = new int[LINKS.length];
	private final ConnectThread[] mConnectThreads = new ConnectThread[LINKS.length];

	public volatile ConnectedThread mConnectedThread, mConnectedThreadPort, mConnectedThreadStarboard;

	// Mode set by the activity: exactly one is true once a unit is chosen
	public volatile boolean isSingle = false, isPort = false, isStarboard = false;
	// Set when that side's link is up, before its connected state is posted
	public volatile boolean portConnectionDone = false, starboardConnectionDone = false;

	/**
	 * While false, that link's reader takes nothing from its stream, because the YModem sender reads
	 * the same stream during a firmware transfer.
	 */
	public volatile boolean READING_FROM_SINGLE_INPUT_STREAM_ENABLED = true,
			READING_FROM_PORT_INPUT_STREAM_ENABLED = true,
			READING_FROM_STARBOARD_INPUT_STREAM_ENABLED = true;

	// flagconnect: the FTP server was reached and logged in; newStatus: the file arrived whole
	public volatile boolean flagconnect = false, newStatus = false;
	// Firmware file to download, named by the web service
	public volatile String pNewFileName;
	private FTPClient mFtp;

	public BluetoothChatService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public synchronized int getState(BT_SOCKET_DEVICE device) {
		int i = device.ordinal();
		return i < mState.length ? mState[i] : STATE_NONE;
	}

	private synchronized void setState(BT_SOCKET_DEVICE device, int state) {
		mState[device.ordinal()] = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, device.ordinal()).sendToTarget();
	}

	/**
	 * Called while no link is up: ends any connect attempt still pending, so every link is idle.
	 */
	public synchronized void start() {
		for (BT_SOCKET_DEVICE d : LINKS)
			if (mState[d.ordinal()] != STATE_CONNECTED)
				close(d);
	}

	public synchronized void stop() {
		for (BT_SOCKET_DEVICE d : LINKS)
			close(d);
		if (flagconnect)
			ftpDisconnect();
	}

	/**
	 * Connects one link in a thread of its own. SINGLE and PORT/STARBOARD are exclusive modes: a
	 * single connect closes both sides, a side's connect closes the single link.
	 */
	public synchronized void connect(BluetoothDevice device, BT_SOCKET_DEVICE which) {
		if (which == BT_SOCKET_DEVICE.SINGLE) {
			close(BT_SOCKET_DEVICE.PORT);
			close(BT_SOCKET_DEVICE.STARBOARD);
		} else {
			close(BT_SOCKET_DEVICE.SINGLE);
		}
		close(which);

		ConnectThread thread = new ConnectThread(device, which);
		mConnectThreads[which.ordinal()] = thread;
		setState(which, STATE_CONNECTING);
		thread.start();
	}

	// Ends one link without telling the activity
	private synchronized void close(BT_SOCKET_DEVICE which) {
		int i = which.ordinal();
		if (mConnectThreads[i] != null) {
			mConnectThreads[i].cancel();
			mConnectThreads[i] = null;
		}
		ConnectedThread connected = getConnectedThread(which);
		if (connected != null)
			connected.cancel();
		setConnectedThread(which, null);
		setConnectionDone(which, false);
		mState[i] = STATE_NONE;
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device, BT_SOCKET_DEVICE which, ConnectThread from) {
		if (mConnectThreads[which.ordinal()] != from) {
			closeQuietly(socket);
			return;
		}
		mConnectThreads[which.ordinal()] = null;

		ConnectedThread thread;
		try {
			thread = new ConnectedThread(socket, which);
		} catch (IOException e) {
			closeQuietly(socket);
			connectionFailed(which);
			return;
		}
		setConnectedThread(which, thread);
		setReadingEnabled(which, true);
		setConnectionDone(which, true);
		thread.start();

		sendText(MESSAGE_DEVICE_NAME, DEVICE_NAME, device.getName());
		setState(which, STATE_CONNECTED);
	}

	private synchronized void connectionFailed(BT_SOCKET_DEVICE which) {
		setState(which, STATE_NONE);
		sendToast("Unable to connect device");
	}

	private synchronized void connectionLost(BT_SOCKET_DEVICE which, ConnectedThread from) {
		// Only the link's current thread reports, and only once
		if (getConnectedThread(which) != from || from.mmCancelled)
			return;
		from.cancel();
		setConnectionDone(which, false);
		setState(which, STATE_NONE);
		if (!Globals.SupressConnectionLostMessage)
			sendToast("Device connection was lost");
	}

	private void sendToast(String text) {
		sendText(MESSAGE_TOAST, TOAST, text);
	}

	// Posts a message whose bundle holds one text under the key the activity reads
	private void sendText(int what, String key, String text) {
		Message msg = mHandler.obtainMessage(what);
		Bundle bundle = new Bundle();
		bundle.putString(key, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * NORMAL writes to every connected link that is not in a firmware transfer; each unit acts on the
	 * commands addressed to it. SINGLE, PORT or STARBOARD writes to that link only.
	 */
	public void write(byte[] out, BT_SOCKET_DEVICE which) {
		for (BT_SOCKET_DEVICE d : LINKS) {
			ConnectedThread thread;
			synchronized (this) {
				if (mState[d.ordinal()] != STATE_CONNECTED)
					continue;
				if (which == BT_SOCKET_DEVICE.NORMAL ? !isReadingEnabled(d) : which != d)
					continue;
				thread = getConnectedThread(d);
			}
			if (thread != null)
				thread.write(out);
		}
	}

	/**
	 * This service sends no keep-alive of its own, so a link has none running to cancel; the call
	 * only records who asked.
	 */
	public void BluetoothKeepAliveTimerCancel(BT_SOCKET_DEVICE which, String caller) {
		Log.d(TAG, caller + ": no keep-alive running for " + which);
	}

	/**
	 * The link the YModem sender uses for the single unit, or for the port side in port/starboard
	 * mode. It is the same socket as the command link.
	 */
	public BluetoothSocket getBluetoothSocket_XModem() throws IOException {
		return socketOf(isSingle ? mConnectedThread : mConnectedThreadPort);
	}

	public BluetoothSocket getBluetoothSocket_XModem_st() throws IOException {
		return socketOf(mConnectedThreadStarboard);
	}

	private static BluetoothSocket socketOf(ConnectedThread thread) throws IOException {
		if (thread == null || thread.mmCancelled)
			throw new IOException("link not connected");
		return thread.mmSocket;
	}

	/**
	 * Downloads pNewFileName from the FTP server into the app's files folder, where the YModem
	 * sender reads it. Sets flagconnect once logged in and newStatus once the file arrived whole.
	 * Never throws: the callers retry it.
	 */
	public void ftpConnect() {
		newStatus = false;
		ftpDisconnect();

		FTPClient ftp = new FTPClient();
		ftp.setConnectTimeout(FTP_TIMEOUT);
		ftp.setDefaultTimeout(FTP_TIMEOUT);
		File part = null;
		try {
			ftp.connect(FTP_HOST);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login(FTP_USER, FTP_PASSWORD))
				return;
			synchronized (this) {
				mFtp = ftp;
			}
			flagconnect = true;

			ftp.setSoTimeout(FTP_TIMEOUT);
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);

			String name = pNewFileName;
			part = new File(mContext.getFilesDir(), name + ".part");
			OutputStream out = new FileOutputStream(part);
			boolean received;
			try {
				received = ftp.retrieveFile(name, out);
			} finally {
				out.close();
			}
			if (received && part.length() > 0 && part.renameTo(mContext.getFileStreamPath(name)))
				newStatus = true;
		} catch (Exception e) {
			Log.e(TAG, "firmware download failed", e);
		} finally {
			if (part != null && part.exists())
				part.delete();
			if (!flagconnect)
				disconnectQuietly(ftp);
		}
	}

	/**
	 * Ends the FTP session by closing its connection, with no command sent, so it may run on the UI
	 * thread.
	 */
	public void ftpDisconnect() {
		FTPClient ftp;
		synchronized (this) {
			ftp = mFtp;
			mFtp = null;
		}
		flagconnect = false;
		if (ftp != null)
			disconnectQuietly(ftp);
	}

	private ConnectedThread getConnectedThread(BT_SOCKET_DEVICE which) {
		switch (which) {
		case SINGLE: return mConnectedThread;
		case PORT: return mConnectedThreadPort;
		case STARBOARD: return mConnectedThreadStarboard;
		default: return null;
		}
	}

	private void setConnectedThread(BT_SOCKET_DEVICE which, ConnectedThread thread) {
		switch (which) {
		case SINGLE: mConnectedThread = thread; break;
		case PORT: mConnectedThreadPort = thread; break;
		case STARBOARD: mConnectedThreadStarboard = thread; break;
		default: break;
		}
	}

	private void setConnectionDone(BT_SOCKET_DEVICE which, boolean done) {
		if (which == BT_SOCKET_DEVICE.PORT)
			portConnectionDone = done;
		else if (which == BT_SOCKET_DEVICE.STARBOARD)
			starboardConnectionDone = done;
	}

	private boolean isReadingEnabled(BT_SOCKET_DEVICE which) {
		switch (which) {
		case SINGLE: return READING_FROM_SINGLE_INPUT_STREAM_ENABLED;
		case PORT: return READING_FROM_PORT_INPUT_STREAM_ENABLED;
		case STARBOARD: return READING_FROM_STARBOARD_INPUT_STREAM_ENABLED;
		default: return false;
		}
	}

	private void setReadingEnabled(BT_SOCKET_DEVICE which, boolean enabled) {
		switch (which) {
		case SINGLE: READING_FROM_SINGLE_INPUT_STREAM_ENABLED = enabled; break;
		case PORT: READING_FROM_PORT_INPUT_STREAM_ENABLED = enabled; break;
		case STARBOARD: READING_FROM_STARBOARD_INPUT_STREAM_ENABLED = enabled; break;
		default: break;
		}
	}

	private static void disconnectQuietly(FTPClient ftp) {
		if (ftp.isConnected()) {
			try {
				ftp.disconnect();
			} catch (IOException e) {
			}
		}
	}

	private static void closeQuietly(BluetoothSocket socket) {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Opens the RFCOMM socket to one unit; the connect call blocks, so it runs here and not on the
	 * UI thread.
	 */
	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private final BT_SOCKET_DEVICE mmWhich;
		private volatile BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device, BT_SOCKET_DEVICE which) {
			mmDevice = device;
			mmWhich = which;
		}

		@Override
		public void run() {
			if (mAdapter != null)
				mAdapter.cancelDiscovery();
			try {
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
			} catch (IOException e) {
				if (mmSocket != null)
					closeQuietly(mmSocket);
				synchronized (BluetoothChatService.this) {
					if (mConnectThreads[mmWhich.ordinal()] != this)
						return;
					mConnectThreads[mmWhich.ordinal()] = null;
					connectionFailed(mmWhich);
				}
				return;
			}
			connected(mmSocket, mmDevice, mmWhich, this);
		}

		void cancel() {
			if (mmSocket != null)
				closeQuietly(mmSocket);
		}
	}

	/**
	 * Reads one link's replies and writes its commands. A reply ends with LF CR, or at a pause in
	 * the input, and goes to the handler as one message of its own.
	 */
	public class ConnectedThread extends Thread {
		private static final int MAX_REPLY = 1024;
		private static final long REPLY_GAP_MS = 60;

		final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private final BT_SOCKET_DEVICE mmWhich;
		volatile boolean mmCancelled = false;

		ConnectedThread(BluetoothSocket socket, BT_SOCKET_DEVICE which) throws IOException {
			mmSocket = socket;
			mmWhich = which;
			mmInStream = socket.getInputStream();
			mmOutStream = socket.getOutputStream();
		}

		@Override
		public void run() {
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[MAX_REPLY];
			long lastByteAt = 0;
			byte previous = 0;
			while (!mmCancelled) {
				try {
					// The stream is only polled while reading is on, so the YModem sender gets every
					// byte of a transfer.
					int available = isReadingEnabled(mmWhich) ? mmInStream.available() : 0;
					if (available > 0) {
						int count = mmInStream.read(buffer, 0, Math.min(available, buffer.length));
						if (count < 0)
							throw new IOException("end of stream");
						for (int i = 0; i < count; i++) {
							reply.write(buffer[i]);
							boolean end = previous == '\n' && buffer[i] == '\r';
							previous = buffer[i];
							if (end || reply.size() >= MAX_REPLY)
								sendReply(reply);
						}
						lastByteAt = System.currentTimeMillis();
					} else {
						if (reply.size() > 0 && System.currentTimeMillis() - lastByteAt >= REPLY_GAP_MS)
							sendReply(reply);
						Thread.sleep(10);
					}
				} catch (IOException e) {
					connectionLost(mmWhich, this);
					break;
				} catch (InterruptedException e) {
					break;
				}
			}
		}

		private void sendReply(ByteArrayOutputStream reply) {
			byte[] bytes = reply.toByteArray();
			reply.reset();
			mHandler.obtainMessage(MESSAGE_READ, bytes.length, -1, bytes).sendToTarget();
		}

		/**
		 * Writes exactly these bytes; on a link that is closed or lost it does nothing.
		 */
		public void write(byte[] buffer) {
			if (mmCancelled)
				return;
			try {
				synchronized (mmOutStream) {
					mmOutStream.write(buffer);
				}
			} catch (IOException e) {
				connectionLost(mmWhich, this);
			}
		}

		void cancel() {
			mmCancelled = true;
			closeQuietly(mmSocket);
		}
	}
}
