package com.solnerio.android.bluetooth.Powerpole;

import Serialio.xmodem.XModemListener;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: builds the UI, handles Bluetooth pairing and connection, and flips between the
 * settings screens. It also receives XModemListener callbacks.
 */
@SuppressLint("DefaultLocale")
public class BluetoothChat extends Activity implements XModemListener {

	private boolean              _preHoneycomb       = false;
	private BluetoothAdapter     _bluetoothAdapter   = null;
	private Button               _bluetoothPairingButton;
	private Button               _connectButton;
	private Button               _continueButton;
	
	private TextView             loadingText;
	private ProgressBar          loadingProgressBar;
	private ExampleHandlerRegistration exampleHandlerRegs = null;
	private ExampleHandlerAuthorization exampleHandlerForAuth;	
	private ExampleHandlerLatestPowerpole exampleHandlerForLatest;
	
	private ActionBar            _actionBar;	
	private float                _scale;	
	/**
	 * Hex text. "32" is 50 decimal, the same as the initial current_max_speed_read. The other hex
	 * fields start at "00", which is 0.
	 */
	private String speed_hex_right_cc = "32";
	private String speed_hex_left_cc = "00";
	private String speed_motor_can_hex_cc = "00";
	private String hybernation_writing_string_cc = "00";
	private String ramp_up_writing_string_cc = "00";
	private String ramp_down_writing_string_cc = "00";
	private String sensitivity_up_writing_str = "00";
	private String sensitivity_down_writing_str = "00";
	private SeekBar mMotorLeftSeeBar_cc, hybernation_seek_cc, ramp_up_seek_cc, ramp_down_seek_cc, sensitivity_up_seek_cc, sensitivity_down_seek_cc;
	private TextView mMotorSeekValueText_left_cc, hybernation_set_text_cc, ramp_up_set_text_cc, ramp_down_set_text_cc, sensitivity_up_set_text_cc, sensitivity_down_set_text_cc;
	private RadioGroup radio_group;
	private RadioButton mAutoRadio_cc, mHardRadio_cc, mSoftRadio_cc;
	private Button right_screen_button;
	private Button mSendButtonUp, mSendButtonDown, button_left_remote, btn_back_remote_max_speed, left_screen_cc, right_screen_cc;

	private TextView welcome_text, welcome_text_main_scr;
	private ViewFlipper main_flipper;

	private String bottom_sensing_value_cc;

	private Vibrator _vibrator;

	private SeekBar remoteSeekbar, seek_dash_remote, seek_foot_switch, seek_one_button_remote, seek_two_button_remote;
	private TextView textRemoteSeek, txt_set_dash_remote, txt_set_foot_switch, txt_set_one_button_remote, txt_set_two_button_remote;
	private Button buttonRemoteUP, buttonRemoteDown;
	private ImageView image_led_on, image_led_off;
	
	ScrollView _devicesScrollView;
	TableLayout _devicesTableLayout;	
	private final List<Spinner> spinnerlist = new ArrayList<Spinner>();

	private int MIN_SPEED = 0;
	private int MAX_SPEED = 0;
	private Button show_motor_can_switch,show_bottom_type, show_hybernation,show_ramp_up,show_ramp_down,show_sensitivity_up, show_sensitivity_down,  show_remote_max_speed;
	private int MOTOR_CAN_SPEED = 0;
	private int HYBERNATION_HRS = 0;
	private int RAMP_UP = 0;
	private int RAMP_DOWN = 0;
	private int SENSITIVITY_UP = 0;
	private int SENSITIVITY_DOWN = 0;
	private String BOTTOM_TYPE_RECEIVED = "00";
	private TextView text_saving_motor_can, text_saving_hyber, text_saving_ramp_up, text_saving_rampdown, text_saving_sensitivity_up, text_saving_sensitivity_down;
	private TextView text_saving_bottom, text_saving_remote_max_settings;
	private ProgressBar progress_loading_new;
	private TextView text_loading_new, title_motor_can_switch, title_bottom_type,title_hybernation,title_ramp_up,title_ramp_down,title_sensitivity_up,title_sensitivity_down,title_remote_max_speed;
	
	// the desired speed
	private int current_min_speed_read = 0;
	/**
	 * Starts at 50, matching speed_hex_right_cc "32" parsed as hex.
	 */
	private int current_max_speed_read = 50;
	private int current_ramp_up = 0;
	private TextView show_text_hybernation_1,show_text_hybernation_2,show_text_ramp_up_1,show_text_ramp_up_2,show_text_ramp_down_1,show_text_ramp_down_2,show_text_sensitivity_up_1,show_text_sensitivity_up_2, show_text_sensitivity_down_1, show_text_sensitivity_down_2;

	private TextView mTitle         = null;
	private BluetoothAdapter    mBluetoothAdapter      = null;

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// API level 11 is Honeycomb, the first release with an Action Bar. Everything below uses
		// this flag to pick the custom title bar or the Action Bar.
		_preHoneycomb = Build.VERSION.SDK_INT < 11;
		
		if (_preHoneycomb)
		{
			// requestWindowFeature must come before setContentView, or the framework throws. That
			// is why each branch requests its feature first.
			this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  // pre-Honeycomb devices don't have an Action Bar
			this.setContentView(R.layout.main);
		}
		else
		{
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR);    // Honeycomb+ devices have an Action Bar
			this.setContentView(R.layout.main);
							
	        // A 30x30 bitmap filled with an opaque colour (alpha 0xFF). As the Action Bar
	        // background it is stretched, so only the colour matters.
	        Bitmap bm = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bm);
	     
	        canvas.drawColor(0xFF080808);
	           
	        @SuppressWarnings("deprecation")
			Drawable drawable = new BitmapDrawable(getResources(),bm);
	        
	        _actionBar = this.getActionBar();
			
	        // getActionBar can return null, for example when the theme has no Action Bar. Then the
	        // background and status text are skipped.
	        if (_actionBar != null)
			{
				_actionBar.setBackgroundDrawable(drawable);
				Globals.SetActionBarStatusStatement(_actionBar, "");
			}
		}
		
		Window mainWindow = this.getWindow();
		
		// The custom title layout can only be set after setContentView has installed the content
		// with FEATURE_CUSTOM_TITLE requested.
		if (_preHoneycomb) mainWindow.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		// Cleared on each creation, so the connection-lost message is not suppressed when the
		// activity starts.
		Globals.SupressConnectionLostMessage = false;
				
		_vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		
		// The title TextViews exist only in the custom title layout, so they are looked up only
		// before Honeycomb.
		if (_preHoneycomb)
		{
			((TextView)findViewById(R.id.title_left_text)).setText(R.string.app_name);
			mTitle = (TextView) findViewById(R.id.title_right_text);
		}
		
		// Both this field and _bluetoothAdapter are filled from getDefaultAdapter; only this one
		// is checked for null.
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				
		// very important:
		mainWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Keeps the soft keyboard hidden when the window first gets focus.
		mainWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		try
		{
			// Holds the app's own versionName. If the package lookup fails, the exception is
			// swallowed and the field keeps whatever value it already had.
			_androidVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}
		
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null)
		{
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			// finish() does not end onCreate. The else branch is what keeps the view lookups and
			// listeners from running when there is no adapter.
			finish();
		}
		else
		{			
			// Display density factor, e.g. 1.0 at 160 dpi and 2.0 at 320 dpi. Multiply a dp value
			// by it to get pixels.
			_scale = this.getResources().getDisplayMetrics().density;
			exampleHandlerForAuth = new ExampleHandlerAuthorization();
			exampleHandlerForLatest = new ExampleHandlerLatestPowerpole();
			exampleHandlerRegs= new ExampleHandlerRegistration();
			
			// main view flipper
			main_flipper = (ViewFlipper) findViewById(R.id.flipper_main);
			
			// welcome messaages
			welcome_text = (TextView) findViewById(R.id.title_welcome_text);
			welcome_text_main_scr = (TextView) findViewById(R.id.text_welcome_main_scr);
		
			_devicesTableLayout = (TableLayout)findViewById(R.id.tablelayout_devices);
			_devicesScrollView = (ScrollView)findViewById(R.id.scrollview_devices);
			
			buttonRemoteDown = (Button) findViewById(R.id.button_remote_down);
			buttonRemoteUP = (Button) findViewById(R.id.button_remote_up);
			button_left_remote = (Button) findViewById(R.id.button_left_screen_remote_setting);
			remoteSeekbar = (SeekBar) findViewById(R.id.remote_seekbar);
			textRemoteSeek = (TextView) findViewById(R.id.text_remote_seekbar);

			// led indicator
			image_led_on = (ImageView) findViewById(R.id.image_led_on);
			image_led_off = (ImageView) findViewById(R.id.image_led_off);
			
			// loading text and progress
			loadingText = (TextView) findViewById(R.id.text_loading);
			loadingProgressBar = (ProgressBar) findViewById(R.id.progress_loading);
			
			_continueButton = (Button)findViewById(R.id.button_continue);

			
			_continueButton.setOnClickListener(new OnClickListener() 
			{
				public void onClick(final View view) 
				{
					// Disabled at once so repeated taps can't start the sequence twice. It is
					// re-enabled here only from the OK button of the side-conflict dialogs; the
					// path that goes on to loading leaves it disabled.
					_continueButton.setEnabled(false);
					// Short 100 ms vibration as tap feedback.
					_vibrator.vibrate(100);
					
					// both Power-poles must not be configured on the same side
					if(spinnerlist.size() > 1)
					{
						if (spinnerlist.get(0).getSelectedItem().toString().equalsIgnoreCase("STARBOARD") && spinnerlist.get(1).getSelectedItem().toString().equalsIgnoreCase("STARBOARD")){
		
							//1. Instantiate an AlertDialog.Builder with its constructor
							AlertDialog.Builder alert = new AlertDialog.Builder(BluetoothChat.this);
							 
							//2. Chain together various setter methods to set the dialog characteristics
							alert.setMessage("Please configure one of the Power-poles as Port");
							
							//3. Add a button
							alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
												
								public void onClick(DialogInterface dialog, int which) {
									_continueButton.setEnabled(true);
								}
							});
				 
							//4. Show the dialog
							alert.show();
							// Returns with the flipper and timer untouched, so the user stays on
							// this screen to fix the sides.
							return;
						}
						else if(spinnerlist.get(0).getSelectedItem().toString().equalsIgnoreCase("PORT") && spinnerlist.get(1).getSelectedItem().toString().equalsIgnoreCase("PORT"))
						{
							//1. Instantiate an AlertDialog.Builder with its constructor
							AlertDialog.Builder alert = new AlertDialog.Builder(BluetoothChat.this);
							 
							//2. Chain together various setter methods to set the dialog characteristics
							alert.setMessage("Please configure one of the Power-poles as Starboard");
							
							//3. Add a button
							alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
												
								public void onClick(DialogInterface dialog, int which) {
									_continueButton.setEnabled(true);
								}
							});
				 
							//4. Show the dialog
							alert.show();
							return;
						}
					}
											
					// While loading is shown, navigation to the right and both send buttons are
					// turned off, so nothing new is sent during the read/write sequence.
					right_screen_button.setVisibility(View.GONE);
					mSendButtonUp.setEnabled(false);
					mSendButtonDown.setEnabled(false);
					progress_loading_new.setVisibility(View.VISIBLE);				
					text_loading_new.setVisibility(View.VISIBLE);					
					// Cancel, reset the index, then start again, so the read/write sequence always
					// restarts at index 0 with the flag set, instead of carrying on from a cycle
					// already running.
					_readWriteTimer.cancel();
					_readWriteFlag = true;
					_readWriteIndex = 0;
					_readWriteTimer.start();
					READING_TIMER_STARTED = true;
					// Animations are set before showNext so this transition slides from the right.
					// The same flipper is given other animations elsewhere.
					main_flipper.setInAnimation(inFromRightAnimation());
					main_flipper.setOutAnimation(outToLeftAnimation());
					main_flipper.showNext();
					hideKeyboard(null);
				}
			});
			
			_bluetoothPairingButton = (Button)findViewById(R.id.button_bluetooth_pairing);
			_bluetoothPairingButton.setVisibility(View.VISIBLE);

			_bluetoothPairingButton.setOnClickListener(new OnClickListener() 
			{
				public void onClick(final View view) 
				{
				// Activity-private preference. It defaults to false, so the pairing instructions
				// are shown until the user picks the neutral button.
				SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
				boolean connect = settings.getBoolean("DontShowPairingMsg", false);
				//checks to see if use selected the option to not be shown information again
				if (connect) {
					InvokeAndroidBluetoothSettings();
				} 
				else {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(BluetoothChat.this);
						alertDialog.setTitle(Html.fromHtml("<b>Pairing Instructions:</b>"));
						alertDialog.setMessage(Html.fromHtml("<b>1) SCAN</b><br/><br/>&nbsp;&nbsp;&nbsp;"
								+ "- Scan for powered up Power-poles.<br/><br/><b>"
								+ "2) PAIR</b><br/><br/>&nbsp;&nbsp;&nbsp;"
								+ "- Select your Power-poles and use 1234 PIN.<br/><br/><b>"
								+ "3) RETURN</b><br/><br/>&nbsp;&nbsp;&nbsp;"
								+ "- Return to the C-Monster app.<br/><br/><b>"
								+ "4) CONNECT</b><br/><br/>&nbsp;&nbsp;&nbsp;" 
								+ "- Select and connect your Power-poles.<br/>"));
						alertDialog.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface,
											int arg1) {
										dialogInterface.dismiss();
										InvokeAndroidBluetoothSettings();
									}
								}
						).setNeutralButton("Stop showing these instructions",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
								// commit() writes synchronously, so the flag is stored before the
								// system Bluetooth settings open.
								settings.edit().putBoolean("DontShowPairingMsg", true).commit();
								InvokeAndroidBluetoothSettings();
							}
						});
						// The message TextView exists only after show(), so it is looked up on the
						// shown dialog. The null check covers a dialog without that view.
						AlertDialog alert1 = alertDialog.show();
						TextView messageText = (TextView) alert1.findViewById(android.R.id.message);
						if (messageText != null) {messageText.setTextSize(14); }
					}	
				}
			});
								
			_connectButton = (Button)findViewById(R.id.button_connect);
			_connectButton.setOnClickListener(mClickListener);
			
			_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        
	        mMotorLeftSeeBar_cc =  (SeekBar) findViewById(R.id.motor_can_seekbar_left);
	        mMotorSeekValueText_left_cc = (TextView) findViewById(R.id.motor_seek_text_left);
	        
	        //Auto
			radio_group = (RadioGroup) findViewById(R.id.radio_button_group);
			mAutoRadio_cc = (RadioButton) findViewById(R.id.radio_auto);
			mHardRadio_cc = (RadioButton) findViewById(R.id.radio_hard);
			mSoftRadio_cc = (RadioButton) findViewById(R.id.radio_soft);
			
			//Saving text show 
			text_saving_remote_max_settings = (TextView) findViewById(R.id.text_saving_remote_max_settings);
			text_saving_motor_can = (TextView) findViewById(R.id.text_saving_motor_can);
			text_saving_bottom = (TextView) findViewById(R.id.text_saving_bottom_type);
			text_saving_hyber = (TextView) findViewById(R.id.text_saving_hybernation);
			text_saving_ramp_up = (TextView) findViewById(R.id.text_saving_ramp_up);
			text_saving_rampdown = (TextView) findViewById(R.id.text_saving_ramp_down);
			text_saving_sensitivity_down = (TextView) findViewById(R.id.text_saving_sensitivity_down);
			text_saving_sensitivity_up = (TextView) findViewById(R.id.text_saving_sensitivity_up);

			//Set text show 
			
			ramp_down_set_text_cc = (TextView) findViewById(R.id.text_set_ramp_down);		
			ramp_up_set_text_cc = (TextView) findViewById(R.id.text_set_ramp_up);
			hybernation_set_text_cc = (TextView) findViewById(R.id.text_set_hr);
			sensitivity_up_set_text_cc =(TextView) findViewById(R.id.text_set_sensitivity_up);
			sensitivity_down_set_text_cc =(TextView) findViewById(R.id.text_set_sensitivity_down);
		
			//seekbar 		
			hybernation_seek_cc = (SeekBar) findViewById(R.id.power_management_seek);	
			ramp_up_seek_cc = (SeekBar) findViewById(R.id.ramp_up_seek);
			ramp_down_seek_cc = (SeekBar) findViewById(R.id.ramp_down_seek);
			sensitivity_up_seek_cc = (SeekBar) findViewById(R.id.sensitivity_up_seek);
			sensitivity_down_seek_cc = (SeekBar) findViewById(R.id.sensitivity_down_seek);
			
			//Remote max setting seekbar 
			seek_dash_remote = (SeekBar) findViewById(R.id.dash_remote_seek);
			seek_foot_switch = (SeekBar) findViewById(R.id.foot_switch_remote_seek);
			seek_one_button_remote = (SeekBar) findViewById(R.id.one_button_remote_seek);
			seek_two_button_remote = (SeekBar) findViewById(R.id.two_button_remote_seek); 
			
			//Show Button 
			show_motor_can_switch = (Button) findViewById(R.id.button_motor_can_speed);
			show_bottom_type = (Button) findViewById(R.id.button_bottom_sense);
			show_hybernation = (Button) findViewById(R.id.button_hibernation);
			show_ramp_up = (Button) findViewById(R.id.button_ramp_up);
			show_ramp_down = (Button) findViewById(R.id.button_ramp_down);
			show_sensitivity_up = (Button) findViewById(R.id.button_sensitivity_up); 
			show_sensitivity_down = (Button) findViewById(R.id.button_sensitivity_down);
			show_remote_max_speed = (Button) findViewById(R.id.button_remote_max_settings);
			
			// seek bar max min text 
			show_text_hybernation_1 = (TextView) findViewById(R.id.text_0_hr);
			show_text_hybernation_2 = (TextView) findViewById(R.id.text_10_hr);
			show_text_ramp_up_1 = (TextView) findViewById(R.id.text_0_ramp_up);
			show_text_ramp_up_2 = (TextView) findViewById(R.id.text_2560_ramp_up);
			show_text_ramp_down_1 = (TextView) findViewById(R.id.text_0_ramp_down);
			show_text_ramp_down_2 = (TextView) findViewById(R.id.text_2560_ramp_down);
			show_text_sensitivity_up_1 = (TextView) findViewById(R.id.text_1_sensitivity_up);
			show_text_sensitivity_up_2 = (TextView) findViewById(R.id.text_10_sensitivity_up);
			show_text_sensitivity_down_1 = (TextView) findViewById(R.id.text_1_sensitivity_down);
			show_text_sensitivity_down_2 = (TextView) findViewById(R.id.text_10_sensitivity_down);
			
			//Remote max settings 
			txt_set_dash_remote = (TextView) findViewById(R.id.text_set_dash_remote);
			txt_set_foot_switch = (TextView) findViewById(R.id.text_set_foot_switch_remote);
			txt_set_one_button_remote = (TextView) findViewById(R.id.text_set_one_button_remote);
			txt_set_two_button_remote = (TextView) findViewById(R.id.text_set_two_button_remote);
			
			title_motor_can_switch = (TextView) findViewById(R.id.motor_can);
			title_bottom_type = (TextView) findViewById(R.id.bottom_sense);
			title_hybernation = (TextView) findViewById(R.id.text_power_management);
			title_ramp_up = (TextView) findViewById(R.id.text_ramp_up);
			title_ramp_down = (TextView) findViewById(R.id.text_ramp_down);
			title_sensitivity_up = (TextView) findViewById(R.id.text_sensitivity_up);
			title_sensitivity_down = (TextView) findViewById(R.id.text_sensitivity_down);
			title_remote_max_speed= (TextView) findViewById(R.id.text_remote_max_settings);
			
			btn_back_remote_max_speed  =(Button) findViewById(R.id.button_back_remote_max_speed);
			btn_back_remote_max_speed.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_pressed));
			// left button - pressed
			left_screen_cc = (Button) findViewById(R.id.button_left_screen_transmitter);
			left_screen_cc.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_pressed));
			left_screen_cc.setOnClickListener(new OnClickListener(){
				
				public void onClick(View arg0) {

					// Only acts when the flipper shows a child after index 2. Each stored hex
					// string is parsed with radix 16 and copied into both the working and the
					// "current" field, e.g. "32" gives 50 and "00" gives 0. A non-hex string
					// throws NumberFormatException. The bottom type is copied as a string, not
					// parsed.
					if (main_flipper.getDisplayedChild() > 2)
					{
						String tempStr = speed_hex_left_cc;
						MIN_SPEED = Integer.parseInt(tempStr, 16);
						current_min_speed_read = MIN_SPEED;
						tempStr = speed_hex_right_cc;
						MAX_SPEED = Integer.parseInt(tempStr, 16);
						current_max_speed_read = MAX_SPEED;
						
						tempStr = speed_motor_can_hex_cc;
						MOTOR_CAN_SPEED = Integer.parseInt(tempStr, 16);
						current_motor_can_speed = MOTOR_CAN_SPEED;
	
						BOTTOM_TYPE_RECEIVED = bottom_sensing_value_cc;
						current_bottom_type_read = BOTTOM_TYPE_RECEIVED; 
						
						tempStr = hybernation_writing_string_cc;
						HYBERNATION_HRS = Integer.parseInt(tempStr, 16);
						current_hybernation_hours = HYBERNATION_HRS;
						
						tempStr = ramp_up_writing_string_cc;
						RAMP_UP = Integer.parseInt(tempStr, 16);
						current_ramp_up = RAMP_UP;
						
						tempStr = ramp_down_writing_string_cc;
						RAMP_DOWN = Integer.parseInt(tempStr, 16);
						current_ramp_down = RAMP_DOWN;
						
						tempStr = sensitivity_up_writing_str;
						SENSITIVITY_UP = Integer.parseInt(tempStr, 16);
						current_sensitivity_up = SENSITIVITY_UP;
						
						tempStr = sensitivity_down_writing_str;
						SENSITIVITY_DOWN = Integer.parseInt(tempStr, 16);
						current_sensitivity_down = SENSITIVITY_DOWN;
						
						// Reverse animations before showPrevious, so going back slides in from the
						// left.
						main_flipper.setInAnimation(inFromLeftAnimation());
						main_flipper.setOutAnimation(outToRightAnimation());
						main_flipper.showPrevious();
					}
				}
			});
			
			// right button - pressed
			
			right_screen_button = (Button) findViewById(R.id.button_right_screen);
			right_screen_button.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_pressed));
			
			right_screen_cc = (Button) findViewById(R.id.button_right_screen_transmitter);
			right_screen_cc.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_pressed));
			right_screen_cc.setOnClickListener(new OnClickListener(){
			
				public void onClick(View arg0) {
					main_flipper.setInAnimation(inFromRightAnimation());
					main_flipper.setOutAnimation(outToLeftAnimation());
					// Jumps straight to child index 5 instead of stepping with showNext.
					// Reordering the flipper's children changes which screen this opens.
					main_flipper.setDisplayedChild(5);
				}
			});
		}
	}
}
