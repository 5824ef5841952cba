/*
 * Tests of the firmware check that runs after a unit is identified: the registration request, the
 * access-flag dialogs, the app-version dialog and the "Firmware Update" prompt. WebServiceStandIn
 * is set up per test with register, setSetting or reset before a connect. connect opens the app
 * and connects the units, and awaitDialog waits for a showing dialog other than the one given,
 * because dialog() keeps returning the last dialog even after it is dismissed. The last two tests
 * call the XML handlers directly: feed splits an element's text across several characters calls,
 * and Xml.parse reuses one handler for two answers.
 */
package com.solnerio.android.bluetooth.Powerpole;

import static com.solnerio.android.bluetooth.Powerpole.AppDriver.buttons;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.close;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.dialog;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.dialogText;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.press;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.run;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;
import standin.UnitStandIn;
import standin.WebServiceStandIn;

/** J9: the firmware check that follows identification, answered by the web stand-in from its own data. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareCheckTest extends AppTestBase {
	/**
	 * Neither unit's version is set here; the prompts below expect "01.00". Port has "32" and
	 * starboard has "31".
	 */
	private final UnitStandIn port = new UnitStandIn("PANCHORPORT", "00:11:22:33:44:01", "32");
	private final UnitStandIn starboard = new UnitStandIn("PANCHORSTAR", "00:11:22:33:44:02", "31");

	@Test
	public void registeredUnitSeesTheWelcomeAndIsOfferedTheNewerFirmware() {
		// Registers "123456", the serial the port unit reports in these tests; the dual tests give
		// starboard "654321" with setSerial.
		WebServiceStandIn.register("123456");
		AppDriver d = connect(port);
		// A null argument accepts any showing dialog, since dialog() can never equal null once the
		// condition holds.
		AlertDialog prompt = awaitDialog(null);

		assertEquals("Welcome back. Your unit is registered.",
				((TextView) d.view(R.id.text_welcome_main_scr)).getText().toString());
		assertTrue(dialogText(prompt), dialogText(prompt).startsWith("Firmware Update\n"));
		assertTrue(dialogText(prompt), dialogText(prompt).contains("from 01.00 to 02.06?"));
		assertEquals("[Update Now, Skip]", buttons(prompt).toString());
		// Continue stays disabled while the prompt is open; Skip enables it.
		assertFalse(d.view(R.id.button_continue).isEnabled());

		press(prompt, "Skip");
		assertTrue(d.view(R.id.button_continue).isEnabled());
	}

	@Test
	public void unregisteredUnitMayRegisterOrGoOnWithTheCheckLater() {
		connect(port);
		AlertDialog ask = awaitDialog(null);
		assertTrue(dialogText(ask), dialogText(ask).contains("Please register your product"));
		assertEquals("[Register, Later]", buttons(ask).toString());

		press(ask, "Later");
		// awaitDialog(ask) is needed because dialog() still returns the register dialog after
		// Later.
		AlertDialog prompt = awaitDialog(ask);
		assertTrue(dialogText(prompt), dialogText(prompt).contains("Firmware Update\nA newer"));
		assertTrue(dialogText(prompt), dialogText(prompt).contains("from 01.00 to 02.06?"));
	}

	/** Flags 1, 3 and 4 each end the check with their own dialog, and no firmware prompt follows. */
	@Test
	public void accessFlagsThatStopTheCheck() {
		WebServiceStandIn.setSetting("minAppVersion", "2.0"); // the app is 1.0
		AppDriver d = connect(port);
		AlertDialog old = awaitDialog(null);
		assertEquals("App Version\nThis app version is no longer supported. Please install the latest version.", dialogText(old));
		assertEquals("[OK]", buttons(old).toString());
		press(old, "OK");
		// After OK, Continue is enabled, and three seconds later dialog() is still the same
		// dialog, so no firmware prompt followed.
		assertTrue(d.view(R.id.button_continue).isEnabled());
		run(3000);
		assertSame(old, dialog());

		close(d);
		// reset clears minAppVersion, so only the registration setting applies to the second
		// connect.
		WebServiceStandIn.reset();
		WebServiceStandIn.setSetting("registration", "required");
		d = connect(port);
		// The previous dialog is passed so the stale one is not matched.
		AlertDialog required = awaitDialog(old);
		assertTrue(dialogText(required), dialogText(required).contains("must be registered"));
		assertEquals("[Register]", buttons(required).toString());

		close(d);
		WebServiceStandIn.reset();
		WebServiceStandIn.register("123456");
		// The serial is both registered and blocked; the blocked answer must win, and the app
		// finishes only once Ok is pressed.
		WebServiceStandIn.setSetting("blockedSerials", "123456");
		d = connect(port);
		AlertDialog blocked = awaitDialog(required);
		assertEquals("App Version\nAuthentication Failed!", dialogText(blocked));
		assertFalse(d.app.isFinishing());
		press(blocked, "Ok");
		assertTrue(d.app.isFinishing());
	}

	/** Single mode: no prompt when the unit has the latest version; a beta serial is offered the beta file. */
	@Test
	public void unitOnTheLatestVersionGetsNoPromptUnlessItTakesBetas() {
		WebServiceStandIn.register("123456");
		// "02.06" is the latest version here, so after identification no dialog appears at all and
		// the version line shows it.
		port.version = "02.06";
		AppDriver d = AppDriver.open(port);
		d.connectAndIdentify(port);
		run(2000);
		assertNull(dialog());
		assertTrue(d.texts().contains("Firmware version: 02.06"));

		close(d);
		// The same registered unit, listed as a beta serial, is offered "02.07" instead.
		WebServiceStandIn.setSetting("betaSerials", "123456");
		connect(port);
		AlertDialog prompt = awaitDialog(null);
		assertTrue(dialogText(prompt), dialogText(prompt).contains("from 02.06 to 02.07?"));
	}

	/** Dual mode: port registered (flag 0), starboard not (flag 2); Later goes on, the prompt offers the update. */
	@Test
	public void portAndStarboardWithOneUnregisteredUnit() {
		// Only port's serial "123456" is registered, so the register dialog comes from starboard.
		starboard.setSerial("654321");
		WebServiceStandIn.register("123456");
		AppDriver d = connect(port, starboard);
		AlertDialog ask = awaitDialog(null);
		assertTrue(dialogText(ask), dialogText(ask).contains("Please register your product"));
		assertEquals("[Register, Later]", buttons(ask).toString());

		press(ask, "Later");
		AlertDialog prompt = awaitDialog(ask);
		assertTrue(dialogText(prompt), dialogText(prompt).startsWith("Firmware Update\nA newer"));
		// The dual prompt ends with " firmware to 02.06?" and offers Later where the single prompt
		// offers Skip.
		assertTrue(dialogText(prompt), dialogText(prompt).endsWith(" firmware to 02.06?"));
		assertEquals("[Update Now, Later]", buttons(prompt).toString());
		press(prompt, "Later");
		assertTrue(d.view(R.id.button_continue).isEnabled());
	}

	@Test
	public void portAndStarboardOnTheLatestVersionSeeTheWelcomeAndNoPrompt() {
		starboard.setSerial("654321");
		WebServiceStandIn.register("123456");
		WebServiceStandIn.register("654321");
		port.version = starboard.version = "02.06";
		AppDriver d = AppDriver.open(port, starboard);
		d.connectAndIdentify(port, starboard);
		run(2000);
		assertNull(dialog());
		// With both units registered and current, the logo is hidden and the welcome text is
		// shown, with no dialog.
		assertEquals(View.GONE, d.view(R.id.image_logo_devices).getVisibility());
		assertTrue(d.texts().contains("Welcome back. Your unit is registered."));
	}

	/** SAX may hand an element's text over in pieces (around an entity, or at a buffer's end). */
	@Test
	public void handlersKeepTheWholeTextOfAnElement() throws Exception {
		ExampleHandlerAuthorization auth = new ExampleHandlerAuthorization();
		// "Fish " and "& Chips" arrive as two characters calls, as a parser delivers text split
		// around an entity; the handler must join the pieces.
		feed(auth, "ResultAuthorization", "customMessage", "Fish ", "& Chips");
		assertEquals("Fish & Chips", auth.getParsedData().getCustomMessage());

		ExampleHandlerLatestPowerpole latest = new ExampleHandlerLatestPowerpole();
		feed(latest, "ResultFirmware", "filename", "fw_02", ".06.bin");
		assertEquals("fw_02.06.bin", latest.getParsedData().getFilename());

		ExampleHandlerRegistration choices = new ExampleHandlerRegistration();
		feed(choices, "RegistrationValues", "boattype", "Bass Boat,Bay", " Boat");
		assertEquals("Bass Boat,Bay Boat", choices.getParsedData().getBoatType());

		ExampleHandlerRegCustomer result = new ExampleHandlerRegCustomer();
		feed(result, "ResultRegistration", "errormessage", "Thank you ", "for registering.");
		assertEquals("Thank you for registering.", result.getParsedData().getErrorMessage());
	}

	/** Dual mode parses both answers with one handler: what the second lacks must not come from the first. */
	@Test
	public void reusedHandlerTakesNothingFromTheLastAnswer() throws Exception {
		ExampleHandlerAuthorization auth = new ExampleHandlerAuthorization();
		Xml.parse("<ResultAuthorization><accessFlag>2</accessFlag><beta>1</beta>"
				+ "<customMessage>Please register</customMessage></ResultAuthorization>", auth);
		ParsedExampleDataSetAuthorization first = auth.getParsedData();
		Xml.parse("<ResultAuthorization><accessFlag>0</accessFlag><beta>0</beta></ResultAuthorization>", auth);

		assertEquals("0", auth.getParsedData().getAccessFlag());
		assertEquals("0", auth.getParsedData().getBetaValue());
		// After the second parse the current data has no message. first keeps "Please register",
		// so each parse yields a separate data object.
		assertNull(auth.getParsedData().getCustomMessage());
		assertEquals("Please register", first.getCustomMessage());
	}

	private static AppDriver connect(UnitStandIn... units) {
		AppDriver d = AppDriver.open(units);
		d.connect(units);
		return d;
	}

	private static AlertDialog awaitDialog(AlertDialog before) {
		// Waits up to 30 s for a dialog that is showing and is not before.
		runUntil(() -> dialog() != null && dialog() != before && dialog().isShowing(), 30000);
		return dialog();
	}

	/** Feeds a handler one element inside a root element, its text in the given pieces. */
	private static void feed(DefaultHandler h, String root, String element, String... pieces) throws Exception {
		// Sends the events a parser would, in order: document start, root, element, each piece of
		// text, then the closing events. The namespace is empty, and the local name and qName are
		// the same.
		h.startDocument();
		h.startElement("", root, root, new AttributesImpl());
		h.startElement("", element, element, new AttributesImpl());
		for (String piece : pieces)
			h.characters(piece.toCharArray(), 0, piece.length());
		h.endElement("", element, element);
		h.endElement("", root, root);
		h.endDocument();
	}
}
