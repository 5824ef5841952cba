package com.solnerio.android.bluetooth.Powerpole;

import Serialio.xmodem.XModemListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Activity that lists bonded Bluetooth devices matching a name filter and lets the user tick some
 * of them.
 */
@SuppressLint("DefaultLocale")
public class BluetoothChat extends Activity implements XModemListener {

	private BluetoothAdapter _bluetoothAdapter;
	private Button _connectButton;

	/**
	 * These four lists run in parallel: the same index always refers to the same table row, so add
	 * and clear them together.
	 */
	private final List<TextView> _deviceList_Address_TextViewList = new ArrayList<TextView>();
	private final List<TextView> _deviceList_ActualName_TextViewList = new ArrayList<TextView>();
    private final List<TextView> _deviceList_UserDefinedName_TextViewList = new ArrayList<TextView>();
	private final List<CheckBox> _deviceList_Selection_CheckBoxList = new ArrayList<CheckBox>();

	private float _scale;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;

    @Override
    public void onStart() {
        super.onStart();

        // mBluetoothAdapter must be set before onStart runs. The enable result comes back with
        // request code 2.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 2);
        } else {
            // The chat is set up only once, the first time the adapter is found enabled.
            if (mChatService == null) setupChat();
        }
    }
    private void loadPowerPoleBluetoothDevices() {
		Set<BluetoothDevice> pairedDevices = _bluetoothAdapter.getBondedDevices();

		TableLayout tableLayoutPaired = (TableLayout) findViewById(R.id.table_layout_paired);
        TextView title = (TextView) findViewById(R.id.title_paired_devices);

		while (tableLayoutPaired.getChildCount() > 1) tableLayoutPaired.removeViewAt(1);

		if (pairedDevices.size() > 0) {

            title.setText("Paired Devices           User Defined Name");

			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);

			_deviceList_Address_TextViewList.clear();
			_deviceList_ActualName_TextViewList.clear();
            _deviceList_UserDefinedName_TextViewList.clear();
            _deviceList_Selection_CheckBoxList.clear();

			for (BluetoothDevice device : pairedDevices) {
                String deviceName = device.getName();
                // Only names of at least 10 characters that start with "P" or "p" get a row.
                if (deviceName.length() >= 10 && deviceName.substring(0,1).equalsIgnoreCase("P")){
                    // Converts 140 dp to pixels, rounding to nearest. For example, a scale of 2.0
                    // gives 280.5, which truncates to 280.
                    int edit_width = (int) (140 * _scale + 0.5f);

                    TableRow tr = new TableRow(this);
                    tr.setPadding(0, 0, 0, 0);

                    TextView addressTextView = new TextView(this);
                    addressTextView.setPadding(0, 0, 0, 20);
                    // This must stay in the form "address\nname", because the pass at the end
                    // splits on "\n" and takes the first part as the address.
                    addressTextView.setText(device.getAddress().toString() + "\n" + deviceName);

                    TextView actualNameTextView = new TextView(this);
                    actualNameTextView.setText(deviceName);

                    // Read user defined name from database
                    String userDefinedName = "";

                    SQLiteDatabase db = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);
                    Database.insureDBStructure(db);
                    String insert = "SELECT udname FROM powerpole_deviceudname WHERE name_actual = ?";
                    Cursor cursor = db.rawQuery(insert, new String[] { deviceName });
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                // If several rows match, the last one read wins.
                                userDefinedName = cursor.getString(cursor.getColumnIndex("udname"));
                            } while (cursor.moveToNext());
                        }
                    }
                    cursor.close();
                    db.close();

                    TextView userDefinedNameTextView = new TextView(this);
                    userDefinedNameTextView.setWidth(edit_width);
                    userDefinedNameTextView.setPadding(0, 0, 0, 20);
                    userDefinedNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                    userDefinedNameTextView.setText(userDefinedName);
                    userDefinedNameTextView.setGravity(1);	// center for the Horizontal Gravity

                    _deviceList_Address_TextViewList.add(addressTextView);
                    _deviceList_ActualName_TextViewList.add(actualNameTextView);
                    _deviceList_UserDefinedName_TextViewList.add(userDefinedNameTextView);

                    CheckBox check = new CheckBox(this);

                    _deviceList_Selection_CheckBoxList.add(check);

                    tr.addView(actualNameTextView);
                    tr.addView(userDefinedNameTextView);
                    tr.addView(check);

                    tableLayoutPaired.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
                }
			}
		}

		// restore selected devices
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		// Remembering the selection is on by default. A row is ticked when its actual name equals
		// either stored name.
		if (preferences.getBoolean("RememberDevicesSelected", true)) {
			String device1Selected = preferences.getString("Device1Selected", "");
			String device2Selected = preferences.getString("Device2Selected", "");
			int index = 0;
			for (TextView actualNameTextView : _deviceList_ActualName_TextViewList) {
				if (device1Selected.equals(actualNameTextView.getText()) || device2Selected.equals(actualNameTextView.getText())) {
					_deviceList_Selection_CheckBoxList.get(index).setChecked(true);
				}
				index++;
			}
		}

		// The connect button and title are hidden when no device row was added.
		int vis = (_deviceList_Address_TextViewList.size() > 0) ? View.VISIBLE : View.GONE;
		_connectButton.setVisibility(vis);
		title.setVisibility(vis);

        SQLiteDatabase db = openOrCreateDatabase("powerpole_device_list.db", MODE_PRIVATE, null);
        Database.insureDBStructure(db);
        // Second lookup, by address, through the device list table. It replaces the name-based
        // user-defined name only when a row matches.
        for(int i=0;i<_deviceList_Address_TextViewList.size();i++){
            String tmp = _deviceList_Address_TextViewList.get(i).getText().toString();
            String[] words = tmp.split("\n");
            String address_device = words[0];

            String insert = "SELECT udname FROM powerpole_deviceudname, powerpole_devicelist WHERE powerpole_deviceudname.name_actual = powerpole_devicelist.name AND address = ?;";
            Cursor cursor = db.rawQuery(insert, new String[] { address_device });
            if (cursor.getCount() > 0) {
                String userDefinedName = "";
                if (cursor.moveToFirst()) {
                    do {
                        userDefinedName = cursor.getString(cursor.getColumnIndex("udname"));
                    } while (cursor.moveToNext());
                }
                _deviceList_UserDefinedName_TextViewList.get(i).setText(userDefinedName);
            }
            cursor.close();
        }
        db.close();

	}

}
