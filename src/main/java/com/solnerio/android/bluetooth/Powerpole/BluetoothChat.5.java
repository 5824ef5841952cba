package com.solnerio.android.bluetooth.Powerpole;

import Serialio.xmodem.XModemListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.xml.sax.SAXException;

/**
 * Suppresses only the lint warning about locale-less string case and format calls.
 */
@SuppressLint("DefaultLocale")
public class BluetoothChat extends Activity implements XModemListener {
	 private Handler _responseHandler;
	 private boolean callingOneUpdationOnly=false;
	 private ExampleHandlerAuthorization exampleHandlerForAuth;
	 private ExampleHandlerLatestPowerpole exampleHandlerForLatest;
	 private ParsedExampleDataSetAuthorization parsedExampleDataSetAuth;
	 private ParsedExampleDataSetLatestPowerpole parsedExampleDataSetLatest;
	 private LatestPowerpoleTask latestPowerpoleTask= null;
	 private RegistrationTask regTask= null;
	 private String _respRegValue="";
	 private String _respLatestP="";
	 private String _respLatestP2="";
	 private ExampleHandlerRegistration exampleHandlerRegs;
	 private ParsedExampleDataSetRegs parsedExDataSetRegs;

	 private String _authorizationResponse="";
	 private String _authorizationResponse2="";
	 private String AccessFlag1="";
	 private String AccessFlag2="";
	 private boolean DOWNLOADING_BETA=false;
	 private boolean UPDATING_VERSION_2=false;
	 private boolean UPDATING_VERSION_1=false;
	 private String latest_version_1="";
	 private String latest_version_2="";
	 
	 boolean isBeta=false;
	
	 private String BetaValue="0";
	 private String BetaValue_2="0";
	 private final List<Spinner> spinnerlist= new ArrayList<Spinner>();
	
     private ProgressBar Progress_firmware_update_da;
     private ProgressBar Progress_firmware_update_main;
	  private final List<Button> buttonlist_up_DA= new ArrayList<Button>();
	  private final List<Button> buttonlist_down_DA= new ArrayList<Button>();
	 
	  private TextView text_firmware_update_da;
	  private TextView text_firmware_update_main;
	  private TextView welcome_text;
	  private TextView welcome_text_main_scr;
	  private ProgressBar loadingProgressBar;
	  private TextView loadingText;
	  
	 private Button mSendButtonUp,mSendButtonDown,right_screen_button,_continueButton;
	 
	  private ProgressBar progress_loading_new;
	  private TextView text_loading_new;
	  
	 private String _lotNumberResponse_1="";
	 private String _lotNumberResponse_2="";
	
	
     private BluetoothChatService mChatService = null; // Member object for the chat services
     
     private boolean _readWriteFlag = true;
     private String _versionCodeReceived = "";
     private String	_versionCodeReceivedPort = "";
     private String	_versionCodeReceivedStarboard = "";
     
     private boolean	READING_TIMER_STARTED	= false;
     private String _versionPort = "";
     private String latest_version = "";
    
     
     private String serialNumberForAuth = "";
     
     private String serialNumberForAuth_2 = "";
      
       
    
	 private boolean _passedConnectScreen = false;
   
	 /**
	  * The first argument matches the 7.5-second duration noted here.
	  */
	 private final ReadWrite_Timer _readWriteTimer = new ReadWrite_Timer(7500, 225);// 7.5 second timer
	  
	 /**
	  * This task returns false in every case; the result goes through the handler instead. A
	  * non-empty response posts code 10 and an exception posts code 11. An empty response posts
	  * nothing, so the UI stays in its loading state.
	  */
	 public class RegistrationTask extends AsyncTask<Void, String, Boolean> {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean result = false; 
				 _respRegValue="";
					 
				 try{
					_respRegValue= callSRegistration();
					    if(!(_respRegValue.equals("")) && _respRegValue!= null)
					    {
					    	_responseHandler.sendEmptyMessage(10);
					    }
				    }catch(Exception e){
					e.printStackTrace();
					_responseHandler.sendEmptyMessage(11);
				}
				return result;
			}
	 }
    
     @Override
    public synchronized void onResume() {
       super.onResume();
       // The preference defaults to true, so the screen goes to full brightness unless
       // "UseMaxBrightness" has been stored as false.
       boolean maximumBrightness = getPreferences(0).getBoolean("UseMaxBrightness", true);
		
		//---------Start App with maximum brightness--------------------------
		if (maximumBrightness) {
			WindowManager.LayoutParams layout = getWindow().getAttributes();
			// 1F is the top of the 0 to 1 range. It applies only to this window, not to the system
			// setting.
			layout.screenBrightness = 1F;
			getWindow().setAttributes(layout);

		}
        if (mChatService != null) {
            // The services start only when all three sockets report state 0, so a resume does not
            // restart a socket that is in another state.
            if (mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.SINGLE) == 0 &&
            		mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.PORT) == 0 &&
            		mChatService.getState(BluetoothChatService.BT_SOCKET_DEVICE.STARBOARD) == 0 ){
            	
                // Start the Bluetooth chat services
            	mChatService.start();
            }
        }
        
        // The handler is rebuilt on every resume, on the UI thread, so handleMessage can touch
        // views. Codes 1, 2 and 3 cover authorization for one device, two devices, and failure.
        // Codes 4, 5 and 6 cover the latest-firmware result for one device, two devices, and
        // failure. Codes 7, 8 and 9 cover firmware transfer progress and errors. Codes 10 and 11
        // cover the registration result.
        _responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				AlertDialog.Builder myAlertDialog;
				switch (msg.what) {
				case 1:
					try {
						// An empty authorization response skips the access check and goes straight
						// to the latest-firmware lookup.
						if( _authorizationResponse.length() < 1 )
						{
							latestPowerpoleTask = new LatestPowerpoleTask();
					    	latestPowerpoleTask.execute();
						}
						else
						{
						Xml.parse(_authorizationResponse,exampleHandlerForAuth);
						parsedExampleDataSetAuth = exampleHandlerForAuth.getParsedData();
						final String accessFlagSingle= parsedExampleDataSetAuth.getAccessFlag();
						final String customMessageSingle= parsedExampleDataSetAuth.getCustomMessage();
						BetaValue = parsedExampleDataSetAuth.getBetaValue();
						// Only the exact string "1" turns beta on; any other value, including "0",
						// leaves it off.
						isBeta = (BetaValue.equals("1"))?true:false;
						// The access flag decides what happens next. "0" continues, "1" shows a
						// message and unlocks the controls, "2" offers "Register" or "Later", and
						// "3" offers only "Register". Any other value ends the Activity.
						if(accessFlagSingle.equals("0"))
						{
							//Allow 
							welcome_text_main_scr.setText(customMessageSingle);
							latestPowerpoleTask = new LatestPowerpoleTask();
							latestPowerpoleTask.execute();
						}
						else if(accessFlagSingle.equals("1"))
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							myAlertDialog.setMessage(customMessageSingle);
							myAlertDialog.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											
											for(int i=0 ; i<buttonlist_up_DA.size();i++)
											buttonlist_up_DA.get(i).setEnabled(true);				
											for(int i=0 ; i<buttonlist_down_DA.size();i++)
										    buttonlist_down_DA.get(i).setEnabled(true);		
											for(int i=0 ; i<spinnerlist.size();i++)
										    spinnerlist.get(i).setEnabled(true);				
									         
										     // The control buttons are disabled and the loading
										     // indicator is shown again. The device buttons and
										     // spinners are re-enabled.
										     _continueButton.setEnabled(true);
							              	right_screen_button.setVisibility(View.GONE);
						              		mSendButtonUp.setEnabled(false);
						           			mSendButtonDown.setEnabled(false);
						           			progress_loading_new.setVisibility(View.VISIBLE);
						           			text_loading_new.setVisibility(View.VISIBLE);
											
										}
									});
							myAlertDialog.show();
						}
						
						else if(accessFlagSingle.equals("2"))
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							myAlertDialog.setMessage(customMessageSingle);
							myAlertDialog.setPositiveButton("Register",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											regTask = new RegistrationTask();
											regTask.execute();
											
										}
									});
							myAlertDialog.setNegativeButton("Later",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											latestPowerpoleTask = null;
											latestPowerpoleTask = new LatestPowerpoleTask();
											latestPowerpoleTask.execute();
											//Allow 
											
										}
									});
							myAlertDialog.show();
						}
					
						else if(accessFlagSingle.equals("3"))
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							myAlertDialog.setMessage(customMessageSingle);
							myAlertDialog.setPositiveButton("Register",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											regTask = new RegistrationTask();
											regTask.execute();
											
										}
									});
							myAlertDialog.show();
						}
						else
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							myAlertDialog.setMessage("Authentication Failed!");
							myAlertDialog.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											
											arg0.cancel();
											// The Activity closes after an unrecognised access
											// flag.
											finish();
										}
									});
							myAlertDialog.show();
						}
						}
					} catch (SAXException e) {
						e.printStackTrace();
					}
					break;


				case 10:
					try {
						Xml.parse(_respRegValue, exampleHandlerRegs);
				         parsedExDataSetRegs = exampleHandlerRegs.getParsedData();
						String boatString = parsedExDataSetRegs.getBoatLength();
						
						final Intent intent = new Intent(BluetoothChat.this, Registration.class);
						// When this flag is true, only the first device's serial and lot numbers
						// are sent. Otherwise both are joined with a comma. For example, serials
						// "A1" and "B2" become "A1,B2".
						if (callingOneUpdationOnly)
						{
						 intent.putExtra("SerialNo", serialNumberForAuth);
	                     intent.putExtra("LotNo", _lotNumberResponse_1);
	                     intent.putExtra("BoatLength",boatString);
	                     intent.putExtra("BoatType", parsedExDataSetRegs.getBoatType());
	                     intent.putExtra("BoatMfg", parsedExDataSetRegs.getBoatMfg());
	                     intent.putExtra("PurchasePlace", parsedExDataSetRegs.getPurchasePlace());
	                     intent.putExtra("Tracking1", parsedExDataSetRegs.getTracking1());
	                     intent.putExtra("Tracking2", parsedExDataSetRegs.getTracking2());
						}
						else
						{
							intent.putExtra("SerialNo",(serialNumberForAuth+","+serialNumberForAuth_2));
		                     intent.putExtra("LotNo",(_lotNumberResponse_1+","+_lotNumberResponse_2));
		                     intent.putExtra("BoatLength",parsedExDataSetRegs.getBoatLength());
		                     intent.putExtra("BoatType", parsedExDataSetRegs.getBoatType());
		                     intent.putExtra("BoatMfg", parsedExDataSetRegs.getBoatMfg());
		                     intent.putExtra("PurchasePlace", parsedExDataSetRegs.getPurchasePlace());
		                     intent.putExtra("Tracking1", parsedExDataSetRegs.getTracking1());
		                     intent.putExtra("Tracking2", parsedExDataSetRegs.getTracking2());
							
							
						}
						
						// Request code 6 marks the result that comes back from the Registration
						// screen.
						startActivityForResult(intent, 6);
						
						
					} catch (SAXException e) {
						// A parse failure resets the single-device and beta flags. It also puts
						// the controls back in their idle layout so the user is not left at a
						// spinner.
						e.printStackTrace();
						DOWNLOADING_BETA=false;
						callingOneUpdationOnly=false;
						right_screen_button.setVisibility(View.GONE);
						mSendButtonUp.setEnabled(false);
						mSendButtonDown.setEnabled(false);
						progress_loading_new.setVisibility(View.VISIBLE);
	           			text_loading_new.setVisibility(View.VISIBLE);
	           			for(int i=0 ; i<buttonlist_up_DA.size();i++)
						buttonlist_up_DA.get(i).setEnabled(true);				
						for(int i=0 ; i<buttonlist_down_DA.size();i++)
					    buttonlist_down_DA.get(i).setEnabled(true);		
						  for(int i=0 ; i<spinnerlist.size();i++)
					    spinnerlist.get(i).setEnabled(true);				
				         
					     _continueButton.setEnabled(true);	
						loadingText.setVisibility(View.GONE);
						loadingProgressBar.setVisibility(View.GONE);
					}
					break;

				case 11:
					myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
					myAlertDialog.setMessage("Exception While Calling Registratiom");
					myAlertDialog.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
				           			 
              						//Make control Button disable
			           				right_screen_button.setVisibility(View.GONE);
			           				mSendButtonUp.setEnabled(false);
			           				mSendButtonDown.setEnabled(false);
			           			 progress_loading_new.setVisibility(View.VISIBLE);
			           			text_loading_new.setVisibility(View.VISIBLE);
	           					for(int i=0 ; i<buttonlist_up_DA.size();i++)
								buttonlist_up_DA.get(i).setEnabled(true);				
								for(int i=0 ; i<buttonlist_down_DA.size();i++)
							    buttonlist_down_DA.get(i).setEnabled(true);		
								  for(int i=0 ; i<spinnerlist.size();i++)
							    spinnerlist.get(i).setEnabled(true);				
						         
							     _continueButton.setEnabled(true);	
								 loadingText.setVisibility(View.GONE);
									loadingProgressBar.setVisibility(View.GONE);
									
									
								}
							});
					myAlertDialog.show();
					break;

				case 2:
					try {
						// An empty first response skips both checks. An empty second response
						// skips only the combined check, after the first response has been parsed.
						if( _authorizationResponse.length() < 1 )
						{
							latestPowerpoleTask = new LatestPowerpoleTask();
					    	latestPowerpoleTask.execute();
						}
						else
						{
						Xml.parse(_authorizationResponse,exampleHandlerForAuth);
						parsedExampleDataSetAuth = exampleHandlerForAuth.getParsedData();
						AccessFlag1= parsedExampleDataSetAuth.getAccessFlag();
						String CustomMessage1= parsedExampleDataSetAuth.getCustomMessage();
						BetaValue = parsedExampleDataSetAuth.getBetaValue();
						if(_authorizationResponse2.length() < 1){
							latestPowerpoleTask = new LatestPowerpoleTask();
					    	latestPowerpoleTask.execute();
						}
						else
						{
						// The same handler parses both responses, so parsedExampleDataSetAuth now
						// holds the second device's data. The first device's flag, message and
						// beta value were copied into fields and locals before this parse.
						Xml.parse(_authorizationResponse2,exampleHandlerForAuth);
						parsedExampleDataSetAuth = exampleHandlerForAuth.getParsedData();
						AccessFlag2= parsedExampleDataSetAuth.getAccessFlag();
						String CustomMessage2= parsedExampleDataSetAuth.getCustomMessage();
						BetaValue_2 = parsedExampleDataSetAuth.getBetaValue();
						loadingText.setVisibility(View.GONE);
						loadingProgressBar.setVisibility(View.GONE);
						// Beta is on if either device reports "1".
						isBeta = (BetaValue.equals("1") || BetaValue_2.equals("1"))?true:false;
											
						// The two access flags are matched by combination. Any other pairing, such
						// as an unrecognised flag with "0", matches no branch below. In that case
						// no dialog appears and no latest-firmware task starts.
						if(AccessFlag1.equals("0") && AccessFlag2.equals("0"))
						{
							//Allow
							
							if((CustomMessage1!= null ) && ( CustomMessage1.length() >0 ))
							{
								
								ImageView logo_image = (ImageView) findViewById(R.id.image_logo_devices);
								logo_image.setVisibility(View.GONE);
								
								welcome_text.setText(CustomMessage1);
								welcome_text.setVisibility(View.VISIBLE);
								
									
								welcome_text_main_scr.setText(CustomMessage1);
								
							
							}
						
							latestPowerpoleTask = new LatestPowerpoleTask();
					    	latestPowerpoleTask.execute();
						}
						
						else if((AccessFlag1.equals("1") && AccessFlag2.equals("1")) || (AccessFlag1.equals("0") && AccessFlag2.equals("1"))
								|| (AccessFlag1.equals("1") && AccessFlag2.equals("0")))
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							myAlertDialog.setMessage(CustomMessage1);
							if(AccessFlag1.equals("0") && AccessFlag2.equals("1"))
								myAlertDialog.setMessage(CustomMessage2);
							myAlertDialog.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
										
											
											for(int i=0 ; i<buttonlist_up_DA.size();i++)
												buttonlist_up_DA.get(i).setEnabled(true);				
											for(int i=0 ; i<buttonlist_down_DA.size();i++)
										    buttonlist_down_DA.get(i).setEnabled(true);		
											  for(int i=0 ; i<spinnerlist.size();i++)
										    spinnerlist.get(i).setEnabled(true);				
								         
									     _continueButton.setEnabled(true);	
											
										}
									});
							myAlertDialog.show();
						}else if((AccessFlag1.equals("0") && AccessFlag2.equals("2")) || (AccessFlag1.equals("2") && AccessFlag2.equals("0")) )
						{	
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							myAlertDialog.setMessage(CustomMessage2);
							if(AccessFlag1.equals("2") && AccessFlag2.equals("0"))
								myAlertDialog.setMessage(CustomMessage1);
							myAlertDialog.setPositiveButton("Register",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											regTask=null;
											regTask = new RegistrationTask();
											regTask.execute();											
										}
									});
							myAlertDialog.setNegativeButton("Later",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											latestPowerpoleTask = null;
											latestPowerpoleTask = new LatestPowerpoleTask();
											latestPowerpoleTask.execute();
											//Allow 
											
										}
									});
							myAlertDialog.show();
						}
						else if((AccessFlag1.equals("2") && AccessFlag2.equals("1")) || (AccessFlag1.equals("1") && AccessFlag2.equals("2")) || (AccessFlag1.equals("2") && AccessFlag2.equals("2")))
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							myAlertDialog.setMessage(CustomMessage2);
							if(AccessFlag1.equals("2") && AccessFlag2.equals("1"))
								myAlertDialog.setMessage(CustomMessage1);
							myAlertDialog.setPositiveButton("Register",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											regTask = new RegistrationTask();
											regTask.execute();											
										}
									});
							myAlertDialog.setNegativeButton("Later",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											//Allow 
											
											latestPowerpoleTask = new LatestPowerpoleTask();
											latestPowerpoleTask.execute();
										}
									});
							myAlertDialog.show();
						}
						

						else if(AccessFlag1.equals("3") || AccessFlag2.equals("3"))
						{
							loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
							
							myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
							myAlertDialog.setTitle("App Version");
							if(AccessFlag1.equals("3"))
								myAlertDialog.setMessage(CustomMessage1);
							else
								myAlertDialog.setMessage(CustomMessage2);
							
							myAlertDialog.setPositiveButton("Register",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											
											regTask = new RegistrationTask();
											regTask.execute();
											
										}
									});
							myAlertDialog.show();
						}
						}
						}
					} catch (SAXException e) {
						e.printStackTrace();
					}
					break;
				
				
				
				case 3:
					myAlertDialog = new AlertDialog.Builder(BluetoothChat.this);
					myAlertDialog
							.setMessage("Exception While Calling Authorization");
					// On authorization failure the single-device flag is cleared, so a later
					// registration sends both serial numbers.
					myAlertDialog.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									callingOneUpdationOnly=false;
									 //Make control Button disable
							              
							              	right_screen_button.setVisibility(View.GONE);
							              	mSendButtonUp.setEnabled(false);
					           			    mSendButtonDown.setEnabled(false);
					           			 progress_loading_new.setVisibility(View.VISIBLE);
					           			text_loading_new.setVisibility(View.VISIBLE);
			           					for(int i=0 ; i<buttonlist_up_DA.size();i++)
										buttonlist_up_DA.get(i).setEnabled(true);				
										for(int i=0 ; i<buttonlist_down_DA.size();i++)
									    buttonlist_down_DA.get(i).setEnabled(true);		
										  for(int i=0 ; i<spinnerlist.size();i++)
									    spinnerlist.get(i).setEnabled(true);				
								         
									     _continueButton.setEnabled(true);	
										 loadingText.setVisibility(View.GONE);
											loadingProgressBar.setVisibility(View.GONE);
								}
							});
					myAlertDialog.show();
					break;
				case 4:
					try {
					
						Xml.parse(_respLatestP, exampleHandlerForLatest);
						parsedExampleDataSetLatest = exampleHandlerForLatest.getParsedData();
						String _newFileName =parsedExampleDataSetLatest.getFilename();
						// The file name is stored on the chat service before the user is asked. It
						// is already set if the transfer starts from the dialog.
						mChatService.pNewFileName = _newFileName;
						latest_version =parsedExampleDataSetLatest.getVersion();
						
						// An empty received version skips the comparison entirely. No dialog
						// appears, and the loading views and controls stay as they were.
						if(_versionCodeReceived .length() >= 1)
						{
							// Versions are compared ignoring case, so "1.0a" and "1.0A" count as
							// the same and no update is offered.
							if(!_versionCodeReceived.equalsIgnoreCase(latest_version))
							 {
								AlertDialog.Builder myAlertDialog3 = new AlertDialog.Builder(BluetoothChat.this);
								myAlertDialog3.setTitle("Firmware Update");
								myAlertDialog3
										.setMessage("A newer mother board firmware version is available. Would you like to update the Power-pole firmware from "+
												_versionCodeReceived+ " to " + latest_version+ "?");
								String positiveButtonLabel = "Update Now";
								// The beta request is used up by showing this dialog. It is
								// cleared here, so the next version check shows the normal prompt.
								if(DOWNLOADING_BETA)
								{
									DOWNLOADING_BETA=false;
									myAlertDialog3.setTitle("Beta Firmware "+latest_version);
									myAlertDialog3.setMessage("The Application will install a beta version " +
											"of Power-pole firmware that is not fully tested! Your " +
											"devices may or may not function. Continue beta update?");
									positiveButtonLabel = "I Agree";
									
								}
								myAlertDialog3.setPositiveButton(positiveButtonLabel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												//Make control Button disable
									           			progress_loading_new.setVisibility(View.GONE);
									           			text_loading_new.setVisibility(View.GONE);
									           			 // The read/write timer is cancelled and its flags
									           			 // cleared before the transfer starts. All device
									           			 // controls stay disabled until the update finishes
									           			 // or is skipped.
									           			 _readWriteTimer.cancel();
										                  _readWriteFlag = false;
										   			      READING_TIMER_STARTED = false;	
										              	right_screen_button.setVisibility(View.GONE);
					           			 
					           			for(int i=0 ; i<buttonlist_up_DA.size();i++)
										buttonlist_up_DA.get(i).setEnabled(false);				
										for(int i=0 ; i<buttonlist_down_DA.size();i++)
									    buttonlist_down_DA.get(i).setEnabled(false);		
										  for(int i=0 ; i<spinnerlist.size();i++)
									    spinnerlist.get(i).setEnabled(false);				
								         
									     _continueButton.setEnabled(false);	
									    text_firmware_update_da.setVisibility(View.VISIBLE);
									    text_firmware_update_main.setVisibility(View.VISIBLE);
									    Progress_firmware_update_da.setVisibility(View.VISIBLE);
									    Progress_firmware_update_main.setVisibility(View.VISIBLE);
															           
									    // Each press starts a new FTPTask.
									    FTPTask task = new FTPTask();
										task.execute();
									    
									   
									}
								});
								myAlertDialog3.setNegativeButton("Skip",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												callingOneUpdationOnly=false;
												DOWNLOADING_BETA=false;
												// Make control Button enable
												progress_loading_new.setVisibility(View.GONE);
												text_loading_new.setVisibility(View.GONE);
												loadingText.setVisibility(View.GONE);
												loadingProgressBar.setVisibility(View.GONE);
												text_firmware_update_da.setVisibility(View.GONE);
									           	text_firmware_update_main.setVisibility(View.GONE);
									           	Progress_firmware_update_da.setVisibility(View.GONE);
									           	Progress_firmware_update_main.setVisibility(View.GONE);
												for(int i=0 ; i<buttonlist_up_DA.size();i++)
												buttonlist_up_DA.get(i).setEnabled(true);				
												for(int i=0 ; i<buttonlist_down_DA.size();i++)
											    buttonlist_down_DA.get(i).setEnabled(true);		
												  for(int i=0 ; i<spinnerlist.size();i++)
											    spinnerlist.get(i).setEnabled(true);				
										         
											     _continueButton.setEnabled(true);	
												
											}
										});
								myAlertDialog3.show();
							 }
							else
							 {
								 // The firmware is already current, so the controls are unlocked
								 // and the idle loading views are shown.
								 DOWNLOADING_BETA=false;
								 for(int i=0 ; i<buttonlist_up_DA.size();i++)
									buttonlist_up_DA.get(i).setEnabled(true);				
									for(int i=0 ; i<buttonlist_down_DA.size();i++)
								    buttonlist_down_DA.get(i).setEnabled(true);		
									  for(int i=0 ; i<spinnerlist.size();i++)
								    spinnerlist.get(i).setEnabled(true);				
							         
								     _continueButton.setEnabled(true);	
									loadingText.setVisibility(View.GONE);
									loadingProgressBar.setVisibility(View.GONE);
									
		              		right_screen_button.setVisibility(View.GONE);
	              		
	           			    mSendButtonUp.setEnabled(false);
	           			 	mSendButtonDown.setEnabled(false);
	           			progress_loading_new.setVisibility(View.VISIBLE);
	           			text_loading_new.setVisibility(View.VISIBLE);
							}
						  }
						
					} catch (SAXException e) {
						e.printStackTrace();
						callingOneUpdationOnly=false;
						DOWNLOADING_BETA=false;
						
						
					}
					break;
				case 5:
					try {
					
						Xml.parse(_respLatestP, exampleHandlerForLatest);
						parsedExampleDataSetLatest = exampleHandlerForLatest.getParsedData();
						String _newFileName1 =parsedExampleDataSetLatest.getFilename();
					     mChatService.pNewFileName = _newFileName1;
						
						latest_version_1 =parsedExampleDataSetLatest.getVersion();
						
								Xml.parse(_respLatestP2, exampleHandlerForLatest);
								parsedExampleDataSetLatest = exampleHandlerForLatest.getParsedData();
								String _newFileName =parsedExampleDataSetLatest.getFilename();
							    mChatService.pNewFileName = _newFileName;
								latest_version_2 =parsedExampleDataSetLatest.getVersion();
						
								_versionPort= _versionCodeReceivedPort;
								
								
								
								// Versions are compared with case-sensitive equals here, while the
								// single-device check uses equalsIgnoreCase. When both match, the
								// controls are simply re-enabled and no dialog is shown.
								if((_versionCodeReceivedStarboard .equals(latest_version_2)) && (_versionCodeReceivedPort .equals(latest_version_1)))
								{
								 for(int i=0 ; i<buttonlist_up_DA.size();i++)
									buttonlist_up_DA.get(i).setEnabled(true);				
									for(int i=0 ; i<buttonlist_down_DA.size();i++)
								    buttonlist_down_DA.get(i).setEnabled(true);		
									  for(int i=0 ; i<spinnerlist.size();i++)
								    spinnerlist.get(i).setEnabled(true);				
							         
								     _continueButton.setEnabled(true);
										
								}else
								{
									AlertDialog.Builder myAlert1 = new AlertDialog.Builder(BluetoothChat.this);
									myAlert1.setTitle("Firmware Update");
									String positiveButtonLabel = "Update Now";
									// Starboard is checked before port. If both are out of date,
									// only the starboard update is offered, with
									// UPDATING_VERSION_2 set. Exactly one of the two UPDATING
									// flags is true after this block.
									if(!_versionCodeReceivedStarboard.equals(latest_version_2))
									{
										UPDATING_VERSION_1=false;
										UPDATING_VERSION_2=true;
									myAlert1.setMessage("A newer mother board firmware version is available. Would you like to update the Power-pole firmware to "+
								    latest_version_2+ "?");
									}
									else if(!_versionCodeReceivedPort.equals(latest_version_1))
									{
										UPDATING_VERSION_1=true;
										UPDATING_VERSION_2=false;
									myAlert1.setMessage("A newer mother board firmware version is available. Would you like to update the Power-pole firmware to "+
										    latest_version_1+ "?");
									}
									
									// The beta request is used up by showing this dialog. It is
									// cleared here, so the next version check shows the normal
									// prompt unless beta is requested again.
									if(DOWNLOADING_BETA)
									{
										DOWNLOADING_BETA=false;
										// The beta title always shows latest_version_1.
										myAlert1.setTitle("Beta Firmware "+latest_version_1);
										myAlert1.setMessage("The Application will install beta version " +
												"of firmware to Power-poles that are not fully tested! " +
												"Your devices may or may not function. Continue beta update?");
										positiveButtonLabel = "I Agree";
									}
								
									
								myAlert1.setPositiveButton(positiveButtonLabel,
									  new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) 
									{
										//Make control Button disable
					           			 progress_loading_new.setVisibility(View.GONE);
							           			text_loading_new.setVisibility(View.GONE);
							           			 _readWriteTimer.cancel();
		           			                  _readWriteFlag = false;
		           				   			 READING_TIMER_STARTED = false;	
		              	                   right_screen_button.setVisibility(View.GONE);
		              		
					           			for(int i=0 ; i<buttonlist_up_DA.size();i++)
										buttonlist_up_DA.get(i).setEnabled(false);				
										for(int i=0 ; i<buttonlist_down_DA.size();i++)
									    buttonlist_down_DA.get(i).setEnabled(false);		
										  for(int i=0 ; i<spinnerlist.size();i++)
									    spinnerlist.get(i).setEnabled(false);				
								         
									     _continueButton.setEnabled(false);	
									    text_firmware_update_da.setVisibility(View.VISIBLE);
									    text_firmware_update_main.setVisibility(View.VISIBLE);
									    Progress_firmware_update_da.setVisibility(View.VISIBLE);
									    Progress_firmware_update_main.setVisibility(View.VISIBLE);
															           
									    FTPTask task = new FTPTask();
										task.execute();
									    
									     
									     
									}
								});
								myAlert1.setNegativeButton("Later",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												 DOWNLOADING_BETA=false;
												 // Make control Button enable
											         
											     for(int i=0 ; i<buttonlist_up_DA.size();i++)
												 buttonlist_up_DA.get(i).setEnabled(true);				
												 for(int i=0 ; i<buttonlist_down_DA.size();i++)
											     buttonlist_down_DA.get(i).setEnabled(true);		
												 for(int i=0 ; i<spinnerlist.size();i++)
											     spinnerlist.get(i).setEnabled(true);				
										
											     _continueButton.setEnabled(true);
											     loadingText.setVisibility(View.GONE);
												  loadingProgressBar.setVisibility(View.GONE);
									            
												
											}
										});
								myAlert1.show();
								 
								}
						
					} catch (SAXException e) {
						e.printStackTrace();
						DOWNLOADING_BETA=false;
						
							
					}
					break;
				case 6:
					AlertDialog.Builder myAlertDialog1 = new AlertDialog.Builder(BluetoothChat.this);
					myAlertDialog1.setMessage("Exception While Calling Latest Powerpole");
					myAlertDialog1.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									callingOneUpdationOnly=false;
									DOWNLOADING_BETA=false;
									//Make control Button disable
					         		right_screen_button.setVisibility(View.GONE);
						           	mSendButtonUp.setEnabled(false);
				           			mSendButtonDown.setEnabled(false);
				           			progress_loading_new.setVisibility(View.VISIBLE);
				           			text_loading_new.setVisibility(View.VISIBLE);
				           			 for(int i=0 ; i<buttonlist_up_DA.size();i++)
										buttonlist_up_DA.get(i).setEnabled(true);				
										for(int i=0 ; i<buttonlist_down_DA.size();i++)
									    buttonlist_down_DA.get(i).setEnabled(true);		
										  for(int i=0 ; i<spinnerlist.size();i++)
									    spinnerlist.get(i).setEnabled(true);				
								         
									     _continueButton.setEnabled(true);		
										 loadingText.setVisibility(View.GONE);
											loadingProgressBar.setVisibility(View.GONE);
								}
							});
					myAlertDialog1.show();
					break;
				case 8:
					AlertDialog.Builder alert = new AlertDialog.Builder(BluetoothChat.this);
					
					alert.setMessage("Unable to download firmware!");
					// "Retry" starts a new FTPTask each time it is pressed, with no limit on
					// attempts.
					alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						dialog.cancel();
						 FTPTask task = new FTPTask();
						 task.execute();
					 }
					   });
					// "Skip" hides all update progress views, clears the single-device and beta
					// flags, and unlocks the controls.
					alert.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						 //Make control Button enable
						callingOneUpdationOnly=false;
						DOWNLOADING_BETA=false;
			         	progress_loading_new.setVisibility(View.GONE);
			           	text_loading_new.setVisibility(View.GONE);
			           		loadingText.setVisibility(View.GONE);
							loadingProgressBar.setVisibility(View.GONE);
			           	text_firmware_update_da.setVisibility(View.GONE);
			           	text_firmware_update_main.setVisibility(View.GONE);
			           	Progress_firmware_update_da.setVisibility(View.GONE);
			           	Progress_firmware_update_main.setVisibility(View.GONE);
						   	    for(int i=0 ; i<buttonlist_up_DA.size();i++)
								buttonlist_up_DA.get(i).setEnabled(true);				
								for(int i=0 ; i<buttonlist_down_DA.size();i++)
							    buttonlist_down_DA.get(i).setEnabled(true);		
								  for(int i=0 ; i<spinnerlist.size();i++)
							    spinnerlist.get(i).setEnabled(true);				
						         
							     _continueButton.setEnabled(true);		
					       }
					  });
					alert.show();
					break;
					case 9:
						AlertDialog.Builder alert1 = new AlertDialog.Builder(BluetoothChat.this);
						alert1.setMessage("Error in Ftp Conncetion");
						alert1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// An FTP connection error closes the Activity once the dialog is
								// confirmed.
								finish();
							 }
							   });
						alert1.show();
						break;
					// This only reveals the firmware progress views; their values are not set
					// here.
					case 7:	             	
						text_firmware_update_da.setVisibility(View.VISIBLE);
						text_firmware_update_main.setVisibility(View.VISIBLE);
						Progress_firmware_update_da.setVisibility(View.VISIBLE);
						Progress_firmware_update_main.setVisibility(View.VISIBLE);
						break;
					default:
						break;


				}

			}
		};
        
     

		// The device list is reloaded on every resume until the connect screen has been passed.
		if (!_passedConnectScreen)
		{
			loadPowerPoleBluetoothDevices();
  
		}	
}
		
	
	private void InvokeAndroidBluetoothSettings()
	  {
			Intent intentBluetooth = new Intent();
			// This action string opens the system Bluetooth settings screen.
			intentBluetooth.setAction("android.settings.BLUETOOTH_SETTINGS");
			startActivity(intentBluetooth);
	  }

	
}
