// Shadow of BluetoothSocket for the anchor-unit stand-in (UnitStandIn), a device we cannot have here, for runs and
// tests: a socket made for a stand-in unit opens a session of its own with the unit on connect() and talks to it
// over thread-safe byte queues (not piped streams, which die with the threads that used them). Other sockets keep
// Robolectric's behaviour.
package standin;

import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class ShadowUnitSocket extends ShadowBluetoothSocket {
    volatile UnitStandIn.Session session;
    UUID uuid;

    @Implementation
    protected void connect() throws IOException {
        if (session == null)
            super.connect();
        else if (!UnitStandIn.SPP.equals(uuid))
            throw new IOException("Service discovery failed");
        else
            session.connect();
    }

    @Implementation
    protected InputStream getInputStream() {
        return session == null ? super.getInputStream() : session.out;
    }

    @Implementation
    protected OutputStream getOutputStream() {
        return session == null ? super.getOutputStream() : session.appOut;
    }

    @Implementation
    protected boolean isConnected() {
        return session == null ? super.isConnected() : session.getState() != Thread.State.NEW && !session.out.closed;
    }

    @Implementation
    protected void close() throws IOException {
        if (session == null)
            super.close();
        else
            session.close();
    }
}
