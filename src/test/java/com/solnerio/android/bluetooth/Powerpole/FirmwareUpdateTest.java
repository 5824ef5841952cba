/*
 * Tests of what happens after "Update Now": the latest firmware file is downloaded into the app's
 * private files and sent to the unit. The unit records the "#0FL" command, the image bytes and the
 * file name. The app then shows "Re-initializing" and a restart dialog and restarts StartCMonster.
 * offerUpdate brings each test to the "Firmware Update" prompt with units on 01.00. This file's
 * awaitDialog matches a new showing dialog by text and waits up to 90 s. The last test calls
 * BluetoothChatService.ftpConnect directly and checks its two flags and the stored files.
 */
package com.solnerio.android.bluetooth.Powerpole;

import static com.solnerio.android.bluetooth.Powerpole.AppDriver.close;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.dialog;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.dialogText;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.press;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.run;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.runUntil;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.UnitStandIn;
import standin.WebServiceStandIn;

/** J10: "Update Now" downloads the latest firmware by FTP and sends it to the unit by YModem, then the app restarts. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest extends AppTestBase {
	/**
	 * The file name the update delivers; latestFile reads the same name from WebServiceStandIn's
	 * firmware folder to compare bytes.
	 */
	private static final String LATEST = "fw_02.06.bin";
	private final UnitStandIn port = new UnitStandIn("PANCHORPORT", "00:11:22:33:44:01", "32");
	private final UnitStandIn starboard = new UnitStandIn("PANCHORSTAR", "00:11:22:33:44:02", "31");

	@Test
	public void singleUnitIsUpdatedAndReportsTheNewVersionAfterTheRestart() throws Exception {
		AppDriver d = offerUpdate(port);
		press(dialog(), "Update Now");
		// port.image() stays null until the unit holds a received file, so this waits for the end
		// of the transfer.
		runUntil(() -> port.image() != null, 60000);

		// The stored download must match the server's file byte for byte.
		assertArrayEquals(latestFile(), Files.readAllBytes(d.app.getFileStreamPath(LATEST).toPath()));
		assertTrue(port.commands().contains("#0FL"));
		assertArrayEquals(latestFile(), port.image());
		assertEquals(LATEST, port.imageName());

		runUntil(() -> d.texts().toString().contains("Re-initializing"), 60000);
		AlertDialog restart = awaitDialog("updated successfully");
		// "Stop showing this message" sets DontShowRestartMsg to true; the OK used in the dual
		// test leaves it false.
		press(restart, "Stop showing this message");
		assertRestarted(d);
		assertTrue(d.app.getPreferences(0).getBoolean("DontShowRestartMsg", false));

		// The host starts the app again; the unit now reports the version it received.
		close(d);
		// On reopen the unit reports "02.06", which is the latest version, so no prompt appears
		// and dialog() is still the restart dialog.
		AppDriver again = AppDriver.open(port);
		again.connectAndIdentify(port);
		run(2000);
		assertTrue(again.texts().contains("Firmware version: 02.06"));
		assertSame(restart, dialog());
	}

	@Test
	public void starboardIsUpdatedFirstThenThePort() {
		// Starboard is given a second registered serial, so neither unit brings up a registration
		// dialog.
		starboard.setSerial("654321");
		WebServiceStandIn.register("654321");
		AppDriver d = offerUpdate(port, starboard);
		press(dialog(), "Update Now");

		// When starboard's image arrives, port has not yet been sent "#0FL", so the units are
		// updated one at a time, starboard first.
		runUntil(() -> starboard.image() != null, 60000);
		assertEquals("Updating PANCHORSTAR", toast());
		assertTrue(starboard.commands().contains("#0FL"));
		assertFalse(port.commands().contains("#0FL"));
		assertArrayEquals(latestFile(), starboard.image());

		runUntil(() -> port.image() != null, 80000);
		assertEquals("Updating PANCHORPORT", toast());
		assertArrayEquals(latestFile(), port.image());
		runUntil(() -> d.texts().toString().contains("Re-initializing"), 60000);
		press(awaitDialog("updated successfully"), "OK");
		assertRestarted(d);
		assertFalse(d.app.getPreferences(0).getBoolean("DontShowRestartMsg", false));
	}

	/** The download cannot be stored (a folder is in the way of the file): three tries, then Retry or Skip. */
	@Test
	public void failedDownloadOffersRetryAndSkip() {
		AppDriver d = offerUpdate(port);
		// A directory made at the download path keeps the file from being written. assertTrue
		// makes sure the directory really was created.
		assertTrue(d.app.getFileStreamPath(LATEST).mkdirs());
		press(dialog(), "Update Now");

		AlertDialog failed = awaitDialog("Unable to download firmware!");
		assertEquals("Retry", failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Skip", failed.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The firmware_update_text_da view is shown while the failure dialog is open and is hidden
		// after Skip.
		assertTrue(d.view(R.id.firmware_update_text_da).isShown());
		press(failed, "Retry");
		awaitDialog("Unable to download firmware!");
		press(dialog(), "Skip");

		assertTrue(d.view(R.id.button_continue).isEnabled());
		assertFalse(d.view(R.id.firmware_update_text_da).isShown());
		// No "#0FL" was sent, so nothing reached the unit after the failed download.
		assertFalse(port.commands().contains("#0FL"));
	}

	@Test
	public void transferTheUnitRefusesEndsInUpdateFailed() {
		// The unit refuses the transfer: no image is stored and "Re-initializing" never appears.
		port.refuseFirmware = true;
		AppDriver d = offerUpdate(port);
		press(dialog(), "Update Now");
		runUntil(() -> port.commands().contains("#0FL"), 30000);

		AlertDialog failed = awaitDialog("Update failed");
		assertFalse(d.texts().toString().contains("Re-initializing"));
		assertNull(port.image());
		press(failed, "OK");
		// After OK, the unit must receive "#0A" and the app must finish.
		runUntil(() -> port.commands().contains("#0A"), 5000);
		assertTrue(d.app.isFinishing());
	}

	/** ftpConnect's flags, as FTPTask judges them: logged in (flagconnect) and the file arrived whole (newStatus). */
	@Test
	public void ftpConnectSetsItsFlagsOnlyForWhatHappened() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The service is built directly with a main-looper handler, without the activity.
		BluetoothChatService service = new BluetoothChatService(context, new Handler(Looper.getMainLooper()));
		service.pNewFileName = "fw_02.05.bin";
		service.ftpConnect();
		assertTrue(service.newStatus && service.flagconnect);
		assertArrayEquals(Files.readAllBytes(new File(WebServiceStandIn.firmwareFolder(), "fw_02.05.bin").toPath()),
				Files.readAllBytes(context.getFileStreamPath("fw_02.05.bin").toPath()));

		service.pNewFileName = "fw_09.99.bin"; // not on the server
		service.ftpConnect();
		// For a file missing on the server, flagconnect stays true because the login succeeded.
		// newStatus is false, and neither the file nor a ".part" file is left behind.
		assertFalse(service.newStatus);
		assertTrue(service.flagconnect);
		assertFalse(context.getFileStreamPath("fw_09.99.bin").exists());
		assertFalse(context.getFileStreamPath("fw_09.99.bin.part").exists());

		// ftpDisconnect clears flagconnect.
		service.ftpDisconnect();
		assertFalse(service.flagconnect);
	}

	/** Connects a registered unit (or two) on 01.00 and waits for the "Firmware Update" prompt. */
	private static AppDriver offerUpdate(UnitStandIn... units) {
		// Only "123456", port's serial, is registered here; the dual test registers starboard's
		// serial itself.
		WebServiceStandIn.register("123456");
		AppDriver d = AppDriver.open(units);
		d.connect(units);
		awaitDialog("Firmware Update");
		return d;
	}

	private static AlertDialog awaitDialog(String text) {
		// The current dialog is captured first, so a dialog that is already open with the same
		// text is not matched.
		AlertDialog before = dialog();
		runUntil(() -> dialog() != null && dialog() != before && dialog().isShowing()
				&& dialogText(dialog()).contains(text), 90000);
		return dialog();
	}

	/** RestartApp: the restart toast, and the launch activity started again with its restart extra. */
	private static void assertRestarted(AppDriver d) {
		// The launch intent must target StartCMonster, set FLAG_ACTIVITY_CLEAR_TOP and carry a
		// true boolean extra keyed by that class name.
		assertTrue(toast(), toast().contains("restart"));
		Intent next = shadowOf(d.app).getNextStartedActivity();
		assertEquals(StartCMonster.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(next.getBooleanExtra(StartCMonster.class.getName(), false));
	}

	private static byte[] latestFile() {
		// Wraps IOException in AssertionError, so tests without a throws clause, such as
		// starboardIsUpdatedFirstThenThePort, can call it.
		try {
			return Files.readAllBytes(new File(WebServiceStandIn.firmwareFolder(), LATEST).toPath());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
