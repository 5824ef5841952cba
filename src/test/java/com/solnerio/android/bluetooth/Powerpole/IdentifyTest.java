package com.solnerio.android.bluetooth.Powerpole;

import static com.solnerio.android.bluetooth.Powerpole.AppDriver.dialog;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.hold;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.run;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.UnitStandIn;
import standin.WebServiceStandIn;

/** J6 identify, J7 name and J8 assign/jog on the assignment screen, single and port+starboard. */
@RunWith(RobolectricTestRunner.class)
public class IdentifyTest extends AppTestBase {
	/** A unit whose firmware check passes without a dialog (registered, latest version). */
	static UnitStandIn unit(String name, String instance, String serial) {
		UnitStandIn unit = new UnitStandIn(name, "00:11:22:33:44:" + name.substring(name.length() - 2), instance);
		unit.setSerial(serial);
		unit.version = "02.06";
		WebServiceStandIn.register(serial);
		return unit;
	}

	static long count(UnitStandIn unit, String command) {
		return unit.commands().stream().filter(command::equals).count();
	}

	/** Waits until the unit has received the command (its thread records it a moment after the app writes). */
	static void await(UnitStandIn unit, String command) {
		runUntil(() -> unit.commands().contains(command), 2000);
	}

	/** Waits until the unit holds these register values ("key", "value", ...). */
	static void awaitRegisters(UnitStandIn unit, String... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			String key = kv[i], value = kv[i + 1];
			runUntil(() -> value.equals(unit.register(key)), 2000);
		}
	}

	static void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Row k (0 name, 1 spinner and jog buttons) of unit i on the assignment screen. */
	static TableRow row(AppDriver d, int i, int k) {
		return (TableRow) ((TableLayout) d.view(R.id.tablelayout_devices)).getChildAt(4 * i + k);
	}

	static EditText nameEdit(AppDriver d, int i) {
		return (EditText) ((ViewGroup) row(d, i, 0).getChildAt(1)).getChildAt(0);
	}

	static TextView nameLabel(AppDriver d, int i) {
		return (TextView) ((ViewGroup) row(d, i, 0).getChildAt(1)).getChildAt(1);
	}

	static Spinner spinner(AppDriver d, int i) {
		return (Spinner) row(d, i, 1).getChildAt(1);
	}

	static void select(Spinner spinner, int position) {
		spinner.setSelection(position);
		run(50);
	}

	static void save(AppDriver d, int i, String name) {
		nameEdit(d, i).setText(name);
		row(d, i, 0).getChildAt(3).performClick();
		run(50);
	}

	@Test
	public void singleUnitIsIdentifiedNamedAndJogged() {
		UnitStandIn unit = unit("P-Anchor-01", "32", "654321");
		unit.lot = "54321";
		AppDriver d = AppDriver.open(unit);
		d.connectAndIdentify(unit);

		List<String> texts = d.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of("Firmware version: 02.06", "Serial number: 654321",
				"Lot code: 54321", "SINGLE")));

		// J7: a unit without a name opens its name for editing; IME Done closes it
		View continueButton = d.view(R.id.button_continue);
		assertEquals(View.GONE, continueButton.getVisibility());
		nameEdit(d, 0).setText("  Bow ");
		nameEdit(d, 0).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Bow", nameLabel(d, 0).getText().toString());
		assertEquals(View.GONE, nameEdit(d, 0).getVisibility());
		assertEquals(View.VISIBLE, continueButton.getVisibility());

		// pencil, type, Save
		row(d, 0, 0).getChildAt(2).performClick();
		assertEquals(View.VISIBLE, nameEdit(d, 0).getVisibility());
		save(d, 0, " My Boat ");
		assertEquals("My Boat", nameLabel(d, 0).getText().toString());
		assertTrue(d.title(), d.title().endsWith(" - My Boat"));
		SQLiteDatabase db = d.app.openOrCreateDatabase("powerpole_device_list.db", 0, null);
		Cursor c = db.rawQuery("SELECT udname FROM powerpole_deviceudname WHERE name_actual=?", new String[] {unit.name});
		assertTrue(c.moveToFirst());
		assertEquals("My Boat", c.getString(0));
		c.close();
		db.close();

		// J8 single: the row's Up/Down jog the unit
		hold(row(d, 0, 1).getChildAt(2), 600);
		hold(row(d, 0, 1).getChildAt(3), 600);
		assertTrue(count(unit, "#0UM:100") >= 2);
		assertTrue(count(unit, "#0DM:100") >= 2);

		// the name shows in the device list next time
		d.controller.pause().stop().destroy();
		AppDriver next = AppDriver.open(unit);
		TableRow listed = (TableRow) next.row(unit.name).getParent();
		assertEquals("My Boat", ((TextView) listed.getChildAt(1)).getText().toString());
	}

	@Test
	public void portAndStarboardAreIdentifiedNamedAssignedAndJogged() {
		UnitStandIn port = unit("P-Anchor-01", "32", "111111"), star = unit("P-Anchor-02", "31", "222222");
		port.lot = "11111";
		star.lot = "22222";
		AppDriver d = AppDriver.open(port, star);
		d.connectAndIdentify(port, star);

		assertTrue(d.title(), d.title().endsWith(" - P-Anchor-01/P-Anchor-02"));
		List<String> texts = d.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of("Serial number: 111111", "Lot code: 11111",
				"Serial number: 222222", "Lot code: 22222")));
		assertTrue(texts.indexOf("Lot code: 11111") < texts.indexOf("Lot code: 22222"));
		assertEquals(2, texts.stream().filter("Firmware version: 02.06"::equals).count());
		assertEquals("PORT", spinner(d, 0).getSelectedItem());
		assertEquals("STARBOARD", spinner(d, 1).getSelectedItem());

		// J7: both names are empty, so Save on the first opens the second; each names its part of the title
		save(d, 0, "Bow");
		assertEquals(View.VISIBLE, nameEdit(d, 1).getVisibility());
		save(d, 1, "Stern");
		assertTrue(d.title(), d.title().endsWith(" - Bow/Stern"));

		// J8: each spinner writes the instance of its own unit; both on one side gives the dialog
		select(spinner(d, 1), 0);
		awaitRegisters(star, "0,03", "32");
		d.click(R.id.button_continue);
		AlertDialog both = dialog();
		assertTrue(shadowOf(both).getMessage().toString().contains("as Starboard"));
		both.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(50);
		select(spinner(d, 1), 1);
		awaitRegisters(star, "0,03", "31");
		select(spinner(d, 0), 1);
		awaitRegisters(port, "0,03", "31");
		d.click(R.id.button_continue);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("as Port"));
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		select(spinner(d, 0), 0);
		awaitRegisters(port, "0,03", "32");
		assertEquals("31", star.register("0,03"));

		// Up on the PORT row, Down on the STARBOARD row
		hold(row(d, 0, 1).getChildAt(2), 600);
		hold(row(d, 1, 1).getChildAt(3), 600);
		assertTrue(count(port, "#2UM:100") >= 2);
		assertTrue(count(star, "#1DM:100") >= 2);

		d.click(R.id.button_continue);
		assertEquals(2, d.screen());
	}

	@Test
	public void garbledOrUnframedRepliesGiveTheDefaults() throws Exception {
		noNetwork();
		UnitStandIn unit = new UnitStandIn("P-Anchor-01", "00:11:22:33:44:01", "32");
		unit.garbled = true; // no ':' at char 7
		AppDriver d = AppDriver.open(unit);
		d.connect(unit);
		runUntil(() -> count(unit, "#0SV") == 2, 10000);
		unit.sendRaw("VERSION:07.77"); // ':' at char 7 but no LF CR: invalid as well
		runUntil(() -> d.screen() == 1 && d.view(R.id.button_continue).isEnabled(), 30000);
		List<String> texts = d.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of("Firmware version: 00.00", "Serial number: 000000",
				"Lot code: 00000")));
		assertEquals(4, count(unit, "#0SV")); // the unframed reply was the fifth invalid one
		assertEquals(5, count(unit, "#0LC"));
	}
}
