/*
 * An IOException subclass whose only constructor passes a message straight to its parent.
 */
package Serialio.xmodem;

import java.io.IOException;

public class ExTransferStart extends IOException
{
	public ExTransferStart(String s)
	{
		super(s);
	}
}
