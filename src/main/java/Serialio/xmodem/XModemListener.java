/*
 * Callbacks for the start of a transfer with its file name and size, a running byte total, and
 * completion.
 */
package Serialio.xmodem;

import java.util.EventListener;

public interface XModemListener extends EventListener
{
	public void transferBegin(String fileName, long fileSize);
	public void transferData(long totalBytesTransfered);
	public void transferDone();
}
