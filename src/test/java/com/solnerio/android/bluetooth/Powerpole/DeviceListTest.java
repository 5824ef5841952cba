/*
 * Robolectric tests that drive the BluetoothChat activity from its device list: enabling Bluetooth
 * at start, the pairing help, choosing one or two units, connecting, and the status shown while
 * linked or after the link drops. Each test builds UnitStandIn units, opens the app through
 * AppDriver and clicks views. It then pumps the main looper with runUntil until a toast, the
 * title, the screen number or the commands a unit has recorded reach the expected state. Results
 * are read from three places: the rows of the paired table (listed), the app's SQLite database
 * (query) and the activity's private SharedPreferences. Several tests destroy the activity and
 * open another to check what is remembered across opens.
 */
package com.solnerio.android.bluetooth.Powerpole;

import static com.solnerio.android.bluetooth.Powerpole.AppDriver.dialog;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.run;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.runUntil;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;
import standin.UnitStandIn;

/** J2 Bluetooth on start, J3 pairing help, J4 choose and connect, J5 connection status. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends AppTestBase {
	/**
	 * JUnit builds a new test instance for each test method, so every test starts from fresh
	 * units. One and three share the third value "32" and two has "31".
	 */
	private final UnitStandIn one = new UnitStandIn("PoleUnit0001", "00:11:22:33:44:01", "32");
	private final UnitStandIn two = new UnitStandIn("PoleUnit0002", "00:11:22:33:44:02", "31");
	private final UnitStandIn three = new UnitStandIn("PoleUnit0003", "00:11:22:33:44:03", "32");

	@Test
	public void bluetoothOffIsEnabledFirstAndNoAdapterEnds() {
		// Only one and two are passed to bond, and the list checked after resume must hold exactly
		// their two names.
		UnitStandIn.bond(one, two);
		ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
		// With the adapter off, setup() starts the enable request; the request is captured below
		// so its intent can be answered with a result.
		adapter.setEnabled(false);
		ActivityController<BluetoothChat> c = Robolectric.buildActivity(BluetoothChat.class).setup();
		ShadowActivity.IntentForResult request = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		// The adapter is switched on before the result arrives, and pause/resume around
		// receiveResult mirror the activity coming back from the system dialog; the list is
		// checked only after resume.
		adapter.setEnabled(true);
		c.pause();
		shadowOf(c.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
		c.resume();
		assertEquals(new HashSet<>(Arrays.asList(one.name, two.name)), new HashSet<>(listed(c.get())));
		// Child 0 of the table is skipped here, as it is in listed, so child 1 is the first unit
		// row; its last child is clicked before Connect.
		TableRow first = (TableRow) ((TableLayout) c.get().findViewById(R.id.table_layout_paired)).getChildAt(1);
		first.getChildAt(first.getChildCount() - 1).performClick();
		c.get().findViewById(R.id.button_connect).performClick();
		runUntil(() -> String.valueOf(toast()).startsWith("Connected to "), 10000);
		assertFalse(c.get().isFinishing());
		// The same AppDriver-free flow is repeated with a new activity: answering the enable
		// request with RESULT_CANCELED must finish it.
		c.pause().stop().destroy(); // its link is dropped after the test; a destroyed app reports nothing

		adapter.setEnabled(false);
		c = Robolectric.buildActivity(BluetoothChat.class).setup();
		request = shadowOf(c.get()).getNextStartedActivityForResult();
		shadowOf(c.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue("refusing Bluetooth ends the app", c.get().isFinishing());

		// Only create() runs for this activity, so the "not available" toast and the finishing are
		// expected from creation alone, before start or resume.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		BluetoothChat none = Robolectric.buildActivity(BluetoothChat.class).create().get();
		assertEquals("Bluetooth is not available", toast());
		assertTrue(none.isFinishing());
	}

	@Test
	public void pairingInstructionsOpenSettingsUntilStopped() {
		AppDriver d = AppDriver.open(one);
		// The first press shows the help dialog, and its positive button opens the system
		// Bluetooth settings.
		d.click(R.id.button_bluetooth_pairing);
		AlertDialog help = dialog();
		assertTrue(AppDriver.dialogText(help), AppDriver.dialogText(help).contains("Pairing"));
		press(help, AlertDialog.BUTTON_POSITIVE);
		assertSettingsOpened(d.app);

		// The second press must build a new dialog (assertNotSame), and this one offers the
		// neutral "Stop showing" button, which also opens settings.
		d.click(R.id.button_bluetooth_pairing);
		AlertDialog again = dialog();
		assertNotSame(help, again);
		assertEquals("Stop showing these instructions", again.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		press(again, AlertDialog.BUTTON_NEUTRAL);
		assertSettingsOpened(d.app);

		// After a reopen, dialog() still returns the earlier dialog, which shows that no new
		// dialog was built and settings were opened directly.
		d.controller.pause().stop().destroy();
		d = AppDriver.open(one);
		d.click(R.id.button_bluetooth_pairing);
		assertSame("no instructions once stopped", again, dialog());
		assertSettingsOpened(d.app);
	}

	@Test
	public void oneUnitIsStoredConnectedAndRemembered() {
		UnitStandIn lower = new UnitStandIn("poleunit0004", "00:11:22:33:44:04", "32");
		UnitStandIn shortName = new UnitStandIn("PUnit0005", "00:11:22:33:44:05", "32");
		UnitStandIn otherName = new UnitStandIn("XPoleUnit0006", "00:11:22:33:44:06", "32");
		AppDriver d = AppDriver.open(one, lower, shortName, otherName);
		// Of the four units, only "PoleUnit0001" and the lowercase "poleunit0004" are listed;
		// "PUnit0005" and "XPoleUnit0006" are left out.
		assertEquals(new HashSet<>(Arrays.asList(one.name, lower.name)), new HashSet<>(listed(d.app)));

		d.connect(one);
		runUntil(() -> d.screen() == 1 && one.commands().contains("#0WU"), 10000);
		// Both listed units are stored, ticked or not, and both carry "Paired" in the selected
		// column.
		assertEquals(new HashSet<>(Arrays.asList(one.address + "|" + one.name + "|Paired", lower.address + "|" + lower.name + "|Paired")),
				new HashSet<>(query(d.app, "select address, name, selected from powerpole_devicelist")));
		assertEquals(Arrays.asList(one.name + "|SINGLE|1"), query(d.app, "select * from powerpole_bindselected"));
		// The exact element "name|" means two columns with an empty second one; a SQL NULL would
		// read as "null", since StringBuilder.append writes that for a null String.
		assertTrue(query(d.app, "select * from powerpole_deviceudname").contains(one.name + "|"));
		SharedPreferences prefs = d.app.getPreferences(Context.MODE_PRIVATE);
		assertEquals(one.name, prefs.getString("Device1Selected", null));
		// With a single unit, the second preference holds an empty string rather than being
		// absent.
		assertEquals("", prefs.getString("Device2Selected", null));
		assertTrue(lower.commands().isEmpty());

		d.controller.pause().stop().destroy();
		AppDriver next = AppDriver.open(one, lower);
		assertTrue("remembered tick", next.row(one.name).isChecked());
		assertFalse(next.row(lower.name).isChecked());
		// commit() writes synchronously, so the next open already reads RememberDevicesSelected as
		// false and leaves the row unticked.
		next.app.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("RememberDevicesSelected", false).commit();
		next.controller.pause().stop().destroy();
		assertFalse(AppDriver.open(one, lower).row(one.name).isChecked());
	}

	@Test
	public void twoUnitsArePortThenStarboard() {
		AppDriver d = AppDriver.open(one, two);
		List<String> order = listed(d.app);
		// The list order decides which unit is port, so the test does not depend on how the two
		// names sort.
		UnitStandIn port = order.get(0).equals(one.name) ? one : two, starboard = port == one ? two : one;
		port.setRegister("0,03", "32");
		starboard.setRegister("0,03", "31");
		// Starboard is passed first, so the app must choose the order itself.
		d.connect(starboard, port);

		// By the time starboard has received its first command, port must already have been sent
		// "#0CG:0,03", so port is queried before starboard is connected.
		runUntil(() -> !starboard.commands().isEmpty(), 20000);
		assertTrue("port identified before starboard is connected", port.commands().contains("#0CG:0,03"));
		assertEquals(new HashSet<>(Arrays.asList(port.name + "|PORT|1", starboard.name + "|STARBOARD|1")),
				new HashSet<>(query(d.app, "select * from powerpole_bindselected")));
		SharedPreferences prefs = d.app.getPreferences(Context.MODE_PRIVATE);
		assertEquals(port.name, prefs.getString("Device1Selected", null));
		assertEquals(starboard.name, prefs.getString("Device2Selected", null));
		runUntil(() -> starboard.commands().contains("#0SV"), 10000);
	}

	@Test
	public void moreThanTwoOrNoneTickedAreRefused() {
		AppDriver d = AppDriver.open(one, two, three);
		// Connect with nothing ticked only toasts; the button stays enabled.
		d.click(R.id.button_connect);
		assertTrue(toast(), toast().contains("at least 1"));
		assertTrue(d.view(R.id.button_connect).isEnabled());

		d.connect(one, two, three);
		assertTrue(toast(), toast().contains("limit your selections to 2"));
		assertTrue(d.view(R.id.button_connect).isEnabled());
		// After 500 ms the app is still on screen 0, and none of the three units received a
		// command, so the refusal happens before any link is opened.
		run(500);
		assertEquals(0, d.screen());
		assertTrue(one.commands().isEmpty() && two.commands().isEmpty() && three.commands().isEmpty());
	}

	@Test
	public void statusTitlesToastsAndALostLink() {
		AppDriver d = AppDriver.open(one);
		d.row(one.name).performClick();
		d.view(R.id.button_connect).performClick();
		// titlesUntil records every title change, so the entry before the final connected title
		// must be the "connecting" one.
		List<String> titles = titlesUntil(d, () -> d.title().endsWith(one.name), 10000);
		assertTrue(titles.toString(), titles.get(titles.size() - 2).contains("connecting"));
		assertEquals("Connected to " + one.name, toast());
		assertFalse(d.view(R.id.button_connect).isEnabled());

		// A dropped link must toast the loss, reset the title and re-enable both Connect and the
		// pairing button.
		one.drop();
		runUntil(() -> "Device connection was lost".equals(toast()), 10000);
		assertTrue(d.title(), d.title().contains("not connected"));
		assertTrue(d.view(R.id.button_connect).isEnabled());
		assertTrue(d.view(R.id.button_bluetooth_pairing).isEnabled());

		// during a firmware update the loss is not reported
		d.controller.pause().stop().destroy();
		AppDriver quiet = AppDriver.open(one);
		// The flag is set on the new activity before it connects. After the drop the title still
		// changes, but the last toast stays the connect toast and Connect stays disabled.
		Globals.SupressConnectionLostMessage = true;
		quiet.row(one.name).setChecked(true);
		quiet.click(R.id.button_connect);
		runUntil(() -> quiet.title().endsWith(one.name), 10000);
		one.drop();
		runUntil(() -> quiet.title().contains("not connected"), 10000);
		run(300);
		assertEquals("Connected to " + one.name, toast());
		assertFalse(quiet.view(R.id.button_connect).isEnabled());
	}

	@Test
	public void unitSwitchedOffCannotBeConnected() {
		AppDriver d = AppDriver.open(one);
		// The unit is switched off before the connect, so the app reports failure and stays on
		// screen 0 with Connect enabled.
		one.setOn(false);
		d.connect(one);
		runUntil(() -> "Unable to connect device".equals(toast()), 10000);
		assertTrue(d.title(), d.title().contains("not connected"));
		assertTrue(d.view(R.id.button_connect).isEnabled());
		assertEquals(0, d.screen());

		// Once the unit is back on, a plain Connect click is enough; the row is not ticked again.
		one.setOn(true);
		d.click(R.id.button_connect);
		runUntil(() -> d.title().endsWith(one.name), 10000);
	}

	private static void press(AlertDialog dialog, int which) {
		// The dialog must be showing, so the click acts on an open dialog.
		assertTrue(dialog.isShowing());
		dialog.getButton(which).performClick();
		run(20);
	}

	private static void assertSettingsOpened(Activity app) {
		// getNextStartedActivity removes each intent it returns, so the null check proves settings
		// were the only activity started and leaves no intent for the next call.
		assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The actual names of the device list's rows, in list order. */
	private static List<String> listed(Activity app) {
		// Child 0 is skipped, and column 0 of each later row gives the name compared with
		// UnitStandIn names.
		TableLayout table = (TableLayout) app.findViewById(R.id.table_layout_paired);
		List<String> names = new ArrayList<>();
		for (int i = 1; i < table.getChildCount(); i++)
			names.add(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(0)).getText().toString());
		return names;
	}

	/** Rows of the app's database, columns joined by '|'. */
	private static List<String> query(Activity app, String sql) {
		// Opens the database file the app writes. The cursor is closed by try-with-resources
		// before the database is closed.
		SQLiteDatabase db = app.openOrCreateDatabase("powerpole_device_list.db", Context.MODE_PRIVATE, null);
		List<String> rows = new ArrayList<>();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++)
					row.append(i > 0 ? "|" : "").append(c.getString(i));
				rows.add(row.toString());
			}
		}
		db.close();
		return rows;
	}

	/** Runs the app's messages one at a time until the condition holds, noting every title shown. */
	private static List<String> titlesUntil(AppDriver d, BooleanSupplier condition, long maxMs) {
		// Runs one looper task at a time so no intermediate title is missed. When the looper is
		// idle it sleeps 2 ms so background threads can post work. The deadline is wall-clock
		// time, and the first entry is the title before any task runs.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<String> titles = new ArrayList<>(Arrays.asList(d.title()));
		for (long end = System.currentTimeMillis() + maxMs; !condition.getAsBoolean() && System.currentTimeMillis() < end;) {
			if (looper.isIdle()) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				continue;
			}
			looper.runOneTask();
			if (!titles.get(titles.size() - 1).equals(d.title()))
				titles.add(d.title());
		}
		assertTrue("condition not met, titles " + titles, condition.getAsBoolean());
		return titles;
	}
}
