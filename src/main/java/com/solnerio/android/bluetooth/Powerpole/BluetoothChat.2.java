package com.solnerio.android.bluetooth.Powerpole;

import Serialio.xmodem.XModemListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class BluetoothChat extends Activity implements XModemListener
{
   private Button _connectButton;
   private Button _bluetoothPairingButton;
   /**
    * Parallel per-device views; entries at one index describe one device.
    */
   private final List<TextView> _deviceList_Address_TextViewList = new ArrayList<TextView>();
   private final List<TextView> _deviceList_ActualName_TextViewList = new ArrayList<TextView>();
   private final List<TextView> _deviceList_UserDefinedName_TextViewList = new ArrayList<TextView>();
   private final List<CheckBox> _deviceList_Selection_CheckBoxList = new ArrayList<CheckBox>();
   private String _displayDevicePowerPole = "";

   private Button mPort;
   private Button mStarboard;
   private Button mBoth;

   private boolean mSingle_show = false;
   private boolean mPort_show = false;

   private boolean PORT_SELECTED = false;
   private boolean STARBOARD_SELECTED = false;
   private boolean BOTH_SELECTED = false;

   // Bluetooth Connectivity
   private BluetoothAdapter mBluetoothAdapter = null;
   // Member object for the chat services
   private BluetoothChatService mChatService = null;
   private boolean connection_started = false;

   // State
   private boolean _passedConnectScreen = false;

   private String starboard_address_new = "";
   private String port_address_new = null;
   private Vibrator _vibrator;

   public View.OnClickListener mClickListener = new View.OnClickListener()
   {
      public void onClick(final View v)
      {
         _connectButton.setEnabled(false); // prevent pressing multiple times
         _bluetoothPairingButton.setEnabled(false);
         _passedConnectScreen = true;
         _vibrator.vibrate(100);

         // The four device lists are parallel. Index i refers to the same device in each, so they
         // must stay the same length.
         int check_selected_count = 0;
         int i;
         for (i = 0; i < _deviceList_Selection_CheckBoxList.size(); i++)
         {
            if (_deviceList_Selection_CheckBoxList.get(i).isChecked())
            {
               check_selected_count++;
            }
         }

         // More than two selections is refused. The buttons and _passedConnectScreen are restored
         // so the user can choose again.
         if (check_selected_count > 2)
         {
            _connectButton.setEnabled(true);
            _bluetoothPairingButton.setEnabled(true);
            _passedConnectScreen = false;
            Toast.makeText(BluetoothChat.this, "Please limit your selections to 2 Power-poles", Toast.LENGTH_SHORT).show();
            return;
         }
         else if (check_selected_count > 0)
         {
            SQLiteDatabase db = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);
            Database.reinitDBStructure(db);

            // rewrite device list
            for (i = 0; i < _deviceList_Address_TextViewList.size(); i++)
            {
               // The address is the text before the first newline, e.g. "00:11:22:33:44:55\nextra"
               // gives "00:11:22:33:44:55".
               final String address = _deviceList_Address_TextViewList.get(i).getText().toString().split("\n")[0];
               final String name = _deviceList_ActualName_TextViewList.get(i).getText().toString();

               final ContentValues cv = new ContentValues();
               cv.put("address", address);
               cv.put("name", name);
               // Every listed device is stored as "Paired", checked or not. Which devices are
               // checked is recorded only in powerpole_bindselected below.
               cv.put("selected", "Paired"); // check if it is selected (Selected / Paired)
               db.insert("powerpole_devicelist", null, cv); // insert into database

               // check if user defined name exists for each selected device name
               final String getUDNameQuery = "select * from powerpole_deviceudname where name_actual=?;";
               final Cursor getUDNameCursor = db.rawQuery(getUDNameQuery, new String[] { name });
               // An empty udname row is added only when none exists, so a name the user already
               // set for this device is kept.
               if (getUDNameCursor.getCount() <= 0)
               {
                  final ContentValues contentValues = new ContentValues();
                  contentValues.put("name_actual", name);
                  contentValues.put("udname", "");
                  db.insert("powerpole_deviceudname", null, contentValues); // insert into database
               }
               getUDNameCursor.close();
            }

            if (check_selected_count == 1)
            {
               // Exactly one box is checked, so connect and the SINGLE bind row happen once.
               for (int k = 0; k < _deviceList_Address_TextViewList.size(); k++)
               {
                  if (_deviceList_Selection_CheckBoxList.get(k).isChecked())
                  {
                     final String deviceActualName = _deviceList_ActualName_TextViewList.get(k).getText().toString();

                     getPreferences(MODE_PRIVATE).edit().putString("Device1Selected", deviceActualName).commit();
                     // Device2Selected is cleared so a second device from an earlier two-device
                     // choice is not left behind.
                     getPreferences(MODE_PRIVATE).edit().putString("Device2Selected", "").commit();

                     // getRemoteDevice throws IllegalArgumentException if this text is not a valid
                     // Bluetooth hardware address.
                     final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(_deviceList_Address_TextViewList.get(k).getText().toString().split("\n")[0]);
                     final ContentValues cv2 = new ContentValues();
                     cv2.put("name_bind", deviceActualName);
                     cv2.put("selected", "SINGLE");
                     cv2.put("checkselected", "1");
                     // This is an insert-or-update keyed on name_bind. If insertOrThrow fails, the
                     // existing row for this name is overwritten instead, and a failing update is
                     // ignored.
                     try
                     {
                        db.insertOrThrow("powerpole_bindselected", null, cv2);
                     }
                     catch (SQLException e)
                     {
                        try
                        {
                           db.update("powerpole_bindselected", cv2, "name_bind=?",
                                 new String[] { deviceActualName });
                        }
                        catch (Exception e2)
                        {

                        }
                     }
                     // connect single device
                     _displayDevicePowerPole = _deviceList_ActualName_TextViewList.get(k).getText().toString();
                     // A non-empty user-defined name replaces the actual name for display.
                     final String udname = _deviceList_UserDefinedName_TextViewList.get(k).getText().toString();
                     if (udname.length() > 0)
                        _displayDevicePowerPole = udname;
                     mChatService.connect(device, BluetoothChatService.BT_SOCKET_DEVICE.SINGLE);
                     mSingle_show = true;
                     mPort_show = false;
                     mChatService.isSingle = true;
                     mChatService.isPort = false;
                     mChatService.isStarboard = false;

                     PORT_SELECTED = false;
                     STARBOARD_SELECTED = false;
                     BOTH_SELECTED = false;
                  }
               }
            }
            else if (check_selected_count == 2)
            {
               String portNameActual = "";
               String portNameUserDefined = "";
               // temp switches roles: the first checked row in list order becomes PORT and any
               // later checked row becomes STARBOARD. With exactly two checked, the lower index is
               // port.
               int temp = 0;
               for (int deviceIndex = 0; deviceIndex < _deviceList_Address_TextViewList.size(); deviceIndex++)
               {
                  if (temp == 0)
                  {
                     if (_deviceList_Selection_CheckBoxList.get(deviceIndex).isChecked())
                     {
                        port_address_new = _deviceList_Address_TextViewList.get(deviceIndex).getText().toString().split("\n")[0];
                        portNameActual = _deviceList_ActualName_TextViewList.get(deviceIndex).getText().toString();
                        getPreferences(MODE_PRIVATE).edit().putString("Device1Selected", portNameActual).commit();
                        portNameUserDefined = _deviceList_UserDefinedName_TextViewList.get(deviceIndex).getText().toString();

                        final ContentValues cv2 = new ContentValues();
                        cv2.put("name_bind", portNameActual);
                        cv2.put("selected", "PORT");
                        cv2.put("checkselected", "1");
                        try
                        {
                           db.insertOrThrow("powerpole_bindselected", null, cv2);
                        }
                        catch (SQLException e)
                        {
                           try
                           {
                              db.update("powerpole_bindselected", cv2, "name_bind=?",
                                    new String[] { portNameActual });
                           }
                           catch (Exception e2)
                           {

                           }
                        }

                        temp++;
                     }
                  }
                  else if (temp > 0)
                  {
                     if (_deviceList_Selection_CheckBoxList.get(deviceIndex).isChecked())
                     {
                        starboard_address_new = _deviceList_Address_TextViewList.get(deviceIndex).getText().toString().split("\n")[0];
                        final String starboardActualName = _deviceList_ActualName_TextViewList.get(deviceIndex).getText().toString();
                        getPreferences(MODE_PRIVATE).edit().putString("Device2Selected", starboardActualName).commit();

                        final ContentValues cv2 = new ContentValues();
                        cv2.put("name_bind", starboardActualName);
                        cv2.put("selected", "STARBOARD");
                        cv2.put("checkselected", "1");
                        try
                        {
                           db.insertOrThrow("powerpole_bindselected", null, cv2);
                        }
                        catch (SQLException e)
                        {
                           try
                           {
                              db.update("powerpole_bindselected", cv2, "name_bind=?",
                                    new String[] { starboardActualName });
                           }
                           catch (Exception e2)
                           {

                           }
                        }

                     }
                  }

               }

               // check_selected_count == 2 means the first pass set port_address_new to the first
               // checked address, so it is not null here.
               if (port_address_new.length() > 0)
               {
                  final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(port_address_new);

                  PORT_SELECTED = true;
                  STARBOARD_SELECTED = false;
                  BOTH_SELECTED = false;

                  mSingle_show = false;
                  mPort_show = true;

                  // port will be selected first
                  mPort.setBackgroundResource(R.drawable.p_clicked);
                  mStarboard.setBackgroundResource(R.drawable.s);
                  mBoth.setBackgroundResource(R.drawable.both);
                  mChatService.isSingle = false;
                  mChatService.isPort = true;
                  mChatService.isStarboard = false;

                  if (portNameUserDefined.length() > 0)
                  {
                     // Display names are cut to 12 characters, e.g. a 15-character name keeps only
                     // its first 12. The single-device path does not cut.
                     if (portNameUserDefined.length() > 12)
                     {
                        portNameUserDefined = portNameUserDefined.substring(0, 12);
                     }

                     _displayDevicePowerPole = portNameUserDefined;
                  }
                  else
                  {
                     if (portNameActual.length() > 12)
                     {
                        portNameActual = portNameActual.substring(0, 12);
                     }

                     _displayDevicePowerPole = portNameActual;
                  }

                  // Only the port device is connected in this handler. The starboard address is
                  // just kept in starboard_address_new, and port is shown as the active side.
                  mChatService.connect(device, BluetoothChatService.BT_SOCKET_DEVICE.PORT);

                  connection_started = false;
               }

            }
            // The database opened above is closed on every path that opened it, including after
            // connecting.
            db.close();
         }
         else
         {
            // Nothing checked: undo the lock taken at the top of onClick so the user can retry.
            _connectButton.setEnabled(true);
            _bluetoothPairingButton.setEnabled(true);
            _passedConnectScreen = false;
            Toast.makeText(BluetoothChat.this, "Please select at least 1 Power-pole", Toast.LENGTH_SHORT).show();
         }
      }
   };

   /**
    * Starts as UNINITIALIZED until a socket device is chosen.
    */
   private BluetoothChatService.BT_SOCKET_DEVICE _currentSocketDevice = BluetoothChatService.BT_SOCKET_DEVICE.UNINITIALIZED;

   /**
    * Groups a progress bar with its label and the integer value shown in them.
    */
   private class ProgressBarAndTextValue
   {
      public ProgressBar progressBar;
      public TextView textView;
      public int value;

      private ProgressBarAndTextValue(final ProgressBar progressBar, final TextView textView, final int value)
      {
         this.progressBar = progressBar;
         this.textView = textView;
         this.value = value;
      }
   };

   private final List<ProgressBarAndTextValue> _progressBarAndTextValuesList = new ArrayList<ProgressBarAndTextValue>();

   /**
    * Relaunches this package's launch activity, clearing activities above it, with an extra asking
    * it to restart CMonster.
    */
   private void RestartApp()
   {
      Toast.makeText(BluetoothChat.this, "C-Monster app restart", Toast.LENGTH_LONG).show();

      final Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("com.solnerio.android.bluetooth.Powerpole.StartCMonster", true); // tells the main activity to restart CMonster
      startActivity(intent);
   }

}
