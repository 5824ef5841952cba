/*
 * Tests BluetoothChatService directly, with a main-looper Handler that records each message it
 * posts as a string in seen. Message 1 is a state change, which also shows the port and starboard
 * done flags when arg1 is 3; message 2 is a reply, message 4 a device name, and any other message
 * a toast. Two bonded UnitStandIns with different versions let the tests tell which side a reply
 * came from. The connect helper clears seen and waits for the connected state, so each check sees
 * one connection's messages. tearDown clears the global loss-suppression flag and resets the
 * UnitStandIns between tests.
 */
package com.solnerio.android.bluetooth.Powerpole;

import static com.solnerio.android.bluetooth.Powerpole.AppDriver.run;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.solnerio.android.bluetooth.Powerpole.BluetoothChatService.BT_SOCKET_DEVICE;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.UnitStandIn;

/** The connection state rules of BluetoothChatService that J4-J6 and J10 rest on, driven as BluetoothChat drives it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
	/**
	 * Replies end in LF then CR; the two versions match what setUp gives units a and b.
	 */
	private static final String VERSION_A = "VERSION:01.11\n\r", VERSION_B = "VERSION:01.22\n\r", LOT = "LOTCODE:12345\n\r";
	private static final String LOST = "toast Device connection was lost";

	private final UnitStandIn a = new UnitStandIn("PoleUnitA0001", "00:11:22:33:44:0A", "32");
	private final UnitStandIn b = new UnitStandIn("PoleUnitB0002", "00:11:22:33:44:0B", "31");
	/** What the handler received, in order, on the main looper. */
	private final List<String> seen = new ArrayList<>();
	private BluetoothChatService service;

	@Before
	public void setUp() {
		UnitStandIn.bond(a, b);
		a.version = "01.11";
		b.version = "01.22";
		service = new BluetoothChatService(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// For a reply, arg1 is the byte count, so only the bytes received become the
				// recorded text.
				if (msg.what == 1)
					seen.add("state " + msg.arg1 + (msg.arg1 == 3 ? " port=" + service.portConnectionDone + " starboard=" + service.starboardConnectionDone : ""));
				else if (msg.what == 2)
					seen.add("read " + new String((byte[]) msg.obj, 0, msg.arg1));
				else
					seen.add((msg.what == 4 ? "name " : "toast ") + msg.getData().getString(msg.what == 4 ? "device_name" : "toast"));
			}
		});
	}

	@After
	public void tearDown() {
		// Globals is static and outlives the test, so the flag is cleared for the tests that
		// expect the loss toast.
		Globals.SupressConnectionLostMessage = false;
		UnitStandIn.reset();
	}

	@Test
	public void connectPostsConnectingThenConnectedAndSingleExcludesBothSides() {
		connect(a, BT_SOCKET_DEVICE.PORT);
		// One connect posts connecting (2), the device name, then connected (3) with only its own
		// side's flag set.
		assertEquals(Arrays.asList("state 2", "name " + a.name, "state 3 port=true starboard=false"), seen);
		connect(b, BT_SOCKET_DEVICE.STARBOARD);
		assertEquals(Arrays.asList("state 2", "name " + b.name, "state 3 port=true starboard=true"), seen);
		assertEquals(3, service.getState(BT_SOCKET_DEVICE.PORT));

		// A SINGLE connection closes both sided links without a loss toast, clears both flags,
		// threads and states, and later broadcasts reach only unit a.
		connect(a, BT_SOCKET_DEVICE.SINGLE);
		assertEquals("no loss reported for links closed on purpose",
				Arrays.asList("state 2", "name " + a.name, "state 3 port=false starboard=false"), seen);
		assertEquals(0, service.getState(BT_SOCKET_DEVICE.PORT));
		assertEquals(0, service.getState(BT_SOCKET_DEVICE.STARBOARD));
		assertNull(service.mConnectedThreadPort);
		assertNull(service.mConnectedThreadStarboard);
		service.write("#0LC\r".getBytes(), BT_SOCKET_DEVICE.NORMAL);
		runUntil(() -> seen.contains("read " + LOT), 5000);
		assertFalse("a dropped side gets no broadcast", b.commands().contains("#0LC"));
	}

	@Test
	public void writesReachEveryLinkAndEachReplyIsOneMessage() throws Exception {
		connect(a, BT_SOCKET_DEVICE.PORT);
		connect(b, BT_SOCKET_DEVICE.STARBOARD);
		service.write("#0SV\r".getBytes(), BT_SOCKET_DEVICE.NORMAL);
		runUntil(() -> seen.contains("read " + VERSION_A) && seen.contains("read " + VERSION_B), 5000);

		// port in a firmware transfer: no broadcast to it, and its reader leaves its bytes to the sender
		service.READING_FROM_PORT_INPUT_STREAM_ENABLED = false;
		seen.clear();
		service.write("#0LC\r".getBytes(), BT_SOCKET_DEVICE.NORMAL);
		runUntil(() -> seen.contains("read " + LOT), 5000);
		service.mConnectedThreadPort.write("#0SV\r#0LC\r".getBytes());
		InputStream port = service.getBluetoothSocket_XModem().getInputStream();
		// Both replies are 15 bytes each, so 30 bytes wait unread in the port stream.
		int both = (VERSION_A + LOT).length();
		runUntil(() -> available(port) == both, 5000);
		run(300);
		assertEquals(Arrays.asList("read " + LOT), seen);
		// Unit a sees "#0LC" once, from the direct write, so the earlier broadcast skipped it.
		assertEquals("only the direct write reached port", 1, Collections.frequency(a.commands(), "#0LC"));
		assertEquals(both, port.available());

		// two replies read in one chunk, then one reply in two pieces
		seen.clear();
		// Turning reading back on lets the reader take the 30 waiting bytes, which still arrive as
		// two messages.
		service.READING_FROM_PORT_INPUT_STREAM_ENABLED = true;
		runUntil(() -> seen.size() >= 2, 5000);
		a.sendRaw("VERSION:0");
		// Waits until the first piece has been consumed, so the second piece arrives in a separate
		// read and must be joined to it.
		for (long end = System.currentTimeMillis() + 5000; port.available() > 0 && System.currentTimeMillis() < end;)
			Thread.sleep(1);
		a.sendRaw("3.00\n\r");
		runUntil(() -> seen.size() >= 3, 5000);
		run(300);
		assertEquals(Arrays.asList("read " + VERSION_A, "read " + LOT, "read VERSION:03.00\n\r"), seen);

		// the firmware acknowledgement has no LF CR: it still comes after a pause
		seen.clear();
		service.mConnectedThreadStarboard.write("#0FL\r".getBytes());
		runUntil(() -> !seen.isEmpty(), 5000);
		// "#0FL" gets "C" with no line ending, which is still posted as a reply once input pauses.
		assertEquals("read C", seen.get(0));
	}

	@Test
	public void aLostLinkIsReportedOnceAndStopReportsNone() {
		connect(a, BT_SOCKET_DEVICE.PORT);
		connect(b, BT_SOCKET_DEVICE.STARBOARD);
		seen.clear();
		a.drop();
		runUntil(() -> seen.contains(LOST), 5000);
		service.mConnectedThreadPort.write("#0SV\r".getBytes());
		service.write("#0SV\r".getBytes(), BT_SOCKET_DEVICE.NORMAL);
		runUntil(() -> seen.contains("read " + VERSION_B), 5000);
		run(300);
		// After unit a drops, the port link posts state 0 and one loss toast. The direct write to
		// the dead port thread yields nothing, and the broadcast is answered only by b.
		assertEquals(Arrays.asList("state 0", LOST, "read " + VERSION_B), seen);
		assertEquals(0, service.getState(BT_SOCKET_DEVICE.PORT));
		assertFalse(service.portConnectionDone);
		assertEquals("the other side stays up", 3, service.getState(BT_SOCKET_DEVICE.STARBOARD));
		assertTrue(service.starboardConnectionDone);

		Globals.SupressConnectionLostMessage = true;
		seen.clear();
		b.drop();
		runUntil(() -> seen.contains("state 0"), 5000);
		run(300);
		// With the suppression flag set, a drop posts state 0 and no toast.
		assertEquals(Arrays.asList("state 0"), seen);

		Globals.SupressConnectionLostMessage = false;
		connect(a, BT_SOCKET_DEVICE.SINGLE);
		service.stop();
		run(300);
		assertEquals(0, service.getState(BT_SOCKET_DEVICE.SINGLE));
		// stop closes the SINGLE link on purpose, so no loss toast is posted.
		assertFalse(seen.toString(), seen.contains(LOST));
	}

	@Test
	public void xmodemUsesTheSingleOrPortSocketAndFailsWhenItIsDown() throws Exception {
		// Before any connection there is no socket, and the call throws IOException.
		assertThrows(IOException.class, () -> service.getBluetoothSocket_XModem());
		connect(a, BT_SOCKET_DEVICE.SINGLE);
		service.isSingle = true;
		// With isSingle set, the XModem socket is the SINGLE link's socket, here unit a.
		service.getBluetoothSocket_XModem().getOutputStream().write("#0LC\r".getBytes());
		runUntil(() -> a.commands().contains("#0LC"), 5000);

		connect(b, BT_SOCKET_DEVICE.PORT);
		connect(a, BT_SOCKET_DEVICE.STARBOARD);
		service.isSingle = false; // as after both sides connected (isStarboard set, isPort cleared)
		service.isPort = false;
		service.isStarboard = true;
		// With isSingle cleared and isStarboard set, the plain XModem socket is the port link's
		// (unit b) and the _st socket is the starboard link's (unit a).
		service.getBluetoothSocket_XModem().getOutputStream().write("#0LC\r".getBytes());
		runUntil(() -> b.commands().contains("#0LC"), 5000);
		service.getBluetoothSocket_XModem_st().getOutputStream().write("#0SV\r".getBytes());
		runUntil(() -> a.commands().contains("#0SV"), 5000);

		b.drop();
		runUntil(() -> seen.contains(LOST), 5000);
		// Once the port link is lost, asking for its XModem socket throws again.
		assertThrows(IOException.class, () -> service.getBluetoothSocket_XModem());
	}

	/** Connects as the activity does and waits until the handler has the connected state. */
	private void connect(UnitStandIn unit, BT_SOCKET_DEVICE which) {
		seen.clear();
		// The device is looked up by the UnitStandIn's address on the default adapter.
		service.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(unit.address), which);
		runUntil(() -> seen.stream().anyMatch(s -> s.startsWith("state 3")), 5000);
	}

	/**
	 * Turns the checked IOException into an AssertionError so available can be called inside a
	 * runUntil lambda.
	 */
	private static int available(InputStream in) {
		try {
			return in.available();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
