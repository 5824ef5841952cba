/*
 * An IOException subclass with a no-argument constructor and a message constructor, both passing
 * straight to the parent.
 */
package Serialio.xmodem;

import java.io.IOException;

public class XMException extends IOException
{
	public XMException()
	{
		super();
	}

	public XMException(String msg)
	{
		super(msg);
	}
}
