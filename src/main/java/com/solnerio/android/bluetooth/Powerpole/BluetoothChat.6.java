package com.solnerio.android.bluetooth.Powerpole;

import Serialio.xmodem.XModemListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

/**
 * Activity that turns each control into a text command for the Bluetooth link. A command is '#', a
 * target digit and "CS:" with group, register and a two-digit hex value, or "SM" for stop. Every
 * command ends in a carriage return.
 */
@SuppressLint("DefaultLocale")
public class BluetoothChat extends Activity implements XModemListener {
	
	// Layout Views needed for the First Screen
	private ListView mConversationView;
	private Button mSendButtonUp,mSendButtonDown,mStopButton,mAutoManual;
	private ProgressBar progress_loading_new,Progress_connecting,Progress_firmware_update_da,Progress_firmware_update_main,Progress_connecting_dl;
	private SeekBar mSeekBar;
	private TextView text_loading_new,text_connecting,text_firmware_update_da,text_firmware_update_main,text_connecting_dl;
	private TextView text_saving_bottom, text_saving_rampdown,text_saving_remote_max_settings,
			text_saving_ramp_up,text_saving_hyber,text_saving_sensitivity_up,text_saving_sensitivity_down,text_saving_motor_can,
			txt_set_foot_switch,txt_set_dash_remote,txt_set_one_button_remote,txt_set_two_button_remote;
	private Vibrator _vibrator;
	/**
	 * Last two-digit hex value built by each remote bar; empty until that bar first moves.
	 */
	private String dashRemoteSeek_hex="";
	private String twoButtonRemoteSeek_hex="";
	private String footSwitchRemoteSeek_hex="";
	private String oneButtonRemoteSeek_hex="";
	private String updown_remote="",remoteSeek_hex="";

	// Layout Views needed for the settings Screen 
	private int motor_left_speed_cc=0;
	/**
	 * Two hex digits; "00" until the motor bar first moves.
	 */
	private String speed_motor_can_hex_cc = "00";
	private SeekBar mMotorLeftSeeBar_cc,ramp_down_seek_cc,ramp_up_seek_cc,hybernation_seek_cc,sensitivity_up_seek_cc,sensitivity_down_seek_cc;
	private TextView mMotorSeekValueText_left_cc,ramp_down_set_text_cc,ramp_up_set_text_cc,hybernation_set_text_cc,sensitivity_up_set_text_cc,sensitivity_down_set_text_cc;
	private String bottom_sensing_value_cc;
	private Button right_screen_button;
	private RadioGroup radio_group;
	private RadioButton mSoftRadio_cc,mHardRadio_cc,mAutoRadio_cc;
	private SeekBar remoteSeekbar,seek_foot_switch,seek_one_button_remote,seek_two_button_remote,seek_dash_remote;
	private Button btn_back_remote_max_speed;
	private Button show_hybernation,show_motor_can_switch,show_ramp_up,show_ramp_down,show_sensitivity_up,
	              show_sensitivity_down,show_remote_max_speed,show_bottom_type;
	private TextView title_hybernation,title_motor_can_switch,title_ramp_up,title_ramp_down,title_sensitivity_up,
  		             title_sensitivity_down,title_remote_max_speed,title_bottom_type;
	private TextView textRemoteSeek,show_text_hybernation_1,show_text_hybernation_2,
		             show_text_ramp_up_1,show_text_ramp_up_2,show_text_ramp_down_1,show_text_ramp_down_2,
		             show_text_sensitivity_up_1,show_text_sensitivity_up_2,show_text_sensitivity_down_1,show_text_sensitivity_down_2;
	private Button buttonRemoteUP,buttonRemoteDown,button_left_remote;
	private ImageView image_led_on,image_led_off;

	private int min_speed_cc=0;
	private int ramp_up_value_cc=0,ramp_down_value_cc=0,hybernation_value_cc=0,sensitivity_up_value_cc=0,sensitivity_down_value_cc=0;
	private int sensitivity_up_int_cc=0,sensitivity_down_int_cc=0,hybernation_int_cc=0,ramp_up_int_cc=0,ramp_down_int_cc=0;
	private String hybernation_hex_cc="00",ramp_up_hex_cc="00",ramp_down_hex_cc="00";
	private String hybernation_writing_string_cc="00";
	private Drawable singlePressedXml,stopPressedXml,autoPressedXml,manualPressedXml;

	private ArrayAdapter<String> mConversationArrayAdapter;

	private ViewFlipper main_flipper;

	private Button mPort,mSingle,mStarboard,mBoth;
	
	/**
	 * Wires every control on the main, settings and remote screens. Several fields are used here
	 * without being looked up: right_screen_button, the *_cc seek bars, the remote seek bars and
	 * buttons, and the saving texts. Those must already be assigned when this runs. _vibrator and
	 * the three timers must exist before the first touch.
	 */
	private void setupChat() {
		Resources res = getResources();

		right_screen_button.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View arg0) {

				// Copies the values last read from the device into the settings fields before the
				// screen slides in.
				min_speed_cc = current_min_speed_read;
				max_speed_cc = current_max_speed_read;
				motor_speed_cc = current_motor_can_speed;
				bottom_sensing_value_cc = current_bottom_type_read;
				hybernation_value_cc = current_hybernation_hours;
				ramp_up_value_cc = current_ramp_up;
				ramp_down_value_cc = current_ramp_down;
				sensitivity_up_value_cc = current_sensitivity_up;
				sensitivity_down_value_cc = current_sensitivity_down;
				
				// These two are scaled rather than copied: a read minimum of 30 becomes 60, and a
				// read maximum of 150 becomes 100.
				min_speed_cc = (int) min_speed_cc * 2;
				max_speed_cc = max_speed_cc - 50;
				// setProgress on the settings bars calls their listeners below whenever the value
				// differs. Those listeners send the value to the device and show the saving text.
				mMotorLeftSeeBar_cc.setProgress(motor_speed_cc);
				boolean settingChanged = false;
				RadioButton bottom_radio = null;
				// The codes match what the radio listeners send: "00" auto, "01" soft, "02" hard.
				// Any other code leaves the radios unchanged.
				if(bottom_sensing_value_cc.equals("00")){
					bottom_radio = mAutoRadio_cc;
				}else if(bottom_sensing_value_cc.equals("01")){
					bottom_radio = mSoftRadio_cc;
				}else if(bottom_sensing_value_cc.equals("02")){
					bottom_radio = mHardRadio_cc;
				}
				// only a change of the checked bottom type shows the saving text
				if (bottom_radio != null && !bottom_radio.isChecked()) {
					// setChecked does not fire the radio's OnClickListener, so this updates the
					// screen without sending a bottom-type command.
					bottom_radio.setChecked(true);
					settingChanged = true;
				}
				if (settingChanged) {
					text_saving_bottom.setVisibility(View.VISIBLE);
				}
				// The flag is cleared once shown, so the remote max settings saving text appears
				// on one visit per change.
				if(_maxSettingsChanged){
					_maxSettingsChanged = false;
					text_saving_remote_max_settings.setVisibility(View.VISIBLE);
				}
				hybernation_seek_cc.setProgress(hybernation_value_cc);
				String temp_hybernation_display = Integer.toString(hybernation_value_cc);
				hybernation_set_text_cc.setText(temp_hybernation_display + " hr");
				// Ramp bars hold the value minus 20, because their listeners send progress + 20. A
				// read value of 35 sets progress 15 and shows 350.
				ramp_up_seek_cc.setProgress((int)(ramp_up_value_cc * 10 - 200)/10);
				int temp_ramp_up = (int) ramp_up_value_cc * 10;
				String temp_ramp_up_display = Integer.toString(temp_ramp_up);
				ramp_up_set_text_cc.setText(temp_ramp_up_display);
				ramp_down_seek_cc.setProgress((int)(ramp_down_value_cc * 10 - 200)/10);
				int temp_ramp_down = (int) ramp_down_value_cc * 10;
				String temp_ramp_down_display = Integer.toString(temp_ramp_down);
				ramp_down_set_text_cc.setText(temp_ramp_down_display);
				// Sensitivity bars are offset by one: a read value of 1 sets progress 0.
				sensitivity_up_seek_cc.setProgress((int)(sensitivity_up_value_cc - 1));
				String temp_sen_up_display = Integer.toString(sensitivity_up_value_cc);
				sensitivity_up_set_text_cc.setText(temp_sen_up_display);
				sensitivity_down_seek_cc.setProgress((int)(sensitivity_down_value_cc - 1));
				String temp_sen_down_display = Integer.toString(sensitivity_down_value_cc);
				sensitivity_down_set_text_cc.setText(temp_sen_down_display);


				// Kept lowercase here (e.g. "1a"); only the send paths uppercase. Values 0 to 15
				// get a leading zero, so 9 gives "09".
				hybernation_hex_cc = Integer.toHexString(hybernation_value_cc);
				if (hybernation_value_cc <= 15) 
					hybernation_hex_cc = "0" + hybernation_hex_cc;
				hybernation_writing_string_cc = hybernation_hex_cc;

				ramp_up_hex_cc = Integer.toHexString(ramp_up_value_cc);
				if (ramp_up_value_cc <= 15) 
					ramp_up_hex_cc = "0" + ramp_up_hex_cc;
				ramp_up_writing_string_cc = ramp_up_hex_cc;

				ramp_down_hex_cc = Integer.toHexString(ramp_down_value_cc);
				if (ramp_down_value_cc <= 15) 
					ramp_down_hex_cc = "0" + ramp_down_hex_cc;
				ramp_down_writing_string_cc = ramp_down_hex_cc;

				sensitivity_up_hex_cc = Integer.toHexString(sensitivity_up_value_cc);
				if (sensitivity_up_value_cc <= 15) 
					sensitivity_up_hex_cc = "0" + sensitivity_up_hex_cc;
				sensitivity_up_writing_str = sensitivity_up_hex_cc;

				sensitivity_down_hex_cc = Integer.toHexString(sensitivity_down_value_cc);
				if (sensitivity_down_value_cc <= 15) 
					sensitivity_down_hex_cc = "0" + sensitivity_down_hex_cc;
				sensitivity_down_writing_str = sensitivity_down_hex_cc;
				// Animations are set before showNext, because the flipper uses whichever
				// animations are set when it changes child.
				main_flipper.setInAnimation(inFromRightAnimation());
				main_flipper.setOutAnimation(outToLeftAnimation());
				main_flipper.showNext();

			}
		});

		// array adapter for the conversation thread
		mConversationArrayAdapter = new ArrayAdapter<String>(this, R.layout.message);
		mConversationView = (ListView) findViewById(R.id.in);
		mConversationView.setAdapter(mConversationArrayAdapter);

		Drawable autoshape = res.getDrawable(R.drawable.auto);
		Drawable manualshape = res.getDrawable(R.drawable.manual);

		singlePressedXml = res.getDrawable(R.drawable.single_pressed);
		stopPressedXml = res.getDrawable(R.drawable.stop_pressed);
		autoPressedXml = res.getDrawable(R.drawable.auto_pressed);
		manualPressedXml = res.getDrawable(R.drawable.manual_pressed);

		mAutoManual = (Button)findViewById(R.id.automanual);
		mStopButton = (Button)findViewById(R.id.stop_auto);

		mAutoManual.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				_vibrator.vibrate(100);
				float scale = getResources().getDisplayMetrics().density;
				// AUTOMANUAL true means the button currently shows auto. A tap switches to manual,
				// and the next tap switches back.
				if (AUTOMANUAL == true) {
					mAutoManual.setBackgroundDrawable(autoPressedXml);
					AUTOMANUAL=false;
					mAutoManual.setBackgroundDrawable(manualshape);
					// Fresh params drop the RIGHT_OF rule and left margin from the auto branch,
					// which re-centres the button above tableLayout2.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.ABOVE, R.id.tableLayout2);
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

					// Converts dp to pixels, rounded to nearest. At density 2.0, 80 x 60 dp
					// becomes 160 x 120 px.
					int width_button = (int) (80 * scale + 0.5f);

					int height_button = (int) (60 * scale + 0.5f);

					layoutParams.width = width_button;
					layoutParams.height = height_button;
					mAutoManual.setLayoutParams(layoutParams);
					mStopButton.setVisibility(View.GONE);
					automanual = "M";


				}else {

					mAutoManual.setBackgroundDrawable(manualPressedXml);
					mStopButton.setVisibility(View.VISIBLE);

					mAutoManual.setBackgroundDrawable(autoshape);

					// Reuses the current params, so the rules added here stack on whatever they
					// already hold.
					RelativeLayout.LayoutParams layoutParams_toright = (RelativeLayout.LayoutParams)mAutoManual.getLayoutParams();
					layoutParams_toright.addRule(RelativeLayout.RIGHT_OF, R.id.button_up);
					// A 10 dp margin, e.g. 20 px at density 2.0.
					layoutParams_toright.leftMargin = (int) (10 * scale + 0.5f);
					mAutoManual.setLayoutParams(layoutParams_toright);

					RelativeLayout.LayoutParams layoutParams_toleft = (RelativeLayout.LayoutParams)mStopButton.getLayoutParams();
					layoutParams_toleft.addRule(RelativeLayout.LEFT_OF, R.id.button_down);
					layoutParams_toleft.rightMargin = (int) (10 * scale + 0.5f);
					mStopButton.setLayoutParams(layoutParams_toleft);

					AUTOMANUAL=true;
					automanual = "A";
				}
			}
		});

		mStopButton.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				mStopButton.setBackgroundDrawable(stopPressedXml);
				_vibrator.vibrate(100);
				// Stop always goes out with target digit 0, whatever the port or starboard
				// selection.
				String messageStop = "#0SM\r";

				if (_sending == false) {
					{
						_sending = true;
						sendMessage(messageStop);
						_sending=false;
					}
				}                
			}
		});


		// seek bar code for the speed adaption

		mSeekBar = (SeekBar)findViewById(R.id.seekBar1);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			String speed_display = "0";
			// Looked up once, when the listener is created.
			TextView display = (TextView)findViewById(R.id.display_speed);

			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				// Only records the speed and updates the label; this bar sends nothing.
				SPEED = mSeekBar.getProgress();
				speed_display = Integer.toString(SPEED);
				display.setTextColor(Color.WHITE);
				display.setText("  " + speed_display + " %");
			}
		});

		// on touch events associated with up and down button

		mSendButtonUp = (Button)findViewById(R.id.button_up);
		mSendButtonUp .setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_DOWN is what makes the view deliver the later
				// ACTION_UP. Other actions return false and leave the timer as it is.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mSendButtonUp.setBackgroundResource(R.drawable.up);
					_autoUpDownTimer.cancel();
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					mSendButtonUp.setBackgroundResource(R.drawable.up_clicked);
					_vibrator.vibrate(100);
					updown = "U";
					_autoUpDownTimer.start();
					return true;
				}else
					return false;
			}
		});

		// change/update foot switch value
		
		seek_foot_switch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				int SPEED = seek_foot_switch.getProgress();
				String speed_display_remote = Integer.toString(SPEED);
				txt_set_foot_switch.setTextColor(Color.WHITE);
				txt_set_foot_switch.setText(speed_display_remote + " %");
				// Only 0 to 15 need the leading zero, so 5 becomes "05". Values from 16 to 255
				// already give two digits, e.g. 26 gives "1a".
				footSwitchRemoteSeek_hex = Integer.toHexString(SPEED);
				if (SPEED <= 15) 
					footSwitchRemoteSeek_hex = "0" + footSwitchRemoteSeek_hex;
				// The target digit is 0 by default, 1 when STARBOARD_SELECTED and 2 when
				// PORT_SELECTED. Starboard is tested first, so it wins if both flags are true.
				// Single and Both leave both flags false and send target 0. Example: 75 % on port
				// gives "#2CS:2,06,4B\r".
				String messageFootSwitchRemoteSeek = "#0CS:2,06," + footSwitchRemoteSeek_hex + "\r";
				if (STARBOARD_SELECTED == true) {
					messageFootSwitchRemoteSeek = "#1CS:2,06,"+footSwitchRemoteSeek_hex+"\r";
				}else if (PORT_SELECTED == true) {
					messageFootSwitchRemoteSeek = "#2CS:2,06,"+footSwitchRemoteSeek_hex+"\r";
				}

				// _sending is set and cleared around the call on this same thread. A change is
				// dropped, not queued, only if _sending is already true when it arrives.
				if (_sending == false) {
					{
						// toHexString gives lowercase digits, and uppercasing turns "4b" into
						// "4B". The rest of the command is already uppercase and stays as it is.
						messageFootSwitchRemoteSeek = messageFootSwitchRemoteSeek.toUpperCase();
						_sending = true;
						sendMessage(messageFootSwitchRemoteSeek);
						_sending=false;
					}
				}        
			}
		});

		// change/update one button remote value

		seek_one_button_remote.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				int SPEED = seek_one_button_remote.getProgress();
				String speed_display_remote = Integer.toString(SPEED);
				txt_set_one_button_remote.setTextColor(Color.WHITE);
				txt_set_one_button_remote.setText(speed_display_remote + " %");
				oneButtonRemoteSeek_hex = Integer.toHexString(SPEED);
				if (SPEED <= 15) 
					oneButtonRemoteSeek_hex = "0" + oneButtonRemoteSeek_hex;
				// Group 2 registers sent from the remote screen: 02 dash, 04 two-button, 06 foot
				// switch, 10 one-button.
				String messageOneButtonRemoteSeek = "#0CS:2,10," + oneButtonRemoteSeek_hex + "\r";
				if (STARBOARD_SELECTED == true) {
					messageOneButtonRemoteSeek = "#1CS:2,10,"+oneButtonRemoteSeek_hex+"\r";
				}else if (PORT_SELECTED == true) {
					messageOneButtonRemoteSeek = "#2CS:2,10,"+oneButtonRemoteSeek_hex+"\r";
				}

				if (_sending == false) {
					{
						messageOneButtonRemoteSeek = messageOneButtonRemoteSeek.toUpperCase();
						_sending = true;
						sendMessage(messageOneButtonRemoteSeek);
						_sending=false;
					}
				}        
			}
		});

		// change/update two button remotevalue

		seek_two_button_remote.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				int SPEED = seek_two_button_remote.getProgress();
				String speed_display_remote = Integer.toString(SPEED);
				txt_set_two_button_remote.setTextColor(Color.WHITE);
				txt_set_two_button_remote.setText(speed_display_remote + " %");
				// This mirrors the value onto remoteSeekbar, whose listener mirrors it back and
				// sends the same register 04 command a second time. The echo stops because SeekBar
				// reports a change only when the value actually differs.
				remoteSeekbar.setProgress(SPEED);
				textRemoteSeek.setText(Integer.toString(SPEED) + " %");
				twoButtonRemoteSeek_hex = Integer.toHexString(SPEED);
				if (SPEED <= 15) 
					twoButtonRemoteSeek_hex = "0" + twoButtonRemoteSeek_hex;
				String messageTwoButtonRemoteSeek = "#0CS:2,04," + twoButtonRemoteSeek_hex + "\r";
				if (STARBOARD_SELECTED == true) {
					messageTwoButtonRemoteSeek = "#1CS:2,04,"+twoButtonRemoteSeek_hex+"\r";
				}else if (PORT_SELECTED == true) {
					messageTwoButtonRemoteSeek = "#2CS:2,04,"+twoButtonRemoteSeek_hex+"\r";
				}

				if (_sending == false) {
					{
						messageTwoButtonRemoteSeek = messageTwoButtonRemoteSeek.toUpperCase();
						_sending = true;
						sendMessage(messageTwoButtonRemoteSeek);
						_sending=false;
					}
				}        
			}
		});

		// change/update dash remote value

		seek_dash_remote.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				int SPEED = seek_dash_remote.getProgress();
				String speed_display_remote = Integer.toString(SPEED);
				txt_set_dash_remote.setTextColor(Color.WHITE);
				txt_set_dash_remote.setText(speed_display_remote + " %");
				dashRemoteSeek_hex = Integer.toHexString(SPEED);
				if (SPEED <= 15) 
					dashRemoteSeek_hex = "0" + dashRemoteSeek_hex;
				String messageDashRemoteSeek = "#0CS:2,02," + dashRemoteSeek_hex + "\r";
				if (STARBOARD_SELECTED == true) {
					messageDashRemoteSeek = "#1CS:2,02,"+dashRemoteSeek_hex+"\r";
				}else if (PORT_SELECTED == true) {
					messageDashRemoteSeek = "#2CS:2,02,"+dashRemoteSeek_hex+"\r";
				}
				if (_sending == false) {
					{
						messageDashRemoteSeek = messageDashRemoteSeek.toUpperCase();
						_sending = true;
						sendMessage(messageDashRemoteSeek);
						_sending=false;
					}
				}        
			}
		});

		// change/update remote seek value
		
		remoteSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
			
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}
			
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				int SPEED = remoteSeekbar.getProgress();
				String speed_display_remote = Integer.toString(SPEED);
				textRemoteSeek.setTextColor(Color.BLACK);
				textRemoteSeek.setText(speed_display_remote + " %");
				// Same mirroring as the two-button bar; both bars write register 04 in group 2.
				seek_two_button_remote.setProgress(SPEED);
				txt_set_two_button_remote.setText(speed_display_remote+" %");
				remoteSeek_hex = Integer.toHexString(SPEED);
				if (SPEED <= 15) 
					remoteSeek_hex = "0" + remoteSeek_hex;
				String messageRemoteSeek = "#0CS:2,04," + remoteSeek_hex + "\r";
				if (STARBOARD_SELECTED == true) {
					messageRemoteSeek = "#1CS:2,04,"+remoteSeek_hex+"\r";
				}else if (PORT_SELECTED == true) {
					messageRemoteSeek = "#2CS:2,04,"+remoteSeek_hex+"\r";
				}

				if (_sending == false) {
					{
						messageRemoteSeek = messageRemoteSeek.toUpperCase();
						_sending = true;
						sendMessage(messageRemoteSeek);
						_sending=false;
					}
				}        
			}
		});
		

		// taking up value of the remote control

		buttonRemoteUP.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					image_led_on.setVisibility(View.GONE);
					image_led_off.setVisibility(View.VISIBLE);
					// Releasing either remote button restores the unlit LED image and stops the
					// shared timer.
					remoteButton_timer.cancel();
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){

					image_led_on.setVisibility(View.VISIBLE);
					image_led_off.setVisibility(View.GONE);
					_vibrator.vibrate(100);
					// Both remote buttons share remoteButton_timer, and updown_remote is set
					// before it starts.
					updown_remote = "U";
					remoteButton_timer.start();
					return true;                      
				}else
					return false;
			}
		});

		// taking down value
		buttonRemoteDown.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					image_led_on.setVisibility(View.GONE);
					image_led_off.setVisibility(View.VISIBLE);
					remoteButton_timer.cancel();
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){

					image_led_on.setVisibility(View.VISIBLE);
					image_led_off.setVisibility(View.GONE);
					_vibrator.vibrate(100);
					updown_remote = "D";
					remoteButton_timer.start();
					return true;                      
				}else
					return false;
			}
		});

		// switch card
		button_left_remote.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
	    		main_flipper.setInAnimation(inFromLeftAnimation());
				main_flipper.setOutAnimation(outToRightAnimation());
				// Shows child index 3 of main_flipper; btn_back_remote_max_speed also returns to
				// this index.
				main_flipper.setDisplayedChild(3);
			}
		});	

		mSendButtonDown =(Button)findViewById(R.id.button_down);
		mSendButtonDown .setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mSendButtonDown.setBackgroundResource(R.drawable.down);
					_autoUpDownTimer.cancel();
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					mSendButtonDown.setBackgroundResource(R.drawable.down_clicked);
					_vibrator.vibrate(100);
					updown = "D";
					_autoUpDownTimer.start();
					return true;
				}else
					return false;
			}
		});

		// progress bar for loading
		progress_loading_new = (ProgressBar) findViewById (R.id.progressBar_loading_new);
		text_loading_new = (TextView) findViewById (R.id.textView_loading_new);
		Progress_connecting = (ProgressBar) findViewById (R.id.progressBar_connected);
		Progress_firmware_update_da = (ProgressBar) findViewById (R.id.progressBar_connected_da);
		Progress_firmware_update_main = (ProgressBar) findViewById (R.id.progressBar_firmware_main);
		Progress_connecting_dl = (ProgressBar) findViewById (R.id.progressBar_connected_dl);
		text_connecting = (TextView) findViewById (R.id.connecting_text);
		text_firmware_update_da = (TextView) findViewById (R.id.firmware_update_text_da);
		text_firmware_update_main = (TextView) findViewById (R.id.text_firmware_update);
		text_connecting_dl = (TextView) findViewById (R.id.connecting_text_dl);

		// buttons that connect either Single, Starboard or Port

		mAutoManual = (Button)findViewById(R.id.automanual);
		mPort = (Button)findViewById(R.id.button_p);
		mStarboard = (Button)findViewById(R.id.button_s);
		mSingle = (Button)findViewById(R.id.button_single);
		mBoth = (Button)findViewById(R.id.button_both);
		mSeekBar = (SeekBar)findViewById(R.id.seekBar1);


		// Stays true unless powerpole_bindselected has no rows. In that case only the single
		// button is made visible here.
		not_first_time = true;

		// check for the database
		SQLiteDatabase db_single = openOrCreateDatabase("powerpole_device_list.db", 0, null);		
		// Opened with mode 0 (MODE_PRIVATE); the structure check runs before any query on this
		// file.
		Database.insureDBStructure(db_single);
		String count_rows = "SELECT * FROM powerpole_bindselected;";
		Cursor count_cur = db_single.rawQuery(count_rows,null);
		// Rows are fetched here only to be counted.
		int count_row = count_cur.getCount();
		count_cur.close();
		if (count_row <= 0) {
			mSingle.setVisibility(View.VISIBLE);
			not_first_time = false;
		}else {
			// Only the last row with checkselected='1' decides the mode. With no such row, or a
			// value other than SINGLE, PORT or STARBOARD, the show flags keep their previous
			// values.
			String assign_option = "select selected from powerpole_bindselected where checkselected='1';";			
			Cursor single = db_single.rawQuery(assign_option,null);
			if(single.moveToFirst()){
				do{
					assign_option = single.getString(single.getColumnIndex("selected"));
				}while(single.moveToNext());
				if (assign_option.equals("SINGLE") ) {
					mSingle_show = true;
					mPort_show = false;
				}
				if (assign_option.equals("PORT") ||assign_option.equals("STARBOARD")) {

					mPort_show = true;
					mSingle_show = false;
				}
			}
			single.close();
		}
		db_single.close();    	

		mPort = (Button)findViewById(R.id.button_p);
		mPort.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPort.setBackgroundResource(R.drawable.p_clicked);
				mStarboard.setBackgroundResource(R.drawable.s);
				mBoth.setBackgroundResource(R.drawable.both);
				// The port selection applies to later commands even when the connection below
				// fails or is skipped.
				PORT_SELECTED = true;
				STARBOARD_SELECTED = false;
				BOTH_SELECTED = false;
				_vibrator.vibrate(100);
				SQLiteDatabase db_port = openOrCreateDatabase("powerpole_device_list.db", 0, null);		
				Database.insureDBStructure(db_port);
				String count_rows = "SELECT * FROM powerpole_bindselected;";
				Cursor count_cur = db_port.rawQuery(count_rows,null);
				int count_row = count_cur.getCount();
				count_cur.close();
				db_port.close();
				if (count_row <= 0) {
					// A toast duration of 0 is LENGTH_SHORT and 1 is LENGTH_LONG.
					Toast.makeText(BluetoothChat.this,"First Assign the Power pole from Bluetooth Options from Menu",0).show();
				}else {
					String selectedName_port = null;
					String selectedAddress_port = null;
					SQLiteDatabase db_port_1 = openOrCreateDatabase("powerpole_device_list.db", 0, null);		
					Database.insureDBStructure(db_port_1);
					// If several rows are marked PORT, the last one returned wins; the same holds
					// for the address lookup.
					String check_device_port = "select name_bind from powerpole_bindselected where selected='PORT' AND checkselected='1';";
					Cursor check_dev_port= db_port_1.rawQuery(check_device_port,null);
					int rowcount = check_dev_port.getCount();
					if (rowcount <= 0) {
						check_dev_port.close();			
						db_port_1.close();
						Toast.makeText(BluetoothChat.this, "You have not assigned PORT for any Power-pole", 1).show();
					}else {
						if (check_dev_port.moveToFirst()) {
							do{
								selectedName_port = check_dev_port.getString(check_dev_port.getColumnIndex("name_bind"));		
							}while(check_dev_port.moveToNext());
						}
						Cursor check_dev_port_address = db_port_1.rawQuery("select address from powerpole_devicelist where name=?;",
								new String[] { String.valueOf(selectedName_port) });
						int row_count_2 = check_dev_port_address.getCount();
						if (row_count_2 <= 0) {
							check_dev_port.close();
							check_dev_port_address.close();			
							db_port_1.close();
							Toast.makeText(BluetoothChat.this, "You have not assigned PORT for any Power-pole", 1).show();								
						}else {
							if (check_dev_port_address.moveToFirst()) {
								do{
									selectedAddress_port = check_dev_port_address.getString(check_dev_port_address.getColumnIndex("address"));		
								}while(check_dev_port_address.moveToNext());
							}
							check_dev_port_address.close();
							// getRemoteDevice throws IllegalArgumentException for a stored address
							// that is not a valid Bluetooth address. This happens before the
							// connection check below.
							BluetoothDevice portdevice = mBluetoothAdapter.getRemoteDevice(selectedAddress_port);
							// 3 is the connected state of the socket
							if (mChatService.portConnectionDone == false 
									|| mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.PORT) != 3) 
							{
								// Exactly one of the three mode flags is set before connecting.
								mChatService.isSingle = false;
								mChatService.isPort = true;
								mChatService.isStarboard = false;
								// Display names are cut to 12 characters.
								if (selectedName_port.length() > 12) {
									selectedName_port = selectedName_port.substring(0, 12);
								}
								// The label reads port name, slash, starboard name. With "/Bravo"
								// already shown, port "Alpha" gives "Alpha/Bravo".
								if (mChatService.starboardConnectionDone == true) {
									_displayDevicePowerPole = selectedName_port+_displayDevicePowerPole;
								}
								else
									_displayDevicePowerPole = selectedName_port;
								mChatService.connect(portdevice,BluetoothChatService.BT_SOCKET_DEVICE.PORT);
							}
							check_dev_port.close();			
							db_port_1.close();
						}
					}
				}

			}
		});
		mStarboard = (Button)findViewById(R.id.button_s);
		mStarboard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				mPort.setBackgroundResource(R.drawable.p);
				mStarboard.setBackgroundResource(R.drawable.s_clicked);
				mBoth.setBackgroundResource(R.drawable.both);
				PORT_SELECTED = false;
				STARBOARD_SELECTED = true;
				BOTH_SELECTED = false;
				_vibrator.vibrate(100);
				SQLiteDatabase db_starboard = openOrCreateDatabase("powerpole_device_list.db", 0, null);		
				Database.insureDBStructure(db_starboard);
				String count_rows = "SELECT * FROM powerpole_bindselected;";
				Cursor count_cur = db_starboard.rawQuery(count_rows,null);
				int count_row = count_cur.getCount();
				count_cur.close();
				db_starboard.close();
				if (count_row <= 0) {
					Toast.makeText(BluetoothChat.this,"First Assign the Power pole from Bluetooth Options from Menu",0).show();
				}else {
					String selectedName_starboard = null;
					String selectedAddress_starboard = null;
					SQLiteDatabase db_starboard_00 = openOrCreateDatabase("powerpole_device_list.db", 0, null);		
					Database.insureDBStructure(db_starboard_00);
					String check_device_port = "select name_bind from powerpole_bindselected where selected='STARBOARD' AND checkselected='1';";
					Cursor check_dev_port= db_starboard_00.rawQuery(check_device_port,null);
					int rowcount = check_dev_port.getCount();
					if (rowcount <= 0) {
						check_dev_port.close();			
						db_starboard_00.close();
						Toast.makeText(BluetoothChat.this, "You have not assigned STARBOARD for any Power-pole", 1).show();
					}else {
						if (check_dev_port.moveToFirst()) {
							do{
								selectedName_starboard = check_dev_port.getString(check_dev_port.getColumnIndex("name_bind"));
							}while(check_dev_port.moveToNext());
						}
						Cursor check_dev_starboard_address = db_starboard_00.rawQuery("select address from powerpole_devicelist where name=?;",
								new String[] { String.valueOf(selectedName_starboard) });
						if (check_dev_starboard_address.getCount() <= 0) {
							check_dev_port.close();
							check_dev_starboard_address.close();
							db_starboard_00.close();
							Toast.makeText(BluetoothChat.this, "You have not assigned STARBOARD for any Power-pole", 1).show();
						}else {
							if (check_dev_starboard_address.moveToFirst()) {
								do{
									selectedAddress_starboard = check_dev_starboard_address.getString(check_dev_starboard_address.getColumnIndex("address"));		
								}while(check_dev_starboard_address.moveToNext());
							}
							check_dev_starboard_address.close();
							db_starboard_00.close();
							BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(selectedAddress_starboard);

							// 3 is the connected state of the socket
							if ((mChatService.starboardConnectionDone == false || mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.STARBOARD) != 3) ) 
							{
								mChatService.isSingle = false;
								mChatService.isPort = false;
								mChatService.isStarboard = true;
								if (selectedName_starboard.length()> 12) {
									selectedName_starboard = selectedName_starboard.substring(0, 12);
								}
								if (mChatService.portConnectionDone == true) {
									// With "Alpha" already shown for port, starboard "Bravo" gives
									// "Alpha/Bravo". Without a port connection the label is
									// "/Bravo".
									_displayDevicePowerPole = _displayDevicePowerPole + "/" + selectedName_starboard;
								}
								else 
									_displayDevicePowerPole = "/" + selectedName_starboard;
								mChatService.connect(device,BluetoothChatService.BT_SOCKET_DEVICE.STARBOARD);
							}
							check_dev_port.close();	
							db_starboard_00.close();
						}
					}
				}
			}
		});
		mBoth = (Button)findViewById(R.id.button_both);
		mBoth.setOnClickListener(new View.OnClickListener() {
			// Both only changes the selection and button images and opens no connection. With port
			// and starboard flags false, commands go out with target 0.
			public void onClick(View v) {			

				_vibrator.vibrate(100);

				mPort.setBackgroundResource(R.drawable.p);
				mStarboard.setBackgroundResource(R.drawable.s);
				mBoth.setBackgroundResource(R.drawable.both_clicked);

				PORT_SELECTED = false;
				STARBOARD_SELECTED = false;
				BOTH_SELECTED = true;
			}
		});
		mSingle = (Button)findViewById(R.id.button_single);
		mSingle.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				// Clearing all three flags makes later commands use target 0.
				PORT_SELECTED = false;
				STARBOARD_SELECTED = false;
				BOTH_SELECTED = false;
				mSingle.setBackgroundDrawable(singlePressedXml);

				_vibrator.vibrate(100);

				SQLiteDatabase db = openOrCreateDatabase("powerpole_device_list.db", 0, null);		
				Database.insureDBStructure(db);
				String count_rows = "SELECT * FROM powerpole_bindselected;";
				Cursor count_cur = db.rawQuery(count_rows,null);
				int count_row = count_cur.getCount();
				count_cur.close();
				db.close();
				if (count_row <= 0) {
					Toast.makeText(BluetoothChat.this,"First Assign the Power pole from Bluetooth Options from Menu",0).show();
				}else {
					String selectedName_single = null;
					String selectedAddress_single = null;
					SQLiteDatabase db_single_1 = openOrCreateDatabase("powerpole_device_list.db", 0, null);		
					Database.insureDBStructure(db_single_1);
					String check_device_single = "select name_bind from powerpole_bindselected where selected='SINGLE' AND checkselected='1';";
					Cursor check_dev_single= db_single_1.rawQuery(check_device_single,null);
					int rowcount = check_dev_single.getCount();
					if (rowcount <= 0) {
						db_single_1.close();
						check_dev_single.close();
						Toast.makeText(BluetoothChat.this, "You have not assigned SINGLE for any Power-pole", 1).show();
					}else {
						if (check_dev_single.moveToFirst()) {
							do{
								selectedName_single = check_dev_single.getString(check_dev_single.getColumnIndex("name_bind"));		
							}while(check_dev_single.moveToNext());
						}
						// Set before the address lookup, so the label changes even when no address
						// is found.
						_displayDevicePowerPole = selectedName_single;
						Cursor check_dev_single_address = db_single_1.rawQuery("select address from powerpole_devicelist where name=?;",
								new String[] { String.valueOf(selectedName_single) });
						int row_count_6 = check_dev_single_address.getCount();
						if (row_count_6 <= 0) {
							check_dev_single_address.close();
							check_dev_single.close();
							db_single_1.close();
							Toast.makeText(BluetoothChat.this, "You have not assigned SINGLE for any Power-pole", 1).show();
						}else {
							if (check_dev_single_address.moveToFirst()) {
								do{
									selectedAddress_single = check_dev_single_address.getString(check_dev_single_address.getColumnIndex("address"));		
								}while(check_dev_single_address.moveToNext());
							}
							check_dev_single_address.close();

							BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(selectedAddress_single);
							// 3 is the connected state of the socket
							if ((mChatService.isSingle == false || mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.SINGLE) != 3)) 
							{
								mChatService.isSingle = true;
								mChatService.isPort = false;
								mChatService.isStarboard = false;
								mChatService.connect(device,BluetoothChatService.BT_SOCKET_DEVICE.SINGLE);
							}
							check_dev_single.close();
							db_single_1.close();
						}

					}

				}
			}
		});

		mMotorLeftSeeBar_cc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar arg0) {

			}

			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 

				// The percentage is sent unscaled: 100 gives "64".
				motor_left_speed_cc = mMotorLeftSeeBar_cc.getProgress();
				int temp = (int) motor_left_speed_cc;
				String speed = Integer.toString(temp);
				mMotorSeekValueText_left_cc.setTextColor(Color.WHITE);
				mMotorSeekValueText_left_cc.setText(speed + " %");
				speed_motor_can_hex_cc = Integer.toHexString(temp);
				if (temp <= 15) 
					speed_motor_can_hex_cc = "0" + speed_motor_can_hex_cc;
				// Group 0 registers sent from the settings screen: 01 bottom type, 08 motor, 09
				// hibernation, 11 ramp up, 12 ramp down, 13 and 14 sensitivity.
				String messageMotorCanSpeed = "#0CS:0,08," + speed_motor_can_hex_cc + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageMotorCanSpeed = "#1CS:0,08,"+speed_motor_can_hex_cc+"\r";
				}else if (PORT_SELECTED == true) {
					messageMotorCanSpeed = "#2CS:0,08,"+speed_motor_can_hex_cc+"\r";
				}
				
				if (_sending == false) {
					{
						text_saving_motor_can.setVisibility(View.VISIBLE);
						messageMotorCanSpeed = messageMotorCanSpeed.toUpperCase();
						_sending = true;
						sendMessage(messageMotorCanSpeed);
						_sending=false;
					}
				}                
				// Cancelled before each start, so every change starts the timer afresh.
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});

		mHardRadio_cc = (RadioButton)findViewById(R.id.radio_hard);
		mHardRadio_cc.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				bottom_sensing_value_cc = "02";
				// bottom_sensing_value_cc is set before the send, so it changes even when _sending
				// drops the message.
				String messageBottomHard = "#0CS:0,01,02" + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageBottomHard = "#1CS:0,01,02"+"\r";
				}else if (PORT_SELECTED == true) {
					messageBottomHard = "#2CS:0,01,02"+"\r";
				}
				
				if (_sending == false) {
					{
						text_saving_bottom.setVisibility(View.VISIBLE);
						messageBottomHard = messageBottomHard.toUpperCase();
						_sending = true;
						sendMessage(messageBottomHard);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});

		mSoftRadio_cc = (RadioButton)findViewById(R.id.radio_soft);
		mSoftRadio_cc.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				bottom_sensing_value_cc = "01";
				String messageBottomSoft = "#0CS:0,01,01" + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageBottomSoft = "#1CS:0,01,01"+"\r";
				}else if (PORT_SELECTED == true) {
					messageBottomSoft = "#2CS:0,01,01"+"\r";
				}
				
				if (_sending == false) {
					{
						messageBottomSoft= messageBottomSoft.toUpperCase();
						text_saving_bottom.setVisibility(View.VISIBLE);
						_sending = true;
						sendMessage(messageBottomSoft);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});
		mAutoRadio_cc = (RadioButton)findViewById(R.id.radio_auto);
		mAutoRadio_cc.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				bottom_sensing_value_cc = "00";
				String messageBottomAuto = "#0CS:0,01,00" + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageBottomAuto = "#1CS:0,01,00"+"\r";
				}else if (PORT_SELECTED == true) {
					messageBottomAuto = "#2CS:0,01,00"+"\r";
				}

				if (_sending == false) {
					{
						messageBottomAuto = messageBottomAuto.toUpperCase();
						text_saving_bottom.setVisibility(View.VISIBLE);
						_sending = true;
						sendMessage(messageBottomAuto);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			} 
		});

		// Seeds the bottom value from whichever radio starts checked. If none is checked, the
		// value stays as it was.
		if (mAutoRadio_cc.isChecked()) {
			bottom_sensing_value_cc = "00";
		}else if(mSoftRadio_cc.isChecked()){
			bottom_sensing_value_cc = "01";
		}else if(mHardRadio_cc.isChecked()){
			bottom_sensing_value_cc = "02";
		}

		hybernation_seek_cc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onStopTrackingTouch(SeekBar arg0) {

			}

			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 

				// Hours are sent unscaled: 12 gives "0C".
				hybernation_int_cc = hybernation_seek_cc.getProgress();
				String temp = Integer.toString(hybernation_int_cc);
				hybernation_set_text_cc.setTextColor(Color.WHITE);
				hybernation_set_text_cc.setText(temp +" hr");
				hybernation_hex_cc = Integer.toHexString(hybernation_int_cc);
				if (hybernation_int_cc <= 15) 
					hybernation_hex_cc = "0" + hybernation_hex_cc;
				hybernation_writing_string_cc = hybernation_hex_cc;
				String messageHybernation = "#0CS:0,09," + hybernation_hex_cc + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageHybernation = "#1CS:0,09,"+hybernation_hex_cc+"\r";
				}else if (PORT_SELECTED == true) {
					messageHybernation = "#2CS:0,09,"+hybernation_hex_cc+"\r";
				}
				
				if (_sending == false) {
					{
						text_saving_hyber.setVisibility(View.VISIBLE);
						messageHybernation = messageHybernation.toUpperCase();
						_sending = true;
						sendMessage(messageHybernation);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});

		ramp_up_seek_cc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar arg0) {

			}

			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 


				ramp_up_int_cc = ramp_up_seek_cc.getProgress();
				// The shown value is progress × 10 + 200, and the sent value is that divided by
				// 10. Progress 0 shows 200 and sends "14"; progress 15 shows 350 and sends "23".
				String temp = Integer.toString(ramp_up_int_cc * 10 + 200);
				ramp_up_set_text_cc.setTextColor(Color.WHITE);
				ramp_up_set_text_cc.setText(temp);
				int temp_int = (int) (ramp_up_int_cc * 10 + 200)/10;
				ramp_up_hex_cc = Integer.toHexString(temp_int);
				if (temp_int <= 15) 
					ramp_up_hex_cc = "0" + ramp_up_hex_cc;
				ramp_up_writing_string_cc = ramp_up_hex_cc;
				String messageRampUp = "#0CS:0,11," + ramp_up_hex_cc + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageRampUp = "#1CS:0,11,"+ramp_up_hex_cc+"\r";
				}else if (PORT_SELECTED == true) {
					messageRampUp = "#2CS:0,11,"+ramp_up_hex_cc+"\r";
				}

				if (_sending == false) {
					{
						text_saving_ramp_up.setVisibility(View.VISIBLE);
						messageRampUp = messageRampUp.toUpperCase();
						_sending = true;
						sendMessage(messageRampUp);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();

			}
		});

		ramp_down_seek_cc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onStopTrackingTouch(SeekBar arg0) {

			}


			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 


				ramp_down_int_cc = ramp_down_seek_cc.getProgress();
				String temp = Integer.toString(ramp_down_int_cc * 10 + 200);
				ramp_down_set_text_cc.setTextColor(Color.WHITE);
				ramp_down_set_text_cc.setText(temp);
				int temp_int = (int) (ramp_down_int_cc * 10 + 200)/10;
				ramp_down_hex_cc = Integer.toHexString(temp_int);
				if (temp_int <= 15) 
					ramp_down_hex_cc = "0" + ramp_down_hex_cc;
				ramp_down_writing_string_cc = ramp_down_hex_cc;
				String messageRampDown = "#0CS:0,12," + ramp_down_hex_cc + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageRampDown = "#1CS:0,12,"+ramp_down_hex_cc+"\r";
				}else if (PORT_SELECTED == true) {
					messageRampDown = "#2CS:0,12,"+ramp_down_hex_cc+"\r";
				}

				if (_sending == false) {
					{
						messageRampDown = messageRampDown.toUpperCase();
						text_saving_rampdown.setVisibility(View.VISIBLE);
						_sending = true;
						sendMessage(messageRampDown);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});

		sensitivity_up_seek_cc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar arg0) {

			}

			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 
				sensitivity_up_int_cc = sensitivity_up_seek_cc.getProgress();
				// Progress is sent plus one, so progress 9 shows 10 and sends "0A".
				int temp_int = sensitivity_up_int_cc + 1;
				String temp = Integer.toString(temp_int);
				sensitivity_up_set_text_cc.setTextColor(Color.WHITE);
				sensitivity_up_set_text_cc.setText(temp);
				sensitivity_up_hex_cc = Integer.toHexString(temp_int);
				if (temp_int <= 15) 
					sensitivity_up_hex_cc = "0" + sensitivity_up_hex_cc;
				sensitivity_up_writing_str = sensitivity_up_hex_cc;
				String messageSensitivityUp = "#0CS:0,13," + sensitivity_up_hex_cc + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageSensitivityUp = "#1CS:0,13,"+sensitivity_up_hex_cc+"\r";
				}else if (PORT_SELECTED == true) {
					messageSensitivityUp = "#2CS:0,13,"+sensitivity_up_hex_cc+"\r";
				}

				if (_sending == false) {
					{
						text_saving_sensitivity_up.setVisibility(View.VISIBLE);
						messageSensitivityUp = messageSensitivityUp.toUpperCase();
						_sending = true;
						sendMessage(messageSensitivityUp);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});

		sensitivity_down_seek_cc.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			public void onStopTrackingTouch(SeekBar arg0) {

			}


			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) { 

				sensitivity_down_int_cc = sensitivity_down_seek_cc.getProgress();
				int temp_int = sensitivity_down_int_cc + 1;
				String temp = Integer.toString(temp_int);
				sensitivity_down_set_text_cc.setTextColor(Color.WHITE);
				sensitivity_down_set_text_cc.setText(temp);
				sensitivity_down_hex_cc = Integer.toHexString(temp_int);
				if (temp_int <= 15) 
					sensitivity_down_hex_cc = "0" + sensitivity_down_hex_cc;
				sensitivity_down_writing_str = sensitivity_down_hex_cc;
				String messageSensitivityDown = "#0CS:0,14," + sensitivity_down_hex_cc + "\r" ;
				if (STARBOARD_SELECTED == true) {
					messageSensitivityDown = "#1CS:0,14,"+sensitivity_down_hex_cc+"\r";
				}else if (PORT_SELECTED == true) {
					messageSensitivityDown = "#2CS:0,14,"+sensitivity_down_hex_cc+"\r";
				}

				if (_sending == false) {
					{
						text_saving_sensitivity_down.setVisibility(View.VISIBLE);
						messageSensitivityDown = messageSensitivityDown.toUpperCase();
						_sending = true;
						sendMessage(messageSensitivityDown);
						_sending=false;
					}
				}
				_savingTextTimer.cancel();
				_savingTextTimer.start();
			}
		});

		show_motor_can_switch.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				// isShown is also false when an ancestor is hidden, so a tap then shows the bar
				// instead of hiding it. The title and the button for each setting run the same
				// toggle.
				if (mMotorLeftSeeBar_cc.isShown() == true) {
					mMotorLeftSeeBar_cc.setVisibility(View.GONE);
					mMotorSeekValueText_left_cc.setVisibility(View.GONE);
				}else{
					mMotorLeftSeeBar_cc.setVisibility(View.VISIBLE);
					mMotorSeekValueText_left_cc.setVisibility(View.VISIBLE);

				}
			}
		});

		title_motor_can_switch.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (mMotorLeftSeeBar_cc.isShown() == true) {
					mMotorLeftSeeBar_cc.setVisibility(View.GONE);
					mMotorSeekValueText_left_cc.setVisibility(View.GONE);
				}else{
					mMotorLeftSeeBar_cc.setVisibility(View.VISIBLE);
					mMotorSeekValueText_left_cc.setVisibility(View.VISIBLE);

				}
			}
		});

		show_bottom_type.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (radio_group.isShown() == true) {
					radio_group.setVisibility(View.GONE);
				}else{
					radio_group.setVisibility(View.VISIBLE);
				}
			}
		});

		title_bottom_type.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (radio_group.isShown() == true) {
					radio_group.setVisibility(View.GONE);
				}else{
					radio_group.setVisibility(View.VISIBLE);
				}
			}
		});

		show_hybernation.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (hybernation_seek_cc.isShown() == true) {
					hybernation_seek_cc.setVisibility(View.GONE);
					show_text_hybernation_1.setVisibility(View.GONE);
					show_text_hybernation_2.setVisibility(View.GONE);
					hybernation_set_text_cc.setVisibility(View.GONE);
				}else{
					hybernation_seek_cc.setVisibility(View.VISIBLE);
					show_text_hybernation_1.setVisibility(View.VISIBLE);
					show_text_hybernation_2.setVisibility(View.VISIBLE);
					hybernation_set_text_cc.setVisibility(View.VISIBLE);

				}
			}

		});

		title_hybernation.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (hybernation_seek_cc.isShown() == true) {
					hybernation_seek_cc.setVisibility(View.GONE);
					show_text_hybernation_1.setVisibility(View.GONE);
					show_text_hybernation_2.setVisibility(View.GONE);
					hybernation_set_text_cc.setVisibility(View.GONE);
				}else{
					hybernation_seek_cc.setVisibility(View.VISIBLE);
					show_text_hybernation_1.setVisibility(View.VISIBLE);
					show_text_hybernation_2.setVisibility(View.VISIBLE);
					hybernation_set_text_cc.setVisibility(View.VISIBLE);

				}
			}

		});

		show_ramp_up.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (ramp_up_seek_cc.isShown() == true) {
					ramp_up_seek_cc.setVisibility(View.GONE);
					ramp_up_set_text_cc.setVisibility(View.GONE);
					show_text_ramp_up_1.setVisibility(View.GONE);
					show_text_ramp_up_2.setVisibility(View.GONE);
				}else{
					ramp_up_seek_cc.setVisibility(View.VISIBLE);
					ramp_up_set_text_cc.setVisibility(View.VISIBLE);
					show_text_ramp_up_1.setVisibility(View.VISIBLE);
					show_text_ramp_up_2.setVisibility(View.VISIBLE);
				}
			}

		});

		title_ramp_up.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (ramp_up_seek_cc.isShown() == true) {
					ramp_up_seek_cc.setVisibility(View.GONE);
					ramp_up_set_text_cc.setVisibility(View.GONE);
					show_text_ramp_up_1.setVisibility(View.GONE);
					show_text_ramp_up_2.setVisibility(View.GONE);
				}else{
					ramp_up_seek_cc.setVisibility(View.VISIBLE);
					ramp_up_set_text_cc.setVisibility(View.VISIBLE);
					show_text_ramp_up_1.setVisibility(View.VISIBLE);
					show_text_ramp_up_2.setVisibility(View.VISIBLE);
				}
			}

		});

		show_ramp_down.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (ramp_down_seek_cc.isShown() == true) {
					ramp_down_seek_cc.setVisibility(View.GONE);
					ramp_down_set_text_cc.setVisibility(View.GONE);
					show_text_ramp_down_1.setVisibility(View.GONE);
					show_text_ramp_down_2.setVisibility(View.GONE);
				}else{
					ramp_down_seek_cc.setVisibility(View.VISIBLE);
					ramp_down_set_text_cc.setVisibility(View.VISIBLE);
					show_text_ramp_down_1.setVisibility(View.VISIBLE);
					show_text_ramp_down_2.setVisibility(View.VISIBLE);
				}
			}

		});

		title_ramp_down.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (ramp_down_seek_cc.isShown() == true) {
					ramp_down_seek_cc.setVisibility(View.GONE);
					ramp_down_set_text_cc.setVisibility(View.GONE);
					show_text_ramp_down_1.setVisibility(View.GONE);
					show_text_ramp_down_2.setVisibility(View.GONE);
				}else{
					ramp_down_seek_cc.setVisibility(View.VISIBLE);
					ramp_down_set_text_cc.setVisibility(View.VISIBLE);
					show_text_ramp_down_1.setVisibility(View.VISIBLE);
					show_text_ramp_down_2.setVisibility(View.VISIBLE);
				}
			}

		});


		show_sensitivity_up.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (sensitivity_up_seek_cc.isShown() == true) {
					sensitivity_up_seek_cc.setVisibility(View.GONE);
					sensitivity_up_set_text_cc.setVisibility(View.GONE);
					show_text_sensitivity_up_1.setVisibility(View.GONE);
					show_text_sensitivity_up_2.setVisibility(View.GONE);
				}else{
					sensitivity_up_seek_cc.setVisibility(View.VISIBLE);
					sensitivity_up_set_text_cc.setVisibility(View.VISIBLE);
					show_text_sensitivity_up_1.setVisibility(View.VISIBLE);
					show_text_sensitivity_up_2.setVisibility(View.VISIBLE);
				}
			}

		});

		title_sensitivity_up.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (sensitivity_up_seek_cc.isShown() == true) {
					sensitivity_up_seek_cc.setVisibility(View.GONE);
					sensitivity_up_set_text_cc.setVisibility(View.GONE);
					show_text_sensitivity_up_1.setVisibility(View.GONE);
					show_text_sensitivity_up_2.setVisibility(View.GONE);
				}else{
					sensitivity_up_seek_cc.setVisibility(View.VISIBLE);
					sensitivity_up_set_text_cc.setVisibility(View.VISIBLE);
					show_text_sensitivity_up_1.setVisibility(View.VISIBLE);
					show_text_sensitivity_up_2.setVisibility(View.VISIBLE);
				}
			}

		});

		show_sensitivity_down.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (sensitivity_down_seek_cc.isShown() == true) {
					sensitivity_down_seek_cc.setVisibility(View.GONE);
					sensitivity_down_set_text_cc.setVisibility(View.GONE);
					show_text_sensitivity_down_1.setVisibility(View.GONE);
					show_text_sensitivity_down_2.setVisibility(View.GONE);
				}else{
					sensitivity_down_seek_cc.setVisibility(View.VISIBLE);
					sensitivity_down_set_text_cc.setVisibility(View.VISIBLE);
					show_text_sensitivity_down_1.setVisibility(View.VISIBLE);
					show_text_sensitivity_down_2.setVisibility(View.VISIBLE);
				}
			}

		});

		title_sensitivity_down.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {

				if (sensitivity_down_seek_cc.isShown() == true) {
					sensitivity_down_seek_cc.setVisibility(View.GONE);
					sensitivity_down_set_text_cc.setVisibility(View.GONE);
					show_text_sensitivity_down_1.setVisibility(View.GONE);
					show_text_sensitivity_down_2.setVisibility(View.GONE);
				}else{
					sensitivity_down_seek_cc.setVisibility(View.VISIBLE);
					sensitivity_down_set_text_cc.setVisibility(View.VISIBLE);
					show_text_sensitivity_down_1.setVisibility(View.VISIBLE);
					show_text_sensitivity_down_2.setVisibility(View.VISIBLE);
				}
			}

		});

		show_remote_max_speed.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
	    		main_flipper.setInAnimation(inFromRightAnimation());
				main_flipper.setOutAnimation(outToLeftAnimation());
				// Shows child index 6 of main_flipper; its back button returns to index 3.
				main_flipper.setDisplayedChild(6);
			}

		});

		title_remote_max_speed.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
	    		main_flipper.setInAnimation(inFromRightAnimation());
				main_flipper.setOutAnimation(outToLeftAnimation());
				main_flipper.setDisplayedChild(6);
			}

		});

		btn_back_remote_max_speed.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				main_flipper.setInAnimation(inFromLeftAnimation());
				main_flipper.setOutAnimation(outToRightAnimation());
				main_flipper.setDisplayedChild(3);
				text_saving_remote_max_settings.setVisibility(View.VISIBLE);
				_savingTextTimer.start();
			}
		});

		// Initialize the BluetoothChatService to perform bluetooth connections
		mChatService = new BluetoothChatService(this, mHandler);
	}
	
}
