/*
 * Declares the contract for a file-transfer engine. It can send one or many files by name or as
 * File objects, receive with or without a target file, and close. Callers can swap the input and
 * output streams and the transmit and receive buffers, and read back an exception kept from a
 * transfer.
 */
package Serialio.xmodem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface XModem
{
	public void send(String[] fileNames) throws IOException;
	public void send(File[] files) throws IOException;
	public void send(String fileName) throws IOException;
	public void send(File file) throws IOException;
	public void receive() throws IOException;
	public void receive(File file) throws IOException;
	public void close() throws IOException;
	public void setInputStream(InputStream is);
	public void setOutputStream(OutputStream os);
	public InputStream getInputStream();
	public OutputStream getOutputStream();
	public byte[] getTxBuffer();
	public byte[] getRxBuffer();
	public void setTxBuffer(byte[] buffer);
	public void setRxBuffer(byte[] buffer);
	public Exception getTransferException();
}
