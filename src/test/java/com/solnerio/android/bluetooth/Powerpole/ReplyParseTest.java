/*
 * Tests of how the app handles unreadable and invalid replies from a UnitStandIn while it
 * identifies units. The first test garbles replies to the version request until it has been sent
 * four times. It then checks that the fifth try succeeds, and that a stored bottom-type value of
 * "03" is rejected and asked for again. The second test garbles one or both units after they have
 * been sent "#0CG:1,07", and checks the zero placeholders and the PORT or STARBOARD defaults the
 * rows then show. IdentifyTest's helpers count the commands each unit received.
 */
package com.solnerio.android.bluetooth.Powerpole;

import static com.solnerio.android.bluetooth.Powerpole.AppDriver.run;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.runUntil;
import static com.solnerio.android.bluetooth.Powerpole.IdentifyTest.count;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.open;
import static com.solnerio.android.bluetooth.Powerpole.IdentifyTest.save;
import static com.solnerio.android.bluetooth.Powerpole.IdentifyTest.spinner;
import static com.solnerio.android.bluetooth.Powerpole.IdentifyTest.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.UnitStandIn;

/** The rules of the reply parse chain that J6 and J12 rest on: retries, invalid values, instance defaults. */
@RunWith(RobolectricTestRunner.class)
public class ReplyParseTest extends AppTestBase {
	@Test
	public void fourInvalidRepliesAreRetriedAndABottomTypeOutsideTheThreeIsInvalid() {
		UnitStandIn unit = unit("P-Anchor-01", "32", "123456");
		unit.garbled = true; // replies without their tag, so char 7 is no ':'
		// Register "0,01" is given "03", which the test name calls a bottom type outside the valid
		// three.
		unit.setRegister("0,01", "03");
		AppDriver d = open(unit);
		d.connect(unit);
		// Waits for the fourth #0SV, then gives its reply time to arrive before garbling is turned
		// off, so only the fifth request gets a readable answer.
		runUntil(() -> count(unit, "#0SV") == 4, 15000);
		run(500); // the fourth reply is in
		unit.garbled = false;
		runUntil(() -> d.view(R.id.button_continue).isEnabled(), 30000);
		// Exactly five requests were sent: four garbled replies and one valid reply.
		assertEquals(5, count(unit, "#0SV"));
		assertTrue(d.texts().contains("Firmware version: 02.06"));

		save(d, 0, "Bow");
		d.click(R.id.button_continue);
		runUntil(() -> d.view(R.id.button_right_screen).isShown(), 15000);
		// The invalid "03" is asked for five times in all, the same count as the garbled version
		// request; "0,09" is then read once.
		assertEquals(5, count(unit, "#0CG:0,01"));
		assertEquals(1, count(unit, "#0CG:0,09"));
		d.click(R.id.button_right_screen);
		// After the invalid bottom type, the right screen shows the auto radio checked.
		assertTrue(((RadioButton) d.view(R.id.radio_auto)).isChecked());
	}

	@Test
	public void unreadInstancesDefaultToPortForTheFirstAndTheOppositeForTheSecond() {
		IdentifyTest.noNetwork();
		// With only the second unit unreadable, it shows zeros for serial and lot, and the rows
		// show STARBOARD then PORT.
		AppDriver d = identify(false);
		List<String> texts = d.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of("Serial number: 111111", "Lot code: 12345",
				"Serial number: 000000", "Lot code: 00000")));
		assertEquals("STARBOARD", spinner(d, 0).getSelectedItem());
		assertEquals("PORT", spinner(d, 1).getSelectedItem());

		AppDriver.closeAll();
		d = identify(true);
		// With both units unreadable, the rows show PORT then STARBOARD.
		assertEquals("PORT", spinner(d, 0).getSelectedItem());
		assertEquals("STARBOARD", spinner(d, 1).getSelectedItem());
	}

	/** Port unit of instance 31 and starboard unit of 32; the second (and the first) garbled from its serial number on. */
	private static AppDriver identify(boolean firstGarbled) {
		UnitStandIn first = unit("P-Anchor-01", "31", "111111"), second = unit("P-Anchor-02", "32", "222222");
		AppDriver d = open(first, second);
		for (UnitStandIn unit : List.of(first, second))
			d.row(unit.name).setChecked(true); // ticked, or still ticked from last time
		d.click(R.id.button_connect);
		if (firstGarbled) {
			// Garbling starts only once "#0CG:1,07" has been sent, so replies before that are
			// still read normally.
			runUntil(() -> first.commands().contains("#0CG:1,07"), 20000);
			first.garbled = true;
		}
		runUntil(() -> second.commands().contains("#0CG:1,07"), 30000);
		second.garbled = true;
		// Waits up to 30 s for screen 1 with Continue enabled, which means identification finished
		// despite the garbled replies.
		runUntil(() -> d.screen() == 1 && d.view(R.id.button_continue).isEnabled(), 30000);
		return d;
	}
}
