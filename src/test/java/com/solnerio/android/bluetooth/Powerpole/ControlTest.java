/*
 * Drives BluetoothChat through AppDriver against UnitStandIn units and checks two things: the
 * command strings each unit logged and the texts the screens show. assignmentScreen and mainScreen
 * give every test the same path of connect, identify, name with Save, then Continue. The
 * IdentifyTest helpers count, await and awaitRegisters read each unit's command log and registers.
 * As the assertions show, a command starts with "#" and an address: 0 for a single unit or both
 * sides, 2 for port and 1 for starboard.
 */
package com.solnerio.android.bluetooth.Powerpole;

import static com.solnerio.android.bluetooth.Powerpole.AppDriver.hold;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.run;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.runUntil;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.toast;
import static com.solnerio.android.bluetooth.Powerpole.IdentifyTest.await;
import static com.solnerio.android.bluetooth.Powerpole.IdentifyTest.awaitRegisters;
import static com.solnerio.android.bluetooth.Powerpole.IdentifyTest.count;
import static com.solnerio.android.bluetooth.Powerpole.IdentifyTest.save;
import static com.solnerio.android.bluetooth.Powerpole.IdentifyTest.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.UnitStandIn;

/** J12 read settings, J13 drive, J14 choose target, J15 settings screen, J16 remote screens. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest extends AppTestBase {
	/** Connects, identifies, names the units (Save), presses Continue and waits until the settings are read. */
	static AppDriver mainScreen(UnitStandIn... units) {
		// assignmentScreen leaves the app on screen 1 with Continue enabled, and Continue moves it
		// to screen 2, where the settings are read.
		AppDriver d = assignmentScreen(units);
		d.click(R.id.button_continue);
		// the read values reach the remote bars last, from a thread of their own
		runUntil(() -> d.view(R.id.button_up).isEnabled() && !text(d, R.id.text_set_one_button_remote).isEmpty(), 15000);
		return d;
	}

	/** Connects, identifies and names the units, so that Continue shows. */
	static AppDriver assignmentScreen(UnitStandIn... units) {
		// open bonds the units and shows the device list; connectAndIdentify ticks their rows and
		// waits up to 30 s for the assignment screen.
		AppDriver d = AppDriver.open(units);
		d.connectAndIdentify(units);
		// Names go by position, so the first unit passed becomes "Unit 0".
		for (int i = 0; i < units.length; i++)
			save(d, i, "Unit " + i);
		return d;
	}

	private static String text(AppDriver d, int id) {
		return ((TextView) d.view(id)).getText().toString();
	}

	/**
	 * The assertion makes a test fail on a bar that is hidden on the current screen. run(20) lets
	 * the handler and link threads act on the change.
	 */
	private static void seek(AppDriver d, int id, int progress) {
		SeekBar bar = d.view(id);
		assertTrue(bar.isShown());
		bar.setProgress(progress);
		run(20);
	}

	/**
	 * Sends one event with no matching release, unlike hold, so a test can keep a button pressed
	 * or end the press with ACTION_CANCEL.
	 */
	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	@Test
	public void continueReadsTheFourteenSettingsAndShowsThem() {
		UnitStandIn unit = unit("P-Anchor-01", "32", "123456");
		// The values are pairs of register and value, so the loop steps by two and sets eleven
		// registers.
		String[] values = {"0,08", "4B", "0,01", "02", "0,09", "07", "0,11", "23", "0,12", "1E", "0,13", "08", "0,14", "03",
			"2,02", "1E", "2,04", "28", "2,06", "3C", "2,10", "50"};
		for (int i = 0; i < values.length; i += 2)
			unit.setRegister(values[i], values[i + 1]);
		AppDriver d = assignmentScreen(unit);
		// Only commands logged after Continue count as reads.
		int before = unit.commands().size();
		d.click(R.id.button_continue);
		assertEquals(2, d.screen());
		assertFalse(d.view(R.id.button_up).isEnabled());
		assertEquals(View.GONE, d.view(R.id.button_right_screen).getVisibility());

		runUntil(() -> d.view(R.id.button_up).isEnabled(), 15000);
		assertTrue(d.view(R.id.button_down).isEnabled());
		List<String> reads = unit.commands().subList(before, unit.commands().size()).stream()
				.filter(c -> c.contains("CG:")).collect(Collectors.toList());
		// Fourteen reads in this order, including "0,06", which the unit was not given, and
		// "2,04", which is read twice.
		assertEquals(List.of("#0CG:0,06", "#0CG:0,07", "#0CG:0,08", "#0CG:0,01", "#0CG:0,09", "#0CG:0,11",
				"#0CG:0,12", "#0CG:0,13", "#0CG:0,14", "#0CG:2,04", "#0CG:2,02", "#0CG:2,04", "#0CG:2,06",
				"#0CG:2,10"), reads);

		// Register "2,10" was set to "50", and the one-button remote bar shows it as "80 %"; this
		// wait comes before the other assertions because the remote bars are filled last.
		runUntil(() -> text(d, R.id.text_set_one_button_remote).equals("80 %"), 2000);
		d.click(R.id.button_right_screen);
		assertEquals(3, d.screen());
		assertEquals("75 %", text(d, R.id.motor_seek_text_left));
		assertTrue(((RadioButton) d.view(R.id.radio_hard)).isChecked());
		assertEquals("7 hr", text(d, R.id.text_set_hr));
		assertEquals("350", text(d, R.id.text_set_ramp_up));
		assertEquals("300", text(d, R.id.text_set_ramp_down));
		assertEquals("8", text(d, R.id.text_set_sensitivity_up));
		assertEquals("3", text(d, R.id.text_set_sensitivity_down));
		assertEquals("40 %", text(d, R.id.text_remote_seekbar));
		assertEquals("30 %", text(d, R.id.text_set_dash_remote));
		assertEquals("40 %", text(d, R.id.text_set_two_button_remote));
		assertEquals("60 %", text(d, R.id.text_set_foot_switch_remote));
	}

	/** The last read (the one-button remote speed) gives up after five bad replies; the controls still come up. */
	@Test
	public void settingsReadThatGivesUpOnTheLastValueStillEnablesTheControls() {
		UnitStandIn unit = unit("P-Anchor-01", "32", "123456");
		// "ZZ" is no hex value, so every read of this register gets a bad reply.
		unit.setRegister("2,10", "ZZ");
		AppDriver d = assignmentScreen(unit);
		d.click(R.id.button_continue);
		runUntil(() -> d.view(R.id.button_up).isEnabled(), 15000);
		assertEquals(5, count(unit, "#0CG:2,10"));
		assertTrue(d.view(R.id.button_down).isEnabled());
		assertEquals(View.VISIBLE, d.view(R.id.button_right_screen).getVisibility());
		// The other remote values still arrive even though the last read failed.
		runUntil(() -> text(d, R.id.text_set_dash_remote).equals("50 %"), 2000);
	}

	@Test
	public void upDownAutoManualAndStopDriveTheUnit() {
		UnitStandIn unit = unit("P-Anchor-01", "32", "123456");
		AppDriver d = mainScreen(unit);
		View up = d.view(R.id.button_up), down = d.view(R.id.button_down), stop = d.view(R.id.stop_auto);

		// Speed 5 shows as "5 %" and is sent as three digits, as in "#0UA:005".
		seek(d, R.id.seekBar1, 5);
		assertEquals("5 %", text(d, R.id.display_speed).trim());
		hold(up, 1000);
		long held = count(unit, "#0UA:005");
		// A hold of 1000 ms must repeat the command at least three times, and the count must not
		// grow after the release.
		assertTrue("repeated while held: " + held, held >= 3);
		run(1000);
		assertEquals(held, count(unit, "#0UA:005"));
		// a touch the system cancels stops the repeat as a release does
		touch(up, MotionEvent.ACTION_DOWN);
		run(600);
		touch(up, MotionEvent.ACTION_CANCEL);
		run(20);
		long cancelled = count(unit, "#0UA:005");
		assertTrue(cancelled > held);
		run(1000);
		assertEquals(cancelled, count(unit, "#0UA:005"));

		// In manual mode the stop button is hidden and down sends DM; speed 0 goes out as "001".
		d.click(R.id.automanual);
		assertEquals(View.GONE, stop.getVisibility());
		seek(d, R.id.seekBar1, 0);
		hold(down, 600);
		assertTrue(count(unit, "#0DM:001") >= 2);

		// Back in auto mode, down at 100 sends "#0DA:100" and stop sends "#0SM".
		d.click(R.id.automanual);
		assertEquals(View.VISIBLE, stop.getVisibility());
		seek(d, R.id.seekBar1, 100);
		hold(down, 300);
		await(unit, "#0DA:100");
		d.click(R.id.stop_auto);
		await(unit, "#0SM");
	}

	@Test
	public void targetButtonsAddressLaterCommandsAndReconnect() {
		UnitStandIn port = unit("P-Anchor-01", "32", "111111"), star = unit("P-Anchor-02", "31", "222222");
		AppDriver d = mainScreen(port, star);
		// J12 with both connected: settings from starboard, the remote speed from port
		assertTrue(star.commands().contains("#1CG:0,06"));
		assertTrue(port.commands().contains("#2CG:2,04"));
		View up = d.view(R.id.button_up);

		// Each target button sets the address of later commands: P gives 2 to port only, S gives 1
		// to starboard only, and Both sends address 0 on both links.
		d.click(R.id.button_p);
		hold(up, 300);
		await(port, "#2UA:100");
		d.click(R.id.button_s);
		hold(up, 300);
		await(star, "#1UA:100");
		d.click(R.id.button_both);
		hold(up, 300);
		await(port, "#0UA:100");
		await(star, "#0UA:100");

		// performClick skips click()'s shown-and-enabled check; with two sides assigned, the app
		// only answers with a toast.
		d.view(R.id.button_single).performClick();
		assertTrue(toast(), toast().contains("not assigned SINGLE"));

		// a lost side is connected again by its button
		star.drop();
		runUntil(() -> "Device connection was lost".equals(toast()), 5000);
		// Commands are counted from here so the first command after the reconnect can be found.
		int before = star.commands().size();
		d.click(R.id.button_s);
		runUntil(() -> star.commands().size() > before, 10000);
		// The reconnected side gets "#0WU" first.
		assertEquals("#0WU", star.commands().get(before));
	}

	@Test
	public void settingsScreenWritesEachSettingWithItsSavingLabel() {
		UnitStandIn unit = unit("P-Anchor-01", "32", "123456");
		AppDriver d = mainScreen(unit);
		d.click(R.id.button_right_screen);
		run(3100);
		// Each setting's button is clicked once before its control is changed below.
		for (int id : new int[] {R.id.button_motor_can_speed, R.id.button_bottom_sense, R.id.button_hibernation,
			R.id.button_ramp_up, R.id.button_ramp_down, R.id.button_sensitivity_up, R.id.button_sensitivity_down})
			d.click(id);

		seek(d, R.id.motor_can_seekbar_left, 60);
		d.click(R.id.radio_soft);
		seek(d, R.id.power_management_seek, 9);
		seek(d, R.id.ramp_up_seek, 30);
		seek(d, R.id.ramp_down_seek, 10);
		seek(d, R.id.sensitivity_up_seek, 6);
		seek(d, R.id.sensitivity_down_seek, 9);
		// awaitRegisters takes register and value pairs and waits until the unit holds all of
		// them.
		awaitRegisters(unit, "0,08", "3C", "0,01", "01", "0,09", "09", "0,11", "32", "0,12", "1E", "0,13", "07", "0,14", "0A");
		int[] labels = {R.id.text_saving_motor_can, R.id.text_saving_bottom_type, R.id.text_saving_hybernation,
			R.id.text_saving_ramp_up, R.id.text_saving_ramp_down, R.id.text_saving_sensitivity_up,
			R.id.text_saving_sensitivity_down};
		// Each written setting shows its saving label, and after 3100 ms every label is hidden
		// again.
		for (int id : labels)
			assertEquals(View.VISIBLE, d.view(id).getVisibility());
		run(3100);
		for (int id : labels)
			assertEquals(View.GONE, d.view(id).getVisibility());
	}

	@Test
	public void remoteScreensWriteRemoteSpeedsAndJog() {
		UnitStandIn unit = unit("P-Anchor-01", "32", "123456");
		AppDriver d = mainScreen(unit);
		// Settings screen (3), then the transmitter screen (5).
		d.click(R.id.button_right_screen);
		d.click(R.id.button_right_screen_transmitter);
		assertEquals(5, d.screen());

		// Remote speed 45 is written to "2,04" as hex "2D", and the two-button remote bar follows
		// it to 45.
		seek(d, R.id.remote_seekbar, 45);
		awaitRegisters(unit, "2,04", "2D");
		assertEquals(45, ((SeekBar) d.view(R.id.two_button_remote_seek)).getProgress());
		View remoteUp = d.view(R.id.button_remote_up);
		touch(remoteUp, MotionEvent.ACTION_DOWN);
		run(600);
		// While the press is held, only the lit LED shows.
		assertEquals(View.VISIBLE, d.view(R.id.image_led_on).getVisibility());
		assertEquals(View.GONE, d.view(R.id.image_led_off).getVisibility());
		touch(remoteUp, MotionEvent.ACTION_UP);
		// The release restores the unlit LED at once, before the clock runs.
		assertEquals(View.GONE, d.view(R.id.image_led_on).getVisibility());
		assertEquals(View.VISIBLE, d.view(R.id.image_led_off).getVisibility());
		hold(d.view(R.id.button_remote_down), 300);
		// The remote buttons send manual up and down at the remote speed, "045".
		assertTrue(count(unit, "#0UM:045") >= 2);
		assertTrue(count(unit, "#0DM:045") >= 1);
		d.click(R.id.button_left_screen_remote_setting);
		assertEquals(3, d.screen());

		d.click(R.id.button_remote_max_settings);
		assertEquals(6, d.screen());
		seek(d, R.id.dash_remote_seek, 20);
		seek(d, R.id.two_button_remote_seek, 55);
		seek(d, R.id.foot_switch_remote_seek, 65);
		seek(d, R.id.one_button_remote_seek, 85);
		// All four bars are written to their registers: 20 as "14", 55 as "37", 65 as "41" and 85
		// as "55". The two-button value is mirrored on the remote bar.
		awaitRegisters(unit, "2,02", "14", "2,04", "37", "2,06", "41", "2,10", "55");
		assertEquals(55, ((SeekBar) d.view(R.id.remote_seekbar)).getProgress());
		d.click(R.id.button_back_remote_max_speed);
		assertEquals(3, d.screen());
		// Going back to the settings screen shows the saving label of the remote maximums.
		assertEquals(View.VISIBLE, d.view(R.id.text_saving_remote_max_settings).getVisibility());
	}
}
