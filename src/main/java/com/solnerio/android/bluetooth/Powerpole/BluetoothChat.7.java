package com.solnerio.android.bluetooth.Powerpole;

import Serialio.xmodem.XModemListener;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.kdom.Node;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;

@SuppressLint("DefaultLocale")
public class BluetoothChat extends Activity implements XModemListener {
	TableLayout _devicesTableLayout;
	private Button _continueButton;

	// Local Bluetooth adapter
	private BluetoothAdapter _bluetoothAdapter;

	private float _scale;
	
	/**
	 * The Handler binds to the thread that constructs the activity, which is the UI thread.
	 */
	private final Handler _UIThreadHandler = new Handler();
	int _userDefinedNameIndex = 0;
	
	/**
	 * Holds the views of one device-name row. hasBeenEdited marks rows saved since the table was
	 * built, which multiple-empty mode uses to pick the next row.
	 */
	private class UserDefinedNameControl {
		public TextView textView;
		public EditText editText;
		public ImageView iconImageView;
		public Button saveButton;
		public boolean hasBeenEdited;
		
		public UserDefinedNameControl(TextView tv, EditText et, ImageView iv, Button b) {
			this.textView = tv;
			this.editText = et;
			this.iconImageView = iv;
			this.saveButton = b;
		}
	}
	
	/**
	 * Pairs a bar with its label. value is shown on both, with the label as "N %".
	 */
	private class ProgressBarAndTextValue {
		public ProgressBar progressBar;
		public TextView textView;
		public int value;
		
		private ProgressBarAndTextValue(ProgressBar pb, TextView tv, int someValue)
		{
			progressBar = pb;
			textView = tv;
			value = someValue;
		}
	}
	
	private boolean _inNameEdit = false;
	private boolean _setEditIconVisibilities = false;
	private boolean _multipleEmptyUserDefinedNamesMode = false;

	private ActionBar _actionBar;
	private final List<UserDefinedNameControl> _userDefinedNameControls = new ArrayList<UserDefinedNameControl>();
	private final List<Spinner> spinnerlist = new ArrayList<Spinner>();
	private final List<TextView> textviewlist_DA = new ArrayList<TextView>();
	private final List<Button> buttonlist_up_DA = new ArrayList<Button>();
	private final List<Button> buttonlist_down_DA = new ArrayList<Button>();
	
	private int MIN_SPEED=0;
	private int MAX_SPEED=0;
	private int MOTOR_CAN_SPEED=0;
	private int HYBERNATION_HRS=0;
	private int RAMP_UP=0;
	private int RAMP_DOWN=0;
	private String BOTTOM_TYPE_RECEIVED="00";

	// Device name(s) shown in the title, separated by "/" when two are connected
	private String _displayDevicePowerPole = "";
	private TextView mTitle = null;
	private BluetoothChatService mChatService = null;
	
	/**
	 * Return the value of a node.
	 */
	public static String getCharacterDataFromElement(Element e) {
		// Only the first child is checked. Anything other than character data, including no child,
		// yields "".
		Node child = (Node) e.getFirstChild();
		String data = "";
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}
	
	/** Called when the activity is paused. */
	@Override
	public synchronized void onPause()
	{
		super.onPause();
	}
	
	/** Called to stop the activity (but is not destroyed yet). */
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	/** Called at the end of the full lifetime. */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stop the Bluetooth chat services
		if (mChatService != null)
			mChatService.stop();

		// Discovery is cancelled on destroy so the adapter does not keep scanning after the
		// activity is gone.
		if (_bluetoothAdapter != null)
		{
			_bluetoothAdapter.cancelDiscovery();
		}
	}
	
	/**
	 * Sends a message.
	 * 
	 * @param message
	 *            A string of text to send.
	 */
	public void sendMessage(String message)
	{
		// Check that we're actually connected before trying anything
		// (state 3 means connected)
		boolean state_connected = false;
		
		// State 3 is connected. In port/starboard mode, either side being connected is enough.
		if(mChatService.isSingle){
			if(mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.SINGLE)==3) {
				state_connected =true;
			}
		}
		else {
			if(mChatService.isPort || mChatService.isStarboard) {
				if(mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.PORT)==3) {
					state_connected = true;
				} else if(mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.STARBOARD)==3) {
					state_connected = true;
				}
			}
		}
		
		// An empty message is dropped silently, with no toast and no write.
		if(message.length()>0)
		{
			if (!state_connected)
			{
				Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT)
				.show();
			} else
			{
				// Get the message bytes and tell the BluetoothChatService to write
				byte[] send = message.getBytes();
				mChatService.write(send, BluetoothChatService.BT_SOCKET_DEVICE.NORMAL);
			}
		}

	}

	private int current_min_speed_read=0;
	/**
	 * Until values are read from the device, the max speed reads as 50 and the rest as 0.
	 */
	private int current_max_speed_read=50;
	private int current_motor_can_speed=0;
	private int current_hybernation_hours=0;
	private int current_ramp_up=0;
	private int current_ramp_down=0;
	private String current_bottom_type_read="00";
	
	private void createDeviceView(Cursor cursor, int spinnerListTtextArrayResId)
	{
		// The density-independent width is converted to pixels with rounding, e.g. scale 1.5 gives
		// (int)(135 + 0.5) = 135 and scale 2.0 gives 180.
		int edit_width_scaled = (int) (90 * _scale + 0.5f);
		// The do-while reads a row before moving, so the cursor must already be on a valid row. An
		// empty cursor must not reach this method.
		do
		{
			TableRow tr1_name=new TableRow(this);
			TextView tv = new TextView(this);
			tv.setTextSize(2, 18);
			tv.setText("Name:");
			tv.setHeight(87);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tr1_name.addView(tv);
			
			String nameActual = cursor.getString(cursor.getColumnIndex("name_bind"));
			String udname = cursor.getString(cursor.getColumnIndex("udname"));
			
			LinearLayout udNameControlLinearLayout = new LinearLayout(this);
			
			{
				EditText userDefinedNameEditText = new EditText(this);
				userDefinedNameEditText.setTextSize(2, 16);
				userDefinedNameEditText.setText(udname);
				userDefinedNameEditText.setHint(Html.fromHtml("<i>example: your boat<i>"));
				userDefinedNameEditText.setHintTextColor(Color.parseColor("#C0C0C0"));
				userDefinedNameEditText.setGravity(Gravity.CENTER_VERTICAL);
				
				// The tag holds "index|actual name"; when the field loses
				// focus the user-defined name is committed to the DB
				userDefinedNameEditText.setTag(Integer.toString(_userDefinedNameIndex) + "|" + nameActual);
				userDefinedNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View view, boolean hasFocus)
					{
						if (!hasFocus)
						{
							String enc = (String) ((EditText) view).getTag();
							// The index is the text before the first '|'. Only the text between
							// the first and second '|' is taken as the actual name.
							int index = Integer.parseInt(enc.split("\\|")[0]);
							String nameActual = enc.split("\\|")[1];
							// Losing focus commits the raw text, untrimmed. The save path trims
							// before committing.
							CommitUserDefinedName(nameActual,
									((EditText) view).getText().toString(), index);
						}
					}
				});
				
				udNameControlLinearLayout.addView(userDefinedNameEditText);
				
				// The cast holds only after addView, because the LinearLayout then supplies
				// LinearLayout.LayoutParams. Weight 1 lets the field take the free width.
				LinearLayout.LayoutParams ep = (LinearLayout.LayoutParams) userDefinedNameEditText.getLayoutParams();

				ep.weight = 1;
				userDefinedNameEditText.setLayoutParams(ep);
				
				TextView userDefinedNameTextView = new TextView(this);
				userDefinedNameTextView.setTextSize(2, 18);
				userDefinedNameTextView.setText(udname);
				userDefinedNameTextView.setGravity(Gravity.CENTER_VERTICAL);
				udNameControlLinearLayout.addView(userDefinedNameTextView);
				
				udNameControlLinearLayout.setMinimumHeight(90);
				udNameControlLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
				
				tr1_name.addView(udNameControlLinearLayout);
				
				_devicesTableLayout.addView (tr1_name, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				// The layout params become TableRow.LayoutParams only once the layout is inside a
				// TableRow. Span 2 stretches the name across two columns.
				TableRow.LayoutParams tllp = (TableRow.LayoutParams) udNameControlLinearLayout.getLayoutParams();
				tllp.span = 2;
				udNameControlLinearLayout.setLayoutParams(tllp);
				
				View.OnClickListener ocl = new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						String enc = (String) view.getTag();
						int index = Integer.parseInt(enc.split("\\|")[0]);
						String nameActual = enc.split("\\|")[1];
						
						// This lookup relies on the tag index matching the list position set up
						// when the row was built.
						UserDefinedNameControl udnc = _userDefinedNameControls.get(index);
						
						// A visible edit field means this click is a save; otherwise it starts an
						// edit.
						if (udnc.editText.getVisibility() == View.VISIBLE)
						{
							SQLiteDatabase database = openOrCreateDatabase("powerpole_device_list.db", Context.MODE_PRIVATE, null);
							Database.insureDBStructure(database);
							// The name is trimmed first, so the committed and displayed names have
							// no surrounding whitespace.
							udnc.editText.setText(udnc.editText.getText().toString().trim());
							CommitUserDefinedName(nameActual, udnc.editText.getText().toString(), index);
							udnc.textView.setText(udnc.editText.getText().toString().trim());
							udnc.editText.setVisibility(View.GONE);
							
							udnc.textView.setVisibility(View.VISIBLE);
							udnc.saveButton.setVisibility(View.GONE);
							udnc.hasBeenEdited = true;
							
							if (_multipleEmptyUserDefinedNamesMode)
							{
								UserDefinedNameControl nextEditUserDefinedNameControl = null;
								
								for (UserDefinedNameControl cd : _userDefinedNameControls)
								{
									// The current control is already marked edited, so it is
									// skipped even if it was saved empty. The first unedited row
									// with empty text is opened next.
									if (!cd.hasBeenEdited && cd.textView.getText().toString().length() < 1)
									{
										nextEditUserDefinedNameControl = cd;
										udnc.iconImageView.setVisibility(View.GONE);
										udnc.saveButton.setVisibility(View.GONE);
										break;
									}
								}
								
								if (nextEditUserDefinedNameControl != null)
								{
									nextEditUserDefinedNameControl.iconImageView.setVisibility(View.GONE);
									nextEditUserDefinedNameControl.saveButton.setVisibility(View.VISIBLE);
									nextEditUserDefinedNameControl.textView.setVisibility(View.GONE);
									nextEditUserDefinedNameControl.editText.setVisibility(View.VISIBLE);
									nextEditUserDefinedNameControl.editText.requestFocus();
									nextEditUserDefinedNameControl.editText.setSelection(nextEditUserDefinedNameControl.editText.length());
									_continueButton.setVisibility(View.GONE);
									showKeyboard(nextEditUserDefinedNameControl.editText);
									// The return keeps the edit-finished handling below from
									// running while another row is still being edited.
									return;
								}
								else
								{
									hideKeyboard(udnc.editText);
									
									for (UserDefinedNameControl cd : _userDefinedNameControls)
									{
										// all editing is done, show the edit
										// icon
										cd.iconImageView.setVisibility(View.VISIBLE);
										cd.saveButton.setVisibility(View.GONE);
									}
									
									udnc.iconImageView.setVisibility(View.VISIBLE);
									udnc.saveButton.setVisibility(View.GONE);
									_continueButton.setVisibility(View.VISIBLE);
									_inNameEdit = false;
									_multipleEmptyUserDefinedNamesMode = false;
									return;
								}
							}
							hideKeyboard(udnc.editText);
							
							for (UserDefinedNameControl cd : _userDefinedNameControls)
							{
								// all editing is done, show the edit icon
								cd.iconImageView.setVisibility(View.VISIBLE);
								cd.saveButton.setVisibility(View.GONE);
							}
							
							udnc.iconImageView.setVisibility(View.VISIBLE);
							udnc.saveButton.setVisibility(View.GONE);
							_continueButton.setVisibility(View.VISIBLE);
							_inNameEdit = false;
						}
						else
						{
							_inNameEdit = true;
							
							udnc.textView.setVisibility(View.GONE);
							udnc.editText.setVisibility(View.VISIBLE);
							udnc.editText.requestFocus();
							udnc.editText.setSelection(udnc.editText.length());
							_continueButton.setVisibility(View.GONE);
							
							// While one name is being edited, every row's edit icon and save
							// button are hidden, so only one row can be in edit at a time.
							for (UserDefinedNameControl cd : _userDefinedNameControls)
							{
								// editing is in progress, hide the edit icon
								cd.iconImageView.setVisibility(View.GONE);
								cd.saveButton.setVisibility(View.GONE);
							}
							
							udnc.iconImageView.setVisibility(View.GONE);
							udnc.saveButton.setVisibility(View.VISIBLE);
							showKeyboard(udnc.editText);
						}
					}
				};
				
				ImageView editIconImageView = new ImageView(this);
				editIconImageView.setImageResource(R.drawable.pencil);
				editIconImageView.setTag(Integer.toString(_userDefinedNameIndex) + "|" + nameActual);
				editIconImageView.setOnClickListener(ocl);
				
				Button saveButton = new Button(this);
				saveButton.setText("Save");
				saveButton.setVisibility(View.GONE);
				saveButton.setPadding(0, 0, 0, 2);
				saveButton.setWidth(100);
				// The post-increment sits on the last of the three tags, so the edit field, edit
				// icon and save button of one row share one index. That index equals the row's
				// position in _userDefinedNameControls, because exactly one control is added per
				// row.
				saveButton.setTag(Integer.toString(_userDefinedNameIndex++) + "|" + nameActual);
				saveButton.setOnClickListener(ocl);
				
				if (udname.length() > 0)
				{
					userDefinedNameEditText.setVisibility(View.GONE);
					userDefinedNameTextView.setVisibility(View.VISIBLE);
				}
				else
				{
					// Only the first row with no user-defined name opens for editing. Later empty
					// rows stay in display mode and switch on multiple-empty mode, so they are
					// edited one after another as each is saved.
					_inNameEdit = true;
					
					if (_setEditIconVisibilities)
					{
						_multipleEmptyUserDefinedNamesMode = true;
						userDefinedNameEditText.setVisibility(View.GONE);
						userDefinedNameTextView.setVisibility(View.VISIBLE);
					}
					else
					{
						_setEditIconVisibilities = true;
						userDefinedNameTextView.setVisibility(View.GONE);
						editIconImageView.setVisibility(View.GONE);
						saveButton.setVisibility(View.VISIBLE);
						userDefinedNameEditText.setVisibility(View.VISIBLE);
						userDefinedNameEditText.requestFocus();
						userDefinedNameEditText.setSelection(userDefinedNameEditText.length());
						_continueButton.setVisibility(View.GONE);
						showKeyboard(userDefinedNameEditText);
					}
				}
				tr1_name.addView(editIconImageView);
				
				// The params object is changed in place, giving the icon a fixed 72 by 72 pixels,
				// not scaled by density.
				ViewGroup.LayoutParams editIconParms = editIconImageView.getLayoutParams();
				editIconParms.height = 72;
				editIconParms.width = 72;
				
				tr1_name.addView(saveButton);
				
				UserDefinedNameControl udnc = new UserDefinedNameControl(userDefinedNameTextView, userDefinedNameEditText,
						editIconImageView, saveButton);
				_userDefinedNameControls.add(udnc);
			}
			
			// Device lists
			TableRow tr3 = new TableRow(this);
			TextView showTextName = new TextView(this);
			showTextName.setWidth(edit_width_scaled);
			showTextName.setText(nameActual);
			tr3.addView(showTextName);
			
			ArrayAdapter<CharSequence> spinneradapter = ArrayAdapter.createFromResource(this, spinnerListTtextArrayResId,
					android.R.layout.simple_spinner_item);
			spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			Spinner showspinner = new Spinner(this);
			showspinner.setAdapter(spinneradapter);
			
			spinnerlist.add(showspinner);
			
			TableRow.LayoutParams p = new TableRow.LayoutParams((int) (120 * _scale + 0.5f), ViewGroup.LayoutParams.WRAP_CONTENT);
			tr3.addView(showspinner, p);
			
			textviewlist_DA.add(showTextName);
			
			// Up buttons
			Button b_up1 = new Button(this);
			b_up1.setBackgroundResource(R.drawable.up);
			buttonlist_up_DA.add(b_up1); /* add to list of buttons */
			tr3.addView(b_up1);
			
			// Down buttons
			Button b_down1 = new Button(this);
			b_down1.setBackgroundResource(R.drawable.down);
			buttonlist_down_DA.add(b_down1); /* add to list of buttons */
			tr3.addView(b_down1);
			_devicesTableLayout.addView(tr3, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TableRow tr4 = new TableRow(this);
			TextView firmwareTextView = new TextView(this);
			firmwareTextView.setTextSize(14);
			tr4.addView(firmwareTextView);
			_versionTextViewList.add(firmwareTextView);
			// As above, the cast to TableRow.LayoutParams depends on the view having been added to
			// tr4 first.
			ViewGroup.LayoutParams lp_layout = firmwareTextView.getLayoutParams();
			TableRow.LayoutParams llp = (TableRow.LayoutParams) lp_layout; 
			llp.span = 2;
			firmwareTextView.setLayoutParams(llp);
			
			TextView lotNumberTextView = new TextView(this);
			lotNumberTextView.setTextSize(11);
			tr4.addView(lotNumberTextView);
			_lotNumberTextViewList.add(lotNumberTextView);
			lp_layout = lotNumberTextView.getLayoutParams();
			llp = (TableRow.LayoutParams) lp_layout; 
			llp.span = 2;
			lotNumberTextView.setLayoutParams(llp);
			_devicesTableLayout.addView(tr4, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TableRow tr5 = new TableRow(this);
			TextView serailTextView = new TextView(this);
			serailTextView.setTextSize(14);
			tr5.addView(serailTextView);
			_serialNumberTextViewList.add(serailTextView);
			lp_layout = serailTextView.getLayoutParams();
			llp = (TableRow.LayoutParams) lp_layout; 
			llp.span = 2;
			serailTextView.setLayoutParams(llp);
			
			TextView addressTextView = new TextView(this);
			addressTextView.setTextSize(11);
			addressTextView.setVisibility(View.GONE);
			tr5.addView(addressTextView);
			_addressTextViewList.add(addressTextView);
			lp_layout = addressTextView.getLayoutParams();
			llp = (TableRow.LayoutParams) lp_layout; 
			llp.span = 2;
			addressTextView.setLayoutParams(llp);
			
			tr5.setMinimumHeight(65);
			_devicesTableLayout.addView(tr5, new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} while (cursor.moveToNext());
	}
	
	/**
	 * Updates the user-defined name in the database and the displayed title
	 */
	private void CommitUserDefinedName(String nameActual, String nameUserDefined, int index)
	{
		SQLiteDatabase database = openOrCreateDatabase("powerpole_device_list.db", Context.MODE_PRIVATE, null);
		Database.insureDBStructure(database);
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("udname", nameUserDefined);
		// The database is written before the empty-name fallback and the 12-character cut. The
		// stored name therefore stays empty or full length. If no row matches name_actual, nothing
		// is stored, because update does not insert.
		database.update("powerpole_deviceudname", contentValues, "name_actual=?", new String[] { nameActual });
		
		database.close();
		
		String[] displayDevice = _displayDevicePowerPole.split("/");
		
		// fall back on the actual name if no user-defined name is given
		if (nameUserDefined.length() < 1)
		{
			nameUserDefined = nameActual;
		}
		else if (nameUserDefined.length() > 12)
		{
			// Only the title copy is shortened, e.g. "My Very Long Boat" becomes "My Very Long".
			nameUserDefined = nameUserDefined.substring(0, 12);
		}
		
		// With two devices, index 0 replaces the part before "/" and any other index replaces the
		// part after it. With one device, the whole title is replaced.
		if ((displayDevice.length > 1))
		{
			if (index < 1)
			{
				_displayDevicePowerPole = nameUserDefined + "/" + displayDevice[1];
			}
			else
			{
				_displayDevicePowerPole = displayDevice[0] + "/" + nameUserDefined;
			}
		}
		else
		{
			_displayDevicePowerPole = nameUserDefined;
		}
		
		if (mTitle != null)
		{
			mTitle.setText(_displayDevicePowerPole);
		}
		
		Globals.SetActionBarStatusStatement(_actionBar, _displayDevicePowerPole);	
	}
	
	private final List<ProgressBarAndTextValue> _progressBarAndTextValuesList = new ArrayList<ProgressBarAndTextValue>();
	
	private void UpdateUIProgressBars()
	{
		// Updates run on a worker thread, 50 ms apart, so the bars fill one after another. Each
		// change is posted to _UIThreadHandler because views may only be touched on the UI thread.
		// An interrupt only shortens that one pause.
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				for (final ProgressBarAndTextValue pbtv : _progressBarAndTextValuesList)
				{
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e)
					{
					}
					
					_UIThreadHandler.post(new Runnable()
					{
						
						@Override
						public void run()
						{
							pbtv.progressBar.setProgress(pbtv.value);
							pbtv.textView.setText(Integer.toString(pbtv.value) + " %");
						}
					});
				}
			}
		}).start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		switch (requestCode)
		{
			case 2:
				// Any result other than OK ends the activity.
				if (resultCode == Activity.RESULT_OK)
				{
					setupChat();
				}
				else
				{
					finish();
				}
				break;
			case 3:
				// values read from the device
				MinSpeed = data.getExtras().getString("MinSpeed");
				// Each value arrives as a hex string, e.g. "32" parses to 50. A null or non-hex
				// string throws NumberFormatException.
				MIN_SPEED = Integer.parseInt(MinSpeed,16);
				current_min_speed_read=MIN_SPEED;
				
				MaxSpeed = data.getExtras().getString("MaxSpeed");
				MAX_SPEED = Integer.parseInt(MaxSpeed,16);
				current_max_speed_read=MAX_SPEED;
				
				MotorCanSpeed = data.getExtras().getString("MotorCanSpeed");
				MOTOR_CAN_SPEED = Integer.parseInt(MotorCanSpeed,16);
				current_motor_can_speed=MOTOR_CAN_SPEED;
				
				BottomType = data.getExtras().getString("BottomTypeFromTransmitter");
				// The bottom type is kept as the raw string and not parsed.
				BOTTOM_TYPE_RECEIVED=BottomType;
				current_bottom_type_read=BOTTOM_TYPE_RECEIVED;
			
				Hybernation_Writing_String = data.getExtras().getString("Hybernation_write");
				HYBERNATION_HRS = Integer.parseInt(Hybernation_Writing_String,16);
				current_hybernation_hours=HYBERNATION_HRS;

				Ramp_Up_Writing_String = data.getExtras().getString("Ramp_Up_write");
				RAMP_UP = Integer.parseInt(Ramp_Up_Writing_String,16);
				current_ramp_up=RAMP_UP;
				
				Ramp_Down_Writing_String = data.getExtras().getString("Ramp_Down_write");
				RAMP_DOWN = Integer.parseInt(Ramp_Down_Writing_String,16);
				current_ramp_down=RAMP_DOWN;
				
				break;

			case 4:
				// send the selected bottom type to the device
				String BottomTypeSelected = data.getExtras().getString("BottomType");
				// The command is terminated by a carriage return.
				String messageRadio = "#0CS:0,01,"+BottomTypeSelected+"\r";				
				// sendMessage runs synchronously here, so _sending is true only for the length of
				// this call.
				if(!_sending)
				{
					_sending = true;
					sendMessage(messageRadio);
					_sending = false;
				}
				break;
				
			case 6:
				// On success, the up/down buttons, spinners and Continue button are enabled again.
				// Otherwise the activity finishes.
				if (resultCode == Activity.RESULT_OK)
				{
					int i;

					// re-enable all buttons and spinners and the Continue button

					for(i=0;i<buttonlist_up_DA.size();i++)
					{
						buttonlist_up_DA.get(i).setEnabled(true);
					}
					for(i=0;i<buttonlist_down_DA.size();i++)
					{
						buttonlist_down_DA.get(i).setEnabled(true);
					}
					for(i=0;i<spinnerlist.size();i++)
					{
						spinnerlist.get(i).setEnabled(true);
					}
					_continueButton.setEnabled(true);

				} else
				{
					finish();
					return;
				}
				break;
		}
	}
	private String MinSpeed ="";
	private String MaxSpeed="";
	private String MotorCanSpeed="";
	private String BottomType="";
	private String Hybernation_Writing_String="";
	private String Ramp_Up_Writing_String="";
	private String Ramp_Down_Writing_String="";
	
	private boolean _sending = false;
	private final List<TextView> _versionTextViewList = new ArrayList<TextView>();
	private final List<TextView> _serialNumberTextViewList = new ArrayList<TextView>();
	private final List<TextView> _lotNumberTextViewList = new ArrayList<TextView>();
	private final List<TextView> _addressTextViewList = new ArrayList<TextView>();
}
