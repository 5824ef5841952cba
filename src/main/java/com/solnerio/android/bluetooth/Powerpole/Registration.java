/*
 * Shows a product registration form, fills its dropdowns, radio buttons and check boxes from
 * comma-separated lists passed in the launching Intent, and posts the entered data over HTTPS as
 * an XML Customer document. A Register click checks the required fields in a fixed order, copies
 * the results into the str* fields and starts a RegistrationTask. That task calls RegisterCustomer
 * on a worker thread and hands the reply to the Handler built in onResume. The Handler parses the
 * reply and shows a dialog whose OK button either returns RESULT_OK and closes, or just dismisses,
 * depending on the result flag. Spinner and check-box listeners show or hide the free-text fields,
 * and the click handler later reads those fields through isShown.
 */
package com.solnerio.android.bluetooth.Powerpole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.xml.sax.SAXException;

public class Registration extends Activity {

	TextView titleDealerCity, titleDealerCountry, titleDealerName, titleDealerPhone, titleDealerState;
	TextView ifOtherBoatLength,ifOtherBoatMfg, ifOtherBoatType, edit_lotNo, edit_serialNo;
	/**
	 * Filled from the "SerialNo" and "LotNo" extras, shown in read-only TextViews and sent as the
	 * serialno and lotnumber elements.
	 */
	String serial_number = "", lotNumber = "";
	EditText editFirstName, editLastName, editAddress1, editAddress2,
				editCity, editState, editZip, editPhone, editDate, editEmail,
				editDealerName, editDealerPhone, editDealerCity, editDealerState, editBoatLength,editBoatMfg, editBoatType;

	EditText editHearAbout, editFishing;
	Button buttonRegister;
	Spinner spinnerCountry, spinnerState, spinnerDealerState, spinnerDealerCountry, spinnerBoatLength,spinnerBoatMfg, spinnerBoatType, spinnerPurchasePlace;
	RadioGroup radioGroup;
	LinearLayout layoutFishingCheck;
	/**
	 * radioList and radioTextList are filled together, so index i in one matches index i in the
	 * other. The submit code reads a label from radioTextList by the index of the checked button.
	 */
	ArrayList<RadioButton> radioList = new ArrayList<RadioButton>();
	ArrayList<String> radioTextList = new ArrayList<String>();
	/**
	 * Uses the same index pairing as the radio lists. The last check box is the one whose state
	 * shows or hides editFishing.
	 */
	ArrayList<CheckBox> checkList = new ArrayList<CheckBox>();
	ArrayList<String> checkTextList = new ArrayList<String>();
	ArrayList<String> purchasePlaceArray = new ArrayList<String>();
	ArrayList<String> dealerCountryArray = new ArrayList<String>();
	ArrayList<String> boatMfgArray = new ArrayList<String>();
	ArrayList<String> boatTypeArray = new ArrayList<String>();
	ArrayList<String> boatLengthArray = new ArrayList<String>();
	ArrayList<String> tracking1Array = new ArrayList<String>();
	ArrayList<String> tracking2Array = new ArrayList<String>();
	/**
	 * Loaded from R.array.state_code and indexed by a state spinner's position, so it must line up
	 * entry for entry with R.array.state_list.
	 */
	String[] stateCode;
	
	/**
	 * Date shown in and picked by the purchase-date dialog. mMonth is zero-based as in Calendar,
	 * so January is 0.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	
	/**
	 * Snapshot of the validated form. The Register click writes it just before a RegistrationTask
	 * starts, and that task reads it on its worker thread.
	 */
	String strEmailId = "";
	String strFirstname = "";
	String strLastname = "";
	String strAddress1 = "";
	String strAddress2 = "";
	String strCity = "";
	String strState = "";
	String strZip = "";
	String strCountry = "";
	String strPhone = "";
	String strPurchaseDate = "";
	String strPurchasePlace = "";
	String strDealerName = "";
	String strDealerPhone = "";
	String strDealerCity = "";
	String strDealerState = "";
	String strDealerCountry = "";
	String strBoatType = "";
	String strBoatLength = "";
	String strBoatMfg = "";
	String strTracking1 = "";
	String strTracking2 = "";
	
	/**
	 * Raw reply text, set by RegistrationTask before it sends message 1. The handler parses it on
	 * the main thread.
	 */
	String strRegResponse ="";

	/**
	 * A new task is created for each submission, because an AsyncTask instance can be executed
	 * only once.
	 */
	RegistrationTask regTask = null;
	
	/**
	 * Created in onResume. RegistrationTask posts message 1 when a reply arrives and message 2
	 * with an exception message.
	 */
	Handler handler;
	/**
	 * Binds the views, builds the extras-driven choices and wires every listener once, before the
	 * user can submit.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every findViewById call below depends on this layout being set first.
		setContentView(R.layout.registration_page);

		buttonRegister = (Button) findViewById(R.id.button_register);
		edit_lotNo = (TextView) findViewById(R.id.text_edit_lot_no);
		edit_serialNo = (TextView) findViewById(R.id.text_edit_serial_no);
		editDate = (EditText) findViewById(R.id.edit_date_purchased);
		titleDealerCity = (TextView) findViewById(R.id.title_dealer_city); 
		titleDealerCountry = (TextView) findViewById(R.id.title_dealer_country); 
		titleDealerName = (TextView) findViewById(R.id.title_dealer_name); 
		titleDealerPhone = (TextView) findViewById(R.id.title_dealer_phone); 
		titleDealerState = (TextView) findViewById(R.id.title_dealer_state);
		ifOtherBoatLength = (TextView) findViewById(R.id.title_if_other_boat_length);
		ifOtherBoatMfg = (TextView) findViewById(R.id.title_if_other_boat_manufacturer);
		ifOtherBoatType = (TextView) findViewById(R.id.title_if_other_boat_type);
		editDealerName = (EditText) findViewById(R.id.edit_dealer_name);
		editDealerCity = (EditText) findViewById(R.id.edit_dealer_city);
		editDealerPhone = (EditText) findViewById(R.id.edit_dealer_phone);
		editDealerState = (EditText) findViewById(R.id.edit_spinner_dealer_state);
		editHearAbout = (EditText) findViewById(R.id.edit_hear_about);
		editFishing = (EditText) findViewById(R.id.edit_fishing_type);
		editFirstName = (EditText) findViewById(R.id.edit_first_name);
		editLastName = (EditText) findViewById(R.id.edit_last_name);
		editCity = (EditText) findViewById(R.id.edit_city);
		editAddress1 = (EditText) findViewById(R.id.edit_address_1);
		editAddress2 = (EditText) findViewById(R.id.edit_address_2);
		editState = (EditText) findViewById(R.id.edit_state);
		editEmail = (EditText) findViewById(R.id.edit_email);
		editZip = (EditText) findViewById(R.id.edit_zip);
		editPhone = (EditText) findViewById(R.id.edit_phone);
		editBoatLength= (EditText) findViewById(R.id.edit_boat_length);
		editBoatMfg= (EditText) findViewById(R.id.edit_boat_manufacturer);
		editBoatType= (EditText) findViewById(R.id.edit_boat_type);

		spinnerBoatLength = (Spinner) findViewById(R.id.edit_spinner_boat_length);
		spinnerBoatMfg = (Spinner) findViewById(R.id.edit_spinner_boat_manufacturer);
		spinnerBoatType = (Spinner) findViewById(R.id.edit_spinner_boat_type);
		spinnerPurchasePlace = (Spinner) findViewById(R.id.edit_spinner_place_purchase);
		spinnerDealerCountry = (Spinner) findViewById(R.id.edit_spinner_dealer_country);
		spinnerState = (Spinner) findViewById(R.id.spinner_state);
		spinnerDealerState = (Spinner) findViewById(R.id.spinner_dealer_state);
		spinnerCountry = (Spinner) findViewById(R.id.spinner_country);

		layoutFishingCheck = (LinearLayout) findViewById(R.id.relative_checkbox);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup_hear_about);

		Bundle extras = getIntent().getExtras();
		// The extras-driven lists are built only when the Intent carries extras. The serial and
		// lot extras are shown exactly as given.
		if (extras != null) {
			serial_number = extras.getString("SerialNo");
			edit_serialNo.setText(serial_number);
			lotNumber = extras.getString("LotNo");
			edit_lotNo.setText(lotNumber);
			
			String str_boatlengthArray = extras.getString("BoatLength");
			// getArrayFromString puts "--SELECT--" at index 0, so each boat and purchase spinner
			// starts on that entry, and the submit code maps it to an empty value.
			boatLengthArray = getArrayFromString(str_boatlengthArray);
			ArrayAdapter<String> boatLengthAdapter= new ArrayAdapter<String>(this,
					R.layout.drop_down_items, boatLengthArray);
			spinnerBoatLength.setAdapter(boatLengthAdapter);

			String str_boatTypeArray = extras.getString("BoatType");
			boatTypeArray = getArrayFromString(str_boatTypeArray);
			ArrayAdapter<String> boatTypeAdapter = new ArrayAdapter<String>(this, 
					R.layout.drop_down_items, boatTypeArray);
			spinnerBoatType.setAdapter(boatTypeAdapter);

			String str_boatMfgArray = extras.getString("BoatMfg");
			boatMfgArray = getArrayFromString(str_boatMfgArray);
			ArrayAdapter<String> boatMfgAdapter = new ArrayAdapter<String>(this, 
					R.layout.drop_down_items, boatMfgArray);
			spinnerBoatMfg.setAdapter(boatMfgAdapter);
			
			String str_purchasePlaceArray = extras.getString("PurchasePlace");
			purchasePlaceArray = getArrayFromString(str_purchasePlaceArray);
			ArrayAdapter<String> purchasePlaceAdapter = new ArrayAdapter<String>(this, 
					R.layout.drop_down_items, purchasePlaceArray);
			spinnerPurchasePlace.setAdapter(purchasePlaceAdapter);
			
		
			String str_tracking1Array = extras.getString("Tracking1");
			// Tracking lists get no select entry, so every item becomes its own radio button or
			// check box.
			tracking1Array = getArrayForTracking(str_tracking1Array);
			
			for(int i = 0; i < tracking1Array.size(); i++) {
				Log.d("Tracking Array", i + " " + tracking1Array.get(i));
			}
			
			// Each radio button is added to the RadioGroup, which keeps at most one checked, and
			// is recorded in both parallel lists.
			for (int i = 0; i < tracking1Array.size(); i++) {
				RadioButton radio = new RadioButton(this);
				radio.setText(tracking1Array.get(i));
				Log.d("Adding to RadioList", i + " " + tracking1Array.get(i));
				radioGroup.addView(radio);
				radioList.add(radio);
				radioTextList.add(tracking1Array.get(i));
				
				
			}
			// A checked label of "Other" shows editHearAbout with the hint "Please Specify". A
			// label containing "(" shows it with the bracketed text as the hint, e.g. "Magazine
			// (Which one?)" gives "Which one?". Any other label hides it. Unchecking does nothing,
			// because the newly checked button's own callback sets the state.
			for(int i = 0; i < radioList.size(); i++) {
				radioList.get(i).setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						
						if (isChecked) {
							if(buttonView.getText().toString().trim().equalsIgnoreCase("Other")) {
								editHearAbout.setHint("Please Specify");
								editHearAbout.setVisibility(View.VISIBLE);
							} else if(containsBracket(buttonView.getText().toString())) {
								String str = checkForBracket(buttonView.getText().toString());
								editHearAbout.setHint(str);
								editHearAbout.setVisibility(View.VISIBLE);
							} else {
								editHearAbout.setVisibility(View.GONE);
							}
						
						}
							
					
					}
				});
			}
			
			stateCode = getResources().getStringArray(R.array.state_code);
			
			// Checking the first button after the listeners are attached makes its listener run
			// once, so editHearAbout starts in the state that matches the default choice.
			radioList.get(0).setChecked(true);	
			
			
			String str_tracking2Array = extras.getString("Tracking2");
			tracking2Array = getArrayForTracking(str_tracking2Array);
			
			// Check boxes are appended to layoutFishingCheck in list order, so the last tracking
			// item becomes the last check box.
			for (int i = 0; i < tracking2Array.size(); i++) {
				CheckBox check = new CheckBox(this);
				check.setText(tracking2Array.get(i));
				checkList.add(check);
				checkTextList.add(tracking2Array.get(i));
				layoutFishingCheck.addView(check);

			}
		} 
		
		// The date picker opens on today's date until the user picks another.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		// One adapter backs both country spinners, so both list the same entries.
		ArrayAdapter<CharSequence> countryAdapter = ArrayAdapter
				.createFromResource(this, R.array.country_list,
						R.layout.drop_down_items);

		spinnerDealerCountry.setAdapter(countryAdapter);
		spinnerCountry.setAdapter(countryAdapter);
		// Both spinners start at index 221 of R.array.country_list. The country listeners below
		// compare the selected entry with "UNITED STATES" to choose between the state spinner and
		// the free-text state field.
		spinnerDealerCountry.setSelection(221);
		spinnerCountry.setSelection(221);

		ArrayAdapter<CharSequence> stateAdapter = ArrayAdapter
				.createFromResource(this, R.array.state_list,
						R.layout.drop_down_items);

		// Both state spinners share one adapter. The positions they return are used to index
		// stateCode.
		spinnerDealerState.setAdapter(stateAdapter);
		spinnerState.setAdapter(stateAdapter);
		
		// Any touch opens the date dialog. Returning true consumes the event, so the EditText's
		// own touch handling does not run and the text changes only through mDateSetListener.
		editDate.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				showDialog(DATE_DIALOG_ID);
				return true;
			}
		});
		
		// Spinners report their first selection through onItemSelected after layout, so these
		// listeners also set the starting visibility. Choosing "Other" shows the free-text boat
		// type and its title, and any other entry hides both.
		spinnerBoatType.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(spinnerBoatType.getSelectedItem().equals("Other")) {
					ifOtherBoatType.setVisibility(View.VISIBLE);
					editBoatType.setVisibility(View.VISIBLE);
				} else {
					ifOtherBoatType.setVisibility(View.GONE);
					editBoatType.setVisibility(View.GONE);
					
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		// Applies the same "Other" switch to the boat manufacturer field and its title.
		spinnerBoatMfg.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(spinnerBoatMfg.getSelectedItem().equals("Other")) {
					ifOtherBoatMfg.setVisibility(View.VISIBLE);
					editBoatMfg.setVisibility(View.VISIBLE);
				} else {
					ifOtherBoatMfg.setVisibility(View.GONE);
					editBoatMfg.setVisibility(View.GONE);
					
				}
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});

		spinnerDealerCountry.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// An exact, case-sensitive match on "UNITED STATES" shows the dealer state
				// spinner. Any other country uses the free-text dealer state field instead.
				if(spinnerDealerCountry.getSelectedItem().equals("UNITED STATES")) {
					spinnerDealerState.setVisibility(View.VISIBLE);
					editDealerState.setVisibility(View.GONE);
				} else {
					spinnerDealerState.setVisibility(View.GONE);
					editDealerState.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
				
			}
		});
		
		spinnerCountry.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Applies the same switch to the customer's own state. The click handler checks
				// editState.isShown() to decide which of the two to read.
				if(spinnerCountry.getSelectedItem().equals("UNITED STATES")) {
					spinnerState.setVisibility(View.VISIBLE);
					editState.setVisibility(View.GONE);
				} else {
					spinnerState.setVisibility(View.GONE);
					editState.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		spinnerPurchasePlace.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				

				// "Other" reveals the dealer name, phone, city, state spinner and country fields
				// with their titles, and other entries hide them.
				if(spinnerPurchasePlace.getSelectedItem().equals("Other")) {
					editDealerName.setVisibility(View.VISIBLE);
					editDealerPhone.setVisibility(View.VISIBLE);
					editDealerCity.setVisibility(View.VISIBLE);
					spinnerDealerState.setVisibility(View.VISIBLE);
					spinnerDealerCountry.setVisibility(View.VISIBLE);
					
					titleDealerCity.setVisibility(View.VISIBLE);
					titleDealerCountry.setVisibility(View.VISIBLE);
					titleDealerName.setVisibility(View.VISIBLE);
					titleDealerPhone.setVisibility(View.VISIBLE);
					titleDealerState.setVisibility(View.VISIBLE);
				} else {
					editDealerName.setVisibility(View.GONE);
					editDealerPhone.setVisibility(View.GONE);
					editDealerCity.setVisibility(View.GONE);
					editDealerState.setVisibility(View.GONE);
					spinnerDealerCountry.setVisibility(View.GONE);
					
					titleDealerCity.setVisibility(View.GONE);
					titleDealerCountry.setVisibility(View.GONE);
					titleDealerName.setVisibility(View.GONE);
					titleDealerPhone.setVisibility(View.GONE);
					titleDealerState.setVisibility(View.GONE);
					spinnerDealerState.setVisibility(View.GONE);
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	
		// Only the last check box gets a listener here. Checking it shows editFishing and
		// unchecking hides it.
		checkList.get(checkList.size() - 1)
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (checkList.get(checkList.size() - 1).isChecked()) {
							editFishing.setVisibility(View.VISIBLE);

						} else {
							editFishing.setVisibility(View.GONE);

						}

					}
				});

		// Required fields are checked in turn through nested branches, so only the first empty one
		// is reported by a Toast and nothing is sent. The task starts only in the innermost
		// branch, after first name, last name, address 1, city, state, zip and email are all
		// present.
		buttonRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				String FirstName,
				 LastName,
				 Address1,
				 Address2,
				 UserCountry,
				 UserCity,
				 UserState,
				 ZipNumber,
				 UserPhone,
				 DatePurchased,
				 PurchasePlace,
				 DealerName, DealerCity, DealerState, DealerPhone, DealerCountry, BoatType, BoatLength, BoatMfg;
				
				 // These start empty, so optional values that the branches below skip are sent as
				 // empty elements.
				 DealerName = "";
				 DealerCity = "";
				 DealerState = "";
				 DealerPhone = "";
				 DealerCountry = "";
				 UserPhone = "";
				 DatePurchased = "";
				 BoatLength = "";
						 
				if(editFirstName.getText().toString().equals(""))
				{
					Toast.makeText(Registration.this, "Please Enter User First Name", Toast.LENGTH_LONG).show();
				}
				else
				{
					FirstName =editFirstName.getText().toString();
					if(editLastName.getText().toString().equals(""))
					{
						Toast.makeText(Registration.this, "Please Enter User Last Name", Toast.LENGTH_LONG).show();
					}
					else 
					{
						LastName = editLastName.getText().toString();
						if(editAddress1.getText().toString().equals(""))
						{
							Toast.makeText(Registration.this, "Please Enter User Address 1", Toast.LENGTH_LONG).show();
					
						}
						else
						{
							Address1 = editAddress1.getText().toString();
							if(editAddress2.getText().toString().equals(""))
							{
								Address2 = "";
							}
							else 
							{
								Address2 = editAddress2.getText().toString();
							}
							// The country is always taken from the spinner and has no empty check.
							UserCountry = spinnerCountry.getSelectedItem().toString();
							
							if(editCity.getText().toString().equals(""))
							{
								Toast.makeText(Registration.this, "Please Enter User City", Toast.LENGTH_LONG).show();
								
								
							}
							else
							{
								UserCity = editCity.getText().toString();
								// isShown is true only when the view and all its ancestors are
								// visible, so this follows the country spinner's choice. Both
								// state branches return directly on failure instead of nesting.
								if(editState.isShown())
								{
									if(editState.getText().toString().equals(""))
									{
										Toast.makeText(Registration.this, "Please Enter User State", Toast.LENGTH_LONG).show();
										return;
									}
									else
									{
										UserState = editState.getText().toString();
										
									}
								} 
								else
								{
									if(spinnerState.getSelectedItem().toString().equalsIgnoreCase("--SELECT--"))
									{
										Toast.makeText(Registration.this, "Please Enter User State", Toast.LENGTH_LONG).show();
										return;
									}
									else
									{
										// A spinner choice sends the code at the same position in
										// stateCode, not the displayed name.
										UserState = stateCode[spinnerState.getSelectedItemPosition()];
										
									}
								}
								if(editZip.getText().toString().equals(""))
								{
									Toast.makeText(Registration.this, "Please Enter Zip Number", Toast.LENGTH_LONG).show();
									
								}
								else
								{
									ZipNumber = editZip.getText().toString();
								
									if(editEmail.getText().toString().equals(""))
									{
										Toast.makeText(Registration.this, "Please Enter email Id", Toast.LENGTH_LONG).show();
										
									}
									else
									{
										String emailId = editEmail.getText().toString();
										// Phone and purchase date are optional and stay empty when
										// blank.
										UserPhone = editPhone.getText().toString();
									
										if(editDate.getText().toString().equals(""))
										{
											
										}
										else{
										
										DatePurchased = editDate.getText().toString();
										}
										// "--SELECT--" sends an empty purchase place. "Other"
										// sends "Other" plus whichever dealer fields are filled.
										// Any other place sends its own name and clears every
										// dealer field.
										if(spinnerPurchasePlace.getSelectedItem().toString().equalsIgnoreCase("--SELECT--"))
										{
											PurchasePlace = "";
											
										}
										
										else if(spinnerPurchasePlace.getSelectedItem().toString().equalsIgnoreCase("Other")) {
											
											PurchasePlace = spinnerPurchasePlace.getSelectedItem().toString();
											if(editDealerName.getText().toString().equals(""))
											{
												
											}
											else
											{
												DealerName = editDealerName.getText().toString();
												
												
											}
											if(editDealerCity.getText().toString().equals(""))
											{
												
											}
											else
											{
												DealerCity = editDealerCity.getText().toString();
												
											}

											if(editDealerPhone.getText().toString().equals(""))
											{
											
											}
											else
											{
												DealerPhone = editDealerPhone.getText().toString();

											}

											// Dealer state comes from the text field when it is
											// visible. Otherwise it comes from stateCode at the
											// dealer spinner's position, unless that spinner is on
											// "--SELECT--".
											if(editDealerState.isShown())
											{
												if(editDealerState.getText().toString().equals(""))
												{
												
												}
												else
												{
													DealerState = editDealerState.getText().toString();
													
												}
												
											}
											else 
											{
												if(spinnerDealerState.getSelectedItem().toString().equalsIgnoreCase("--SELECT--")) {
													
												}
												else 
												{
													DealerState = stateCode[spinnerDealerState.getSelectedItemPosition()];
												}
											}
											// The dealer country is read from the spinner even
											// when it is still on its preselected entry.
											DealerCountry = spinnerDealerCountry.getSelectedItem().toString();
										}
										else
										{
											PurchasePlace = spinnerPurchasePlace.getSelectedItem().toString();
											DealerName = "";
											DealerCity = "";
											DealerPhone = "";
											DealerState = "";
											DealerCountry = "";
										}
										
										// When the other-length title is shown, nothing is
										// assigned and BoatLength stays empty. Otherwise
										// "--SELECT--" gives an empty value and any other entry is
										// sent as its text.
										if(ifOtherBoatLength.isShown()){
											if(editBoatLength.getText().toString().equals("")){}
											else if(editBoatLength.getText().toString().equalsIgnoreCase("Please Specify")){}
										} 
										else if(spinnerBoatLength.getSelectedItem().toString().equalsIgnoreCase("--SELECT--")){
											BoatLength = "";
										} else {
											BoatLength = spinnerBoatLength.getSelectedItem().toString();
										}
										
										// With the free-text field visible, typed text such as
										// "Pontoon" gives "Other:Pontoon", while blank text or
										// "Please Specify" gives plain "Other". Otherwise
										// "--SELECT--" maps to empty and any other entry is sent
										// as shown.
										if(ifOtherBoatType.isShown()){
											if(editBoatType.getText().toString().equals("")){
												BoatType = "Other";
											}
											else if(!editBoatType.getText().toString().equalsIgnoreCase("Please Specify")){
												BoatType = "Other:" + editBoatType.getText().toString();
												
											} else BoatType = "Other";
										} 
										else if(spinnerBoatType.getSelectedItem().toString().equalsIgnoreCase("--SELECT--")){
											BoatType = "";
										} else {
											BoatType = spinnerBoatType.getSelectedItem().toString();
										}
										
										// The boat manufacturer follows the same rules as the boat
										// type.
										if(ifOtherBoatMfg.isShown()){
											if(editBoatMfg.getText().toString().equals("")){
												BoatMfg = "Other";
											}
											else if(!editBoatMfg.getText().toString().equalsIgnoreCase("Please Specify")){
												BoatMfg = "Other:" + editBoatMfg.getText().toString();
												
											} else BoatMfg = "Other";
										} 
										else if(spinnerBoatMfg.getSelectedItem().toString().equalsIgnoreCase("--SELECT--")){
											BoatMfg = "";
										} else {
											BoatMfg = spinnerBoatMfg.getSelectedItem().toString();
										}
										String temp ="";
										
										// The RadioGroup allows one checked button, so temp ends
										// as that button's label, or empty if none is checked.
										for (int i = 0; i < radioList.size(); i++) {
											if (radioList.get(i).isChecked()) {
												temp = radioTextList.get(i);
											}
										}
										
										String HearAboutTracking1;

										// Free text is appended after a colon unless it is blank
										// or equals the bracketed hint. For example, the label
										// "Magazine (Which one?)" with the text "Boating" gives
										// "Magazine (Which one?):Boating".
										if(editHearAbout.isShown()){
											if(editHearAbout.getText().toString().equals("")){
												HearAboutTracking1 = temp;
											}
											else if(editHearAbout.getText().toString().equalsIgnoreCase(checkForBracket(temp))){
												HearAboutTracking1 = temp;
											} else HearAboutTracking1 = temp + ":" + editHearAbout.getText().toString();
										} else {
											HearAboutTracking1 = temp;
										}
										//Tracking2
										
										ArrayList<String> checkedItems = new ArrayList<String>();
										String tempExtra = "";
										
										// Labels are collected in check-box order.
										for (int i = 0; i < checkList.size(); i++) { 
											if (checkList.get(i).isChecked())
												checkedItems.add(checkTextList.get(i));
										}
										// Extra fishing text counts only while editFishing is
										// visible, which follows the last check box, and it is
										// ignored when blank or "Please Specify".
										if(editFishing.isShown()) 
										{
											if(editFishing.getText().toString().equals(""))
											{
												tempExtra = "";
											}
											else if(editFishing.getText().toString().equalsIgnoreCase("Please Specify"))
											{
												tempExtra = "";
											} else {
												tempExtra = editFishing.getText().toString();
											}
										}
										
										String FishingTypeTracking2;
										// Checked labels are joined with commas and the extra text
										// follows a colon, e.g. "Bass" and "Other" checked with
										// "Carp" typed give "Bass,Other:Carp". With nothing
										// checked the value is empty.
										if (checkedItems.size() > 0) {
											String text = "";
										
											for (int i = 0; i < checkedItems.size(); i++) {
												if (i == checkedItems.size() - 1) {
													text = text + checkedItems.get(i);
												} else {
													text = text + checkedItems.get(i) + ",";
												}
											}
											if(tempExtra.equals("")) FishingTypeTracking2 = text;
											else FishingTypeTracking2 = text + ":" + tempExtra;
										} else FishingTypeTracking2 = "";
									
										// Copying into fields lets the background task read the
										// values after this listener has returned.
										strEmailId = emailId;
										strFirstname = FirstName;
										strLastname = LastName;
										strAddress1 = Address1;
										strAddress2 = Address2;
										strCity = UserCity;
										strState = UserState;
										strZip = ZipNumber;
										strCountry = UserCountry;
										strPhone = UserPhone;
										strPurchaseDate = DatePurchased;
										strPurchasePlace = PurchasePlace;
										strDealerName = DealerName;
										strDealerPhone = DealerPhone;
										strDealerCity = DealerCity;
										strDealerState = DealerState;
										strDealerCountry = DealerCountry;
										strBoatType = BoatType;
										strBoatLength = BoatLength;
										strBoatMfg = BoatMfg;
										strTracking1 = HearAboutTracking1;
										strTracking2 = FishingTypeTracking2;
										
										regTask = null;
										regTask = new RegistrationTask();
										// The reply arrives later through handler and nothing here
										// waits for it, so each further tap starts another
										// request.
										regTask.execute();
									}
								}
							}
						}	
					}
				}
		
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		
		// A Handler made with the no-argument constructor here is bound to the main thread's
		// looper, so handleMessage runs on the UI thread even though RegistrationTask sends from a
		// worker thread. It is rebuilt on every resume, and the task reads the field only when it
		// sends.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what)
				{
					case 1:
					{
						try 
						{
							ExampleHandlerRegCustomer myExampleHandler = new ExampleHandlerRegCustomer();
							// Xml.parse runs the SAX handler over the whole reply string. A
							// malformed reply throws SAXException, which is reported by a Toast.
							Xml.parse(strRegResponse, myExampleHandler);
							ParsedExampleDSRegsCust parsedExDataSetRegs =  myExampleHandler.getParsedData();
							// Flag "1" shows the server's message and, on OK, returns RESULT_OK to
							// the caller and closes. Flag "0" shows the message and leaves the
							// form open. Any other flag shows nothing.
							if(parsedExDataSetRegs.getResultFlag().equals("1"))
							{
								AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(Registration.this);
								myAlertDialog.setMessage(parsedExDataSetRegs.getErrorMessage());
								 myAlertDialog.setPositiveButton("Ok",
					                		new DialogInterface.OnClickListener() 
					                	{
							                  public void onClick(DialogInterface arg0, int arg1)
							                  {
							                	  Intent i=new Intent();
							        			  setResult(RESULT_OK, i);
							        			  finish();
						
							                  }
		                		});
								 myAlertDialog.show();
							}
							else if(parsedExDataSetRegs.getResultFlag().equals("0"))
							{
								AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(Registration.this);
								myAlertDialog.setMessage(parsedExDataSetRegs.getErrorMessage());
								 myAlertDialog.setPositiveButton("Ok",
					                		new DialogInterface.OnClickListener() 
					                	{
							                  public void onClick(DialogInterface arg0, int arg1)
							                  {
							
							                  }
		                		});
								 myAlertDialog.show();
							}
						}
						catch (SAXException e) 
						{
							e.printStackTrace();
							Toast.makeText(Registration.this, "In Exception :" + e.getMessage(), Toast.LENGTH_LONG).show();
						}
						
						break;
					}
					case 2:
						// Message 2 carries the exception message from RegistrationTask in
						// msg.obj.
						Toast.makeText(Registration.this, "In Exception :" + msg.obj, Toast.LENGTH_LONG).show();
						break;
				}
			}};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses return false without reaching super.onKeyDown. Other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The exit item finishes without setting a result, and false is returned for every item.
		switch (item.getItemId()) {
		case R.id.exit_register:

			finish();
			break;
		}

		return false;
	}

	/**
	 * Splits a comma-separated string and keeps the empty pieces between adjacent commas. j marks
	 * the start of the current piece, and lastitem is refreshed from j at the top of each pass, so
	 * after the loop it holds the final piece. For example, "Radio,TV,Other" gives Radio, TV,
	 * Other. An empty string gives a list with one empty item.
	 */
	public ArrayList<String> getArrayForTracking(String items) {

		ArrayList<String> arrayItem = new ArrayList<String>();
		
		int count = 0, j = 0;
		String lastitem = "";
		for (int i = 0; i < items.length(); i++) {
			
			lastitem = items.substring(j);
			
			if (items.charAt(i) == ',') {
				String str = items.substring(j, i);
				arrayItem.add(count, str);
				count++;
				j = i+1;
			} 
			
		}
		
		arrayItem.add(count, lastitem);
		
		return arrayItem;
	}
	
	/**
	 * Uses the same split as getArrayForTracking but puts "--SELECT--" at index 0. So "A,B" gives
	 * --SELECT--, A, B, and each spinner position is one higher than the item's place in the
	 * source string.
	 */
	public ArrayList<String> getArrayFromString(String items) {

		ArrayList<String> arrayItem = new ArrayList<String>();
		
		arrayItem.add(0,"--SELECT--");
		int count = 1, j = 0;
		String lastitem = "";
		for (int i = 0; i < items.length(); i++) {
			
			lastitem = items.substring(j);
			
			if (items.charAt(i) == ',') {
				String str = items.substring(j, i);
				arrayItem.add(count, str);
				Log.d("Item Added: ",  str);
				count++;
				j = i+1;
			} 
			
		}
		
		arrayItem.add(count, lastitem);
		Log.d("Item Added: ",  lastitem);
		
		return arrayItem;
	}
	
	private void updateDisplay() {
		
		// Calendar months count from 0, hence mMonth + 1. The text reads month/day/year followed
		// by a space, e.g. month index 2 and day 9 give "3/9/" and then the year. This text is
		// what is sent as purchasedate.
		editDate.setText(new StringBuilder().append(mMonth + 1).append("/")
				.append(mDay).append("/").append(mYear).append(" "));
		
	}

	 /**
	  * Stores the picked date in the three fields and writes it into editDate.
	  */
	 private DatePickerDialog.OnDateSetListener mDateSetListener =
		        new DatePickerDialog.OnDateSetListener() {
		            public void onDateSet(DatePicker view, int year,  
		                                  int monthOfYear, int dayOfMonth) {
		                mYear = year;
		                mMonth = monthOfYear;
		                mDay = dayOfMonth;
		                updateDisplay();		                
		            }
		        };

		/**
		 * showDialog keeps the dialog it creates for an id, so this normally runs once and later
		 * openings reuse the same picker. Ids other than DATE_DIALOG_ID give null.
		 */
		protected Dialog onCreateDialog(int id) {
			super.onCreateDialog(id);
		    switch (id) {
		        case DATE_DIALOG_ID:
		            return new DatePickerDialog(this,
		                        mDateSetListener,
		                        mYear, mMonth, mDay);
		    }
		    return null;
		}

		/**
		 * True when the string contains "(" anywhere. Used with checkForBracket to decide whether
		 * a radio label carries a hint.
		 */
		public boolean containsBracket(String input) {
			boolean found = false;
			for(int i = 0; i < input.length(); i++){
				if(input.charAt(i) == '(')found = true;
			}
			return found;
		}
		/**
		 * Returns the text after the last "(" up to, but not including, the final character, so
		 * "Press (Which title?)" gives "Which title?". A string without "(" gives null.
		 */
		public  String checkForBracket(String radioStr) {
			String radioStrB = null;
			Log.d("String sgfsdsdg :",radioStr);
			for(int i = 0; i < radioStr.length(); i++){
				if(radioStr.charAt(i) == '(') {
					radioStrB = radioStr.substring(i + 1, radioStr.length() -1);
					Log.d("In bracket : ",radioStr.substring(i + 1, radioStr.length() -1));
					
				}
			}
			return radioStrB;
		}

		// Escapes XML special characters in a field value
		private static String escapeXml(String value) {
			// TextUtils.htmlEncode replaces <, >, &, ' and " with entities. Null passes through,
			// and string concatenation then writes the text null.
			return value == null ? null : TextUtils.htmlEncode(value);
		}

		String RegisterCustomer(String emailId, String firstname, String lastname, String address1, String address2,
				String city, String state, String zip, String country, String phone, String purchasedate, String purchaseplace, 
				String dealername, String dealerphone, String dealercity, String dealerstate, String dealerCountry, String boattype,
				String boatlength, String boatmfg, String tracking1, String tracking2)throws Exception {

			// Each value is escaped before it is placed in its element. The serial and lot numbers
			// come from the Intent extras rather than from the parameters.
			String newCustomer = "<Customer xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://203.0.113.10/AndroidWebService\">"
					+ "<serialno>"+escapeXml(serial_number)+"</serialno>" +
					"<lotnumber>"+escapeXml(lotNumber)+"</lotnumber>" +
					"<producttype></producttype>" +
					"<emailid>"+escapeXml(emailId)+"</emailid>" +
					"<firstname>"+escapeXml(firstname)+"</firstname>" +
					"<lastname>"+escapeXml(lastname)+"</lastname>" +
					"<address1>"+escapeXml(address1)+"</address1>" +
					"<address2>"+escapeXml(address2)+"</address2>" +
					"<city>"+escapeXml(city)+"</city>" +
					"<state>"+escapeXml(state)+"</state>" +
					"<zip>"+escapeXml(zip)+"</zip>" +
					"<country>"+escapeXml(country)+"</country>" +
					"<phone>"+escapeXml(phone)+"</phone>" +
					"<purchasedate>"+escapeXml(purchasedate)+"</purchasedate>" +
					"<purchaseplace>"+escapeXml(purchaseplace)+"</purchaseplace>" +
					"<dealername>"+escapeXml(dealername)+"</dealername>" +
					"<dealerphone>"+escapeXml(dealerphone)+"</dealerphone>" +
					"<dealercity>"+escapeXml(dealercity)+"</dealercity>" +
					"<dealerstate>"+escapeXml(dealerstate)+"</dealerstate>" +
					"<dealercountry>"+escapeXml(dealerCountry)+"</dealercountry>" +
					"<boattype>"+escapeXml(boattype)+"</boattype>" +
					"<boatlength>"+escapeXml(boatlength)+"</boatlength>" +
					"<boatmfg>"+escapeXml(boatmfg)+"</boatmfg>" +
					"<tracking1>"+escapeXml(tracking1)+"</tracking1>" +
					"<tracking2>"+escapeXml(tracking2)+"</tracking2>" +
					"<User>USERNAME_PLACEHOLDER</User>" +
					"<UserP>PASSWORD_PLACEHOLDER</UserP>" +
					"</Customer>";

			// Prepare HTTP post
			URL postUrl = new URL("https://apps.vendor.example/AndroidWebService/MainService.svc/RegisterUsers");
			// openConnection does not connect yet, so the settings below must be applied before
			// getOutputStream opens the connection.
			HttpURLConnection connection = (HttpURLConnection) postUrl
					.openConnection();

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// Do not follow redirects
			connection.setInstanceFollowRedirects(false);

			// The body is posted as text/xml. Because redirects are not followed, a redirect reply
			// is read as the response itself.
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml");
			connection.setRequestProperty("Content-Language", "en-US");

			// Write data
			OutputStream os = connection.getOutputStream();
			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			os.write(newCustomer.getBytes());
			os.flush();
			// Read response
			BufferedReader rd;
			String line;
			StringBuffer response = new StringBuffer();
			// getInputStream throws for HTTP error statuses. RegistrationTask turns that exception
			// into message 2.
			rd = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			// readLine drops line breaks, so '\r' is appended after each line and the whole body
			// is returned as one string.
			while ((line = rd.readLine()) != null) {
				response.append(line);
				response.append('\r');
			}
			rd.close();
			line = response.toString();
			connection.disconnect();

			return line;
		}
		
		/**
		 * Runs RegisterCustomer off the main thread using the str* snapshot. The result goes out
		 * through the handler, and the Boolean returned is null in every path.
		 */
		public class RegistrationTask extends AsyncTask<Void, String, Boolean> 
		{
			@Override
			protected Boolean doInBackground(Void... arg0) 
			{
				try 
				{
					String resp = RegisterCustomer(strEmailId, strFirstname, strLastname, strAddress1, strAddress2,
							strCity, strState, strZip, strCountry, strPhone, strPurchaseDate, strPurchasePlace, 
							strDealerName, strDealerPhone, strDealerCity, strDealerState, strDealerCountry, strBoatType,
							strBoatLength, strBoatMfg, strTracking1, strTracking2);
					// The reply is stored in strRegResponse before message 1 is sent, so the
					// handler reads the complete text.
					if(resp != null)
					{
						strRegResponse = resp;
						handler.sendEmptyMessage(1);
					}
						
				}
				catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether from the network, the HTTP status or building the
					// request, is sent as message 2 with its message text.
					handler.obtainMessage(2, e.getMessage()).sendToTarget();
				}
				return null;
			}	
		}	
}
