package Serialio.xmodem;

/**
 * XMConstants.java
 * Various constants for XModem and YModem engines
 */

public interface XMConstants
{
	/* miscellaneous */

	final static int TIMEOUT   =   -1;
	/**
	 * These are counts, not times. The waits below are in seconds, except SLEEPNUM, which is in
	 * milliseconds.
	 */
	final static int ERRORMAX  =   10;	/* maximum number of errors */
	final static int RETRYMAX  =   5;	/* maximum number of retries */
	final static int WAITFIRST =   1;	/* wait 1 seconds for first wait period */
	final static int PACKWAIT  =   5;	/* wait 5 seconds between packet_num */
	final static int NAMSIZ    =   11;	/* maximum size of file name */
	final static int NAKMAX    =   120;	/* maximum number of NAKs to trigger change to CRC_chrcksum */
	final static int KSWMAX    =   5;	/* number of NAKs to trigger change to YMODEM */
	final static int EOTMAX    =   10;	/* number of EOT to send */
	final static int SLEEPNUM  =   100;	/* sleep 100 miliseconds */

	/* transfer buffer parameters */
	final static int BBUFSIZ    =  1024; 	/* default buffer size */
	final static int DEF_BUFFER_LEN = 1024; /* default buffer length */


	/* miscellaneous ASCII characters */

	final static byte SOH    =   1;	/* start of 128 byte header */
	/**
	 * These are bytes on the wire, so changing a value breaks agreement with the other end.
	 */
	final static byte STX    =   2;	/* start of 1024 byte header */
	final static byte ETX    =   3;	/* break */
	final static byte EOT    =   4;	/* end_num of transmission */
	final static byte ENQ    =   5;	/* envoke remote to identify itself */
	final static byte ACK    =   6;	/* acknowledge one group of data */
	final static byte LF     =   10;
	final static byte CR     =   13;
	final static byte NAK    =   21;	/* negative acknowledgement */
	final static byte SYN    =   22;	/* used for simultaneous protocol */
	final static byte CAN    =   24;	/* cancel session */
	final static byte ESC    =   27;	/* escape */
	final static byte CTRLZ  =   26;	/* end_num of file */
	/**
	 * 67, 71, 75 and 117 are the ASCII codes of 'C', 'G', 'K' and 'u'.
	 */
	final static byte CRCCHR =   67;        /* 'C' */
	final static byte GCHR   =   71;        /* used for simultaneous protocol */
	final static byte KCHR   =   75;        /* 'K' */

    final static byte BAD_NAME	 =  117;    /* 'u' */

	final static byte TIPDELAY   =  15;     /* delay during tip function */

	/**
	 * The leading zero makes this an octal literal: 0644 is 420 decimal.
	 */
	final static short CREATMODE =  0644;	/* mode of created file */
}
