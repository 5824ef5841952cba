// Shadow of BluetoothDevice for the anchor-unit stand-in (UnitStandIn), a device we cannot have here, for runs and
// tests: a bonded stand-in unit gives its name to every BluetoothDevice of its address, and a new socket of its own
// for each createRfcommSocketToServiceRecord. Other devices keep Robolectric's behaviour.
package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowUnitDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected String getName() {
        UnitStandIn unit = UnitStandIn.at(device.getAddress());
        return unit != null ? unit.name : super.getName();
    }

    @Implementation
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        UnitStandIn unit = UnitStandIn.at(device.getAddress());
        if (unit == null)
            return super.createRfcommSocketToServiceRecord(uuid);
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowUnitSocket shadow = Shadow.extract(socket);
        shadow.session = unit.new Session();
        shadow.uuid = uuid;
        return socket;
    }
}
