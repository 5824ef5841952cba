/*
 * Robolectric tests of the Registration form, both as the firmware check's "Register" button
 * starts it and as openForm starts it directly. CHOICES, loaded once from a properties file, holds
 * the comma-separated lists the spinners, radio group and check boxes are expected to show. The
 * first test follows the started intent, fills the form one required field at a time, submits,
 * checks what WebServiceStandIn stored, and checks that the next connection greets the unit as
 * registered. The other tests check which choices reveal extra fields, and what a non-US form
 * sends after a refused email and a failing request. Every helper works on the activity held in
 * reg, so it must be set first.
 */
package com.solnerio.android.bluetooth.Powerpole;

import static com.solnerio.android.bluetooth.Powerpole.AppDriver.close;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.dialog;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.dialogText;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.press;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.run;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.runUntil;
import static com.solnerio.android.bluetooth.Powerpole.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import standin.UnitStandIn;
import standin.WebServiceStandIn;

/** J11: "Register" in the firmware check's dialog, the registration form, and what the web stand-in then knows. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AppTestBase {
	/**
	 * Keys boatlength, boattype, boatmfg, purchaseplace, tracking1 and tracking2 each hold one
	 * comma-separated list.
	 */
	private static final Properties CHOICES = new Properties();
	private final UnitStandIn unit = new UnitStandIn("PANCHORPORT", "00:11:22:33:44:01", "32");
	/**
	 * Set by openForm or by the first test; the helpers dereference it without a check.
	 */
	private Registration reg;

	@BeforeClass
	public static void loadChoices() throws IOException {
		// The path is relative, so it resolves against the test process's working directory.
		try (Reader in = new FileReader("stubs/webservice/registration-choices.properties")) {
			CHOICES.load(in);
		}
	}

	@Test
	public void registeringFromTheFirmwareCheck() {
		AppDriver d = AppDriver.open(unit);
		d.connect(unit);
		// Waits up to 30 s for the firmware check to show its dialog asking the user to register.
		runUntil(() -> dialog() != null && dialogText(dialog()).contains("Please register"), 30000);
		press(dialog(), "Register");
		// Polls until an intent started for a result is queued, then takes it off the queue.
		runUntil(() -> shadowOf(d.app).peekNextStartedActivityForResult() != null, 10000);
		IntentForResult started = shadowOf(d.app).getNextStartedActivityForResult();
		// The form is started with request code 6, carrying the serial and lot read from the unit
		// and the boat manufacturer list from CHOICES.
		assertEquals(6, started.requestCode);
		Intent intent = started.intent;
		assertEquals(Registration.class.getName(), intent.getComponent().getClassName());
		assertEquals("123456", intent.getStringExtra("SerialNo"));
		assertEquals("12345", intent.getStringExtra("LotNo"));
		assertEquals(CHOICES.getProperty("boatmfg"), intent.getStringExtra("BoatMfg"));

		// Building Registration from this same intent gives the form exactly the extras the app
		// sent.
		reg = Robolectric.buildActivity(Registration.class, intent).setup().get();
		assertEquals("123456", text(R.id.text_edit_serial_no));
		assertEquals("12345", text(R.id.text_edit_lot_no));
		// Each spinner lists its CHOICES entries after a leading "--SELECT--", built by select.
		assertEquals(select(CHOICES.getProperty("boatlength")), items(R.id.edit_spinner_boat_length));
		assertEquals(select(CHOICES.getProperty("boattype")), items(R.id.edit_spinner_boat_type));
		assertEquals(select(CHOICES.getProperty("boatmfg")), items(R.id.edit_spinner_boat_manufacturer));
		assertEquals(select(CHOICES.getProperty("purchaseplace")), items(R.id.edit_spinner_place_purchase));
		List<String> radios = texts(R.id.radioGroup_hear_about);
		assertEquals(Arrays.asList(CHOICES.getProperty("tracking1").split(",")), radios);
		// The first "hear about" radio starts checked, so tracking1 has a value even if the user
		// picks none.
		assertTrue(((RadioButton) child(R.id.radioGroup_hear_about, 0)).isChecked());
		assertEquals(Arrays.asList(CHOICES.getProperty("tracking2").split(",")), texts(R.id.relative_checkbox));
		// The country starts as UNITED STATES, which shows the state spinner and hides the typed
		// state field.
		assertEquals("UNITED STATES", ((Spinner) reg.findViewById(R.id.spinner_country)).getSelectedItem());
		assertTrue(reg.findViewById(R.id.spinner_state).isShown());
		assertFalse(reg.findViewById(R.id.edit_state).isShown());

		// The seven required fields, each asked for in turn while it is empty.
		register();
		// Each press reports only the first empty required field, in this fixed order; filling it
		// moves the toast on to the next one.
		assertEquals("Please Enter User First Name", toast());
		type(R.id.edit_first_name, "Ada");
		register();
		assertEquals("Please Enter User Last Name", toast());
		type(R.id.edit_last_name, "Lake");
		register();
		assertEquals("Please Enter User Address 1", toast());
		type(R.id.edit_address_1, "1 Harbor Road");
		register();
		assertEquals("Please Enter User City", toast());
		type(R.id.edit_city, "Tampa");
		register();
		assertEquals("Please Enter User State", toast());
		// The state is chosen by name, but the stored value checked below is its code FL.
		choose(R.id.spinner_state, "Florida");
		register();
		assertEquals("Please Enter Zip Number", toast());
		type(R.id.edit_zip, "33601");
		register();
		assertEquals("Please Enter email Id", toast());
		type(R.id.edit_email, "ada@example.com");
		// With all seven fields filled, the press goes to the server, and submit waits for its
		// answer dialog.
		AlertDialog answer = submit();

		assertEquals("Thank you for registering your unit.", shadowOf(answer).getMessage().toString());
		press(answer, "Ok");
		// Ok on the thanks dialog finishes the form with RESULT_OK.
		assertTrue(reg.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// WebServiceStandIn keeps the submitted fields by serial number; tracking1 holds the text
		// of the preselected first radio.
		Map<String, String> stored = WebServiceStandIn.registration("123456");
		assertEquals("Ada", stored.get("firstname"));
		assertEquals("FL", stored.get("state"));
		assertEquals("UNITED STATES", stored.get("country"));
		assertEquals("12345", stored.get("lotnumber"));
		assertEquals(radios.get(0), stored.get("tracking1"));

		// Delivers the form's result back to the first activity; after that, Continue on its
		// screen is enabled.
		shadowOf(d.app).receiveResult(intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
		run(50);
		assertTrue(d.view(R.id.button_continue).isEnabled());

		// The next check finds the serial registered: flag 0, the welcome and the firmware prompt.
		close(d);
		AppDriver again = AppDriver.open(unit);
		again.connect(unit);
		// Waits for a dialog other than the thanks dialog that mentions a firmware update.
		runUntil(() -> dialog() != answer && dialogText(dialog()).contains("Firmware Update"), 30000);
		assertEquals("Welcome back. Your unit is registered.",
				((TextView) again.view(R.id.text_welcome_main_scr)).getText().toString());
	}

	/** "Other" choices, the last fishing type and a radio with a "(hint)" each reveal a field; others hide it. */
	@Test
	public void choicesRevealTheirFields() {
		openForm();
		// Before any choice is made, none of the optional fields is visible.
		assertFalse(shown(R.id.edit_dealer_name) || shown(R.id.edit_boat_type) || shown(R.id.edit_fishing_type)
				|| shown(R.id.edit_hear_about));

		// "Other" as place of purchase reveals the dealer fields, with a state spinner for the
		// default country.
		choose(R.id.edit_spinner_place_purchase, "Other");
		for (int id : new int[] {R.id.edit_dealer_name, R.id.edit_dealer_phone, R.id.edit_dealer_city,
				R.id.edit_spinner_dealer_country, R.id.spinner_dealer_state})
			assertTrue(shown(id));
		// A non-US dealer country swaps the dealer state spinner for the text field with id
		// edit_spinner_dealer_state.
		choose(R.id.edit_spinner_dealer_country, "CANADA");
		assertTrue(shown(R.id.edit_spinner_dealer_state));
		assertFalse(shown(R.id.spinner_dealer_state));
		// Any place other than "Other" hides all the dealer fields again, the country included.
		choose(R.id.edit_spinner_place_purchase, "Boat Show");
		assertFalse(shown(R.id.edit_dealer_name) || shown(R.id.edit_spinner_dealer_state)
				|| shown(R.id.edit_spinner_dealer_country));

		choose(R.id.edit_spinner_boat_type, "Other");
		assertTrue(shown(R.id.title_if_other_boat_type) && shown(R.id.edit_boat_type));
		choose(R.id.edit_spinner_boat_manufacturer, "Other");
		assertTrue(shown(R.id.title_if_other_boat_manufacturer) && shown(R.id.edit_boat_manufacturer));
		// Choosing any type other than "Other" hides the typed boat type again.
		choose(R.id.edit_spinner_boat_type, "Pontoon");
		assertFalse(shown(R.id.edit_boat_type));

		ViewGroup checks = (ViewGroup) reg.findViewById(R.id.relative_checkbox);
		((CheckBox) checks.getChildAt(0)).setChecked(true);
		// Only the last check box reveals the fishing-type field; ticking the first one leaves it
		// hidden, and unticking the last one hides it again.
		assertFalse(shown(R.id.edit_fishing_type));
		((CheckBox) checks.getChildAt(checks.getChildCount() - 1)).setChecked(true);
		assertTrue(shown(R.id.edit_fishing_type));
		((CheckBox) checks.getChildAt(checks.getChildCount() - 1)).setChecked(false);
		assertFalse(shown(R.id.edit_fishing_type));

		EditText hearAbout = reg.findViewById(R.id.edit_hear_about);
		// A radio whose text ends in a bracketed part shows the field with that part as its hint.
		// "Other" gets the hint "Please Specify", and a plain radio such as "Friend" hides the
		// field.
		radio("Magazine (which one?)").setChecked(true);
		assertTrue(hearAbout.isShown());
		assertEquals("which one?", hearAbout.getHint().toString());
		radio("Other").setChecked(true);
		assertEquals("Please Specify", hearAbout.getHint().toString());
		radio("Friend").setChecked(true);
		assertFalse(hearAbout.isShown());
	}

	/** Outside the US the state is typed; what the server refuses (result 0) leaves the user on the form. */
	@Test
	public void formOutsideTheUsSendsItsTypedFields() {
		openForm();
		// Outside the US the typed state field replaces the state spinner, and its text is what
		// gets sent.
		choose(R.id.spinner_country, "CANADA");
		assertTrue(shown(R.id.edit_state));
		assertFalse(shown(R.id.spinner_state));
		type(R.id.edit_first_name, "Ada");
		type(R.id.edit_last_name, "Lake");
		type(R.id.edit_address_1, "1 Harbor Road");
		type(R.id.edit_city, "Kingston");
		type(R.id.edit_state, "Ontario");
		type(R.id.edit_zip, "K7L 1A1");
		type(R.id.edit_phone, "613-555-0100");
		choose(R.id.edit_spinner_place_purchase, "Other");
		type(R.id.edit_dealer_name, "Lakeside Marine");
		choose(R.id.edit_spinner_dealer_country, "CANADA");
		type(R.id.edit_spinner_dealer_state, "Quebec");
		choose(R.id.edit_spinner_boat_type, "Other");
		type(R.id.edit_boat_type, "Catamaran");
		radio("Magazine (which one?)").setChecked(true);
		type(R.id.edit_hear_about, "Boating Monthly");
		ViewGroup checks = (ViewGroup) reg.findViewById(R.id.relative_checkbox);
		((CheckBox) checks.getChildAt(0)).setChecked(true);
		((CheckBox) checks.getChildAt(checks.getChildCount() - 1)).setChecked(true);
		type(R.id.edit_fishing_type, "Carp");

		// For this malformed address the answer dialog mentions a valid email; after Ok the form
		// stays open and nothing is stored for the serial.
		type(R.id.edit_email, "ada.example.com");
		AlertDialog refused = submit();
		assertTrue(dialogText(refused), dialogText(refused).contains("valid email"));
		press(refused, "Ok");
		assertFalse(reg.isFinishing());
		assertNull(WebServiceStandIn.registration("123456"));

		type(R.id.edit_email, "ada@example.com");
		// With WebServiceStandIn.failing set, the request ends in an "In Exception :" toast and
		// the form stays open.
		WebServiceStandIn.failing = true;
		register();
		// String.valueOf turns a missing toast into "null", so the poll does not throw before a
		// toast appears.
		runUntil(() -> String.valueOf(toast()).startsWith("In Exception :"), 10000);
		assertFalse(reg.isFinishing());
		WebServiceStandIn.failing = false;

		// After failing is cleared, the same form is accepted and the activity finishes.
		press(submit(), "Ok");
		assertTrue(reg.isFinishing());
		Map<String, String> stored = WebServiceStandIn.registration("123456");
		assertEquals("Ontario", stored.get("state"));
		assertEquals("613-555-0100", stored.get("phone"));
		assertEquals("CANADA", stored.get("country"));
		assertEquals("Other", stored.get("purchaseplace"));
		assertEquals("Lakeside Marine", stored.get("dealername"));
		assertEquals("Quebec", stored.get("dealerstate"));
		assertEquals("CANADA", stored.get("dealercountry"));
		// A revealed field is sent after its choice and a colon, as in "Other:Catamaran". Ticked
		// boxes are joined by commas, so the first box plus "Other" with "Carp" gives
		// "Bass,Other:Carp".
		assertEquals("Other:Catamaran", stored.get("boattype"));
		assertEquals("Magazine (which one?):Boating Monthly", stored.get("tracking1"));
		assertEquals("Bass,Other:Carp", stored.get("tracking2"));
	}

	/** Opens Registration as BluetoothChat starts it for one unit, with the stand-in's choices. */
	private void openForm() {
		// Same extras as the intent checked in the first test, but with every list taken from
		// CHOICES.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Registration.class)
				.putExtra("SerialNo", "123456").putExtra("LotNo", "12345")
				.putExtra("BoatLength", CHOICES.getProperty("boatlength"))
				.putExtra("BoatType", CHOICES.getProperty("boattype"))
				.putExtra("BoatMfg", CHOICES.getProperty("boatmfg"))
				.putExtra("PurchasePlace", CHOICES.getProperty("purchaseplace"))
				.putExtra("Tracking1", CHOICES.getProperty("tracking1"))
				.putExtra("Tracking2", CHOICES.getProperty("tracking2"));
		reg = Robolectric.buildActivity(Registration.class, intent).setup().get();
	}

	private void register() {
		// Runs the looper only briefly; it does not wait for a network answer, which is what
		// submit is for.
		reg.findViewById(R.id.button_register).performClick();
		run(20);
	}

	/** Presses Register on a complete form and waits for the server's answer. */
	private AlertDialog submit() {
		// Remembers the dialog already shown so that only a new, showing dialog counts as the
		// answer; the wait lasts up to 10 s.
		AlertDialog before = dialog();
		register();
		runUntil(() -> dialog() != null && dialog() != before && dialog().isShowing(), 10000);
		return dialog();
	}

	private void type(int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	private void choose(int id, String item) {
		Spinner spinner = reg.findViewById(id);
		// Items are matched with equals on the adapter's item object; an absent item fails the
		// test with an AssertionError.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals(item)) {
				spinner.setSelection(i);
				// Runs the looper after setSelection so the spinner's selection listeners have
				// acted before the caller checks visibility.
				run(20);
				return;
			}
		throw new AssertionError("no " + item);
	}

	private boolean shown(int id) {
		// isShown is true only while this view and every ancestor are visible, so a field inside a
		// hidden container counts as hidden.
		return reg.findViewById(id).isShown();
	}

	private String text(int id) {
		return ((TextView) reg.findViewById(id)).getText().toString();
	}

	private View child(int id, int i) {
		return ((ViewGroup) reg.findViewById(id)).getChildAt(i);
	}

	/**
	 * Matches the full radio text, bracketed hint included, as in "Magazine (which one?)".
	 */
	private RadioButton radio(String text) {
		ViewGroup group = reg.findViewById(R.id.radioGroup_hear_about);
		for (int i = 0; i < group.getChildCount(); i++)
			if (((RadioButton) group.getChildAt(i)).getText().toString().equals(text))
				return (RadioButton) group.getChildAt(i);
		throw new AssertionError("no radio " + text);
	}

	/** The texts of a group's children (radio buttons, check boxes). */
	private List<String> texts(int id) {
		List<String> out = new ArrayList<>();
		ViewGroup group = reg.findViewById(id);
		// Only CompoundButton children are collected; other children of the group are skipped.
		for (int i = 0; i < group.getChildCount(); i++)
			if (group.getChildAt(i) instanceof CompoundButton)
				out.add(((CompoundButton) group.getChildAt(i)).getText().toString());
		return out;
	}

	private List<String> items(int id) {
		Spinner spinner = reg.findViewById(id);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < spinner.getCount(); i++)
			out.add(spinner.getItemAtPosition(i).toString());
		return out;
	}

	private static List<String> select(String choices) {
		// Copied into an ArrayList because the list from Arrays.asList is fixed-size and add(0,
		// ...) would throw; "A,B" becomes [--SELECT--, A, B].
		List<String> out = new ArrayList<>(Arrays.asList(choices.split(",")));
		out.add(0, "--SELECT--");
		return out;
	}
}
