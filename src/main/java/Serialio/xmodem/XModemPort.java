package Serialio.xmodem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class XModemPort implements XModem, XMConstants {
   private boolean m_canCan;

   private static final String xmpVer = "1.6";

   private OutputStream m_streamOut;
   private InputStream  m_streamIn;

   private byte[] m_txBuffer; 
   private byte[] m_rxBuffer;

   private int m_nbChr;
   private char m_xmitType = 'b';  // a=ascii  t=text  b=binary 

   private int  m_filesLeft = 0; // only for Ymodem-batch send
   private long m_txBytesLeft = 0L;

   private boolean  m_recvFlag, m_sendFlag, m_delFlag, m_crcMode, m_tooBusy, m_delayFlag;
   private int      m_byteCnt, m_checksum;
   private boolean  m_checkLength;
   
   private boolean  m_longPack = true, m_mdm7Bat, m_YmodemBat = false, m_YmodemG, m_batchFlag;  // modem type
   private boolean  m_noEot = true;

   private long m_currentBytes;

   private String m_xModemFileName;
   private RandomAccessFile m_fileOutput, m_fileInput;
   private File m_fileOutputDescr;
   private int  m_fileSent,  m_fileReceived, m_fileSkipped, m_rxBytesLeft;

   private Vector m_listeners;

   private int  startRxRetryTime = 0;
   private int STERRORMAX = 60;
   private int CRCSWMAX =   30;

   private boolean closeOnCancel=false;

   private Date now;

   private String logFormat = "yyyy.MM.dd HH:mm:ss:SSS";
   private SimpleDateFormat logFmt = new SimpleDateFormat(logFormat);
   private FileOutputStream m_logFile;

   public XModemPort() {
      initVars();
   }   

   public XModemPort(OutputStream streamOut, InputStream streamIn) {
      initVars();
      m_streamOut = streamOut;
      m_streamIn  = streamIn;
   }

   /** 
     * Sets the output stream to which data is written
     * @param stream Output stream object
    */
   public void setOutputStream(OutputStream stream) {
      m_streamOut = stream;
   }
   /** 
     * Returns the output stream to which data is written
     * @return Output stream object
    */
   public OutputStream getOutputStream() {
      return m_streamOut;
   }

   /** 
     * Sets the input stream from which data is read
     * @param stream Input stream object
    */
   public void setInputStream(InputStream stream) {
      m_streamIn = stream;
   }

   /** 
     * Returns the input stream from which data is read
     * @return Input stream object
    */
   public InputStream getInputStream() {
      return m_streamIn;
   }
   /** 
     * Supplies a buffer that will be used for all transmit buffer requirements
     * @param buffer
    */ 
   public void setTxBuffer(byte[] buffer) {
      m_txBuffer = buffer;
   }
  /** 
    * Returns the Tx buffer on which this class is working
    * @return buffer
   */      
   public byte[] getTxBuffer() {
      return m_txBuffer;
   }
   /** 
     * Supplies a buffer that will be used for all receive buffer requirements
     * @param buffer 
    */ 
   public void setRxBuffer(byte[] buffer) {
      m_rxBuffer = buffer;
   }
  /** 
    * Returns the Rx buffer on which this class is working
    * @return buffer
   */      
   public byte[] getRxBuffer() {
      return m_rxBuffer;
   }
   /**
    * Returns the count of files that were sent
    * @return sent-file count
    */
   public int getFileSent() {
      return m_fileSent;
   }
   
   /** 
    * Returns the count of files that were received
    * @return received-file count 
    */
   public int  getFileReceived() {
      return m_fileReceived;
   }
   /**
    * Sets the transfer mode: 't' text, 'a' ASCII, anything else binary
    * @param mode 
    */
   public void setTransferMode(char mode) {
      m_xmitType = mode;
   }
  /**
    * Returns the transfer mode: 't' text, 'a' ASCII, anything else binary
    * @return mode 
    */
   public char getTransferMode() {
      return m_xmitType;
   }
 /** 
   * Enables 1024 byte packets instead of 128 byte packets
   * @param flag 
  */ 
   public void setLongPack(boolean flag) {
      m_longPack = flag;
   }
  /** 
   * Returns whether 1024 byte packets are enabled
   * @return flag 
  */ 
   public boolean getLongPack() {
      return m_longPack;
   }
 /** 
   * Enables YModem batch mode
   * @param flag 
  */ 
   public void setYmodemBat(boolean flag) {
      m_YmodemBat = flag;
   }
  /** 
   * Returns whether YModem batch mode is enabled
   * @return flag 
  */ 
   public boolean getYmodemBat() {
      return m_YmodemBat;
   }
   /** 
   * Enables MODEM7 batch mode
   * @param flag 
  */ 
   public void setModem7Bat(boolean flag) {
      m_mdm7Bat = flag;
   }
  /** 
   * Returns whether MODEM7 batch mode is enabled
   * @return flag 
  */ 
   public boolean getModem7Bat() {
      return m_mdm7Bat;
   }
 /** 
  * Requests CRC mode instead of checksum mode
  * @param flag
 */ 
   public void setMCRCMode(boolean flag) {
      m_crcMode = flag;
   }
  /** 
  * Returns whether CRC mode is in use
  * @return flag
 */ 
   public boolean getMCRCMode() {
      return m_crcMode;
   }
   /** 
  * Requests YMODEM-G mode, in which packets are not acknowledged
  * @param flag
 */ 
   public void setYmodemG(boolean flag) {
      m_YmodemG = flag;
   }
  /** 
  * Returns whether YMODEM-G mode is in use
  * @return flag
 */ 
   public boolean getYmodemG() {
      return m_YmodemG;
   }
 /**
   * Sets the file name used for a received file when the sender supplies none
   * @param name 
  */
   public void setXModemFileName(String name) {
      m_xModemFileName = name;
   }
  /**
   * Returns the file name used for a received file when the sender supplies none
   * @return name for received file
  */  
   public String getXModemFileName() {
      return m_xModemFileName;
   }

   void setTransferException(Exception newValue) {
      transferException = newValue;
   }

  /**
   * Allows an application to set the delay time to receive a start message
   * @param tmoRetry retry timeout in units of 100 ms
  */
   public void setStartRxRetryTimeout(int tmoRetry) {
      startRxRetryTime = tmoRetry;
   }

  /**
   * Allows an application to set the number of times to try to
   * get the sender to respond before failing
   * @param cnt Number of start attempts
  */
   public void setStartRxRetryCount(int cnt) {
      STERRORMAX = cnt;
   }
  /**
   * Allows an application to set the number of times to try 
   * a crc before reverting to checksum start message
   * @param crcSwap Number of start attempts before switching
  */
   public void setStartRxSwapCount(int crcSwap) {
      CRCSWMAX = crcSwap;
   }

  /**
   * A thread will terminate with an exception if there are any problems
   * @return Exception that aborted a thread, 
   */
   public Exception getTransferException() {
      return transferException;
   }
   private Exception transferException=null;

   /**
    * Whether the streams are closed during a cancel
    * @param onOff
    */      
   public void setCloseOnCancel(boolean onOff) {
      closeOnCancel = onOff;
   }
   /**
    * if close on cancel was set
    * @return true if the stream is closed on a cancel
    */   
   public boolean getCloseOnCancel() {
       return closeOnCancel;
   }
   /**
    * Closes the output and input streams
    */
   public void close() throws IOException {
      if(m_streamOut!=null)
         m_streamOut.close();
      if(m_streamIn!=null)
         m_streamIn.close();
   }
   /**
    * Sends the given file in a background thread
    * @param filename Local file to send
    * @exception IOException for send errors
    */
   public void send(File filename) throws IOException {
         File[] file = new File[1];
         file[0]= filename;
         sendImpl(file);
   }
   /**
    * Sends the given file in a background thread
    * @param fileName Local file to send
    * @exception IOException for send errors
    */
   public void send(String fileName) throws IOException {
      send(new File(fileName));
   }
   /**
    * Sends the given files in a background thread
    * @param fileName Local files to send
    * @exception IOException for send errors
    */
   public void send(File[] fileName) throws IOException {
      sendImpl(fileName);
   }
   /**
    * Sends the given files in a background thread
    * @param fileName Local files to send
    * @exception IOException for send errors
    */
   public void send(String[] fileName) throws IOException {
      File[] file = new File[fileName.length];
      for(int ii=0; ii< fileName.length; ++ii)
         file[ii] = new File(fileName[ii]);

      sendImpl(file);
   }
 
   /**
    * Starts the send thread for the given files
    * @param fileName Local files to send
    * @exception IOException if a stream is missing
    */
   protected void sendImpl(File[] fileName) throws IOException 
   {
      if(m_streamOut==null)
         throw new XMException("Output stream is null");
      if(m_streamIn==null)
         throw new XMException("Responce stream is null");
      if(m_txBuffer == null || m_txBuffer.length < 1024)
         m_txBuffer = new byte[1024];
      if(m_rxBuffer == null || m_rxBuffer.length < 1024)
         m_rxBuffer = new byte[1024];

      m_filesLeft = fileName.length;
      m_txBytesLeft =0L;

      for(int ii=0; ii< fileName.length; ++ii) {
         m_txBytesLeft += fileName[ii].length();
      }
      writer = new SndTask(this, fileName);
      writer.start();
   }

   /**
    * Sends one file; a null file closes down a batch transmission
    * @param fileSend Local file to send
    * @exception IOException for send errors
    */
   protected void sfile(File fileSend) throws IOException 
   {
      byte[] blockbuf = new byte[1030];
      RandomAccessFile fileInput = null;
      long     expsect =0L, sentsect, nstime;
      int      bufctr;
      int      firstchar, sectnum, bufsize, attempts, c, checksum;
      boolean closeout, startup, nlflag, tmode, amode, eof, filepack;
      m_nbChr = 0;
      m_crcMode = m_YmodemG = false;

      boolean buf1024 = m_longPack;

      closeout = false;
      startup  = true;
      filepack = false;
      tmode = (m_xmitType == 't');
      amode = (m_xmitType == 'a');

      if(fileSend == null) {
         if(!m_batchFlag) {
            sendbyte(CAN);
            sendbyte(CAN);
            sendbyte(CAN);
            throw new XMException("NULL file name in send");
         }

         closeout = true;
      }

      if(closeout== false) {
         log("XMODEM Send Function");

         try {
            fileInput = m_fileInput = new RandomAccessFile(fileSend, "r");
         }
         catch(Exception e) {
            sendbyte(CAN);
            sendbyte(CAN);
            sendbyte(CAN);
            throw new XMException("Can't open file " + fileSend.getName()); 
         }  
         expsect = fileSend.length()/128L + 1L;
         System.out.println("File Name:" + fileSend.getName());
         log("File Name:" + fileSend.getName() + "  expsect=" + expsect);
                
         notifyTransferBegin(fileSend.getName(), fileSend.length());
      } 
      else {
         log("XMODEM Send Function");
         log("Closing down Batch Transmission");	
      }  

      // calculate packet size
      bufsize = (buf1024) ? 1024 : 128;
    
      if((buf1024)&& closeout == false ) 
         log("1K packet mode chosen on command line");
        
      nlflag = eof = false;
      attempts = 0;

      for(;;) {
         // wait for NAK, 'C', 'G' or CAN from the receiver
         firstchar = zread(10);
         if(firstchar != NAK && firstchar != 'C' && firstchar != 'G' && firstchar != CAN) {
            if( ++attempts > NAKMAX) {
               if(m_mdm7Bat && startup) {
                  sendbyte(ACK);
                  sendbyte(EOT);
               }
               throw new XMException("Remote System Not Responding");
            }
            continue;
         }
         if((firstchar & 0177) == CAN && zread(30) == CAN)   // Handle Cancel
            throw new XMException("Send Canceled by CAN-CAN");	

         if(firstchar == 'G' ) {    // Ymodem-g Mode
            m_crcMode = m_YmodemG = m_canCan = true;
            if(closeout==false) 
               log("Receiver invoked YMODEM-G and CRC modes");
         } 

         if(firstchar == 'C') {
            m_crcMode = true;
            if(!closeout)
               log("Receiver invoked CRC mode");
            if(zread(10) == 'K') {
               buf1024 = true;
               log("Receiver invoked 1K packet mode");
            }
         }	
         if (firstchar != NAK && firstchar != 'C' && firstchar != 'G') 
            continue;   
  
         if(m_mdm7Bat && closeout) {
            log("m_mdm7Bat && closeout");
            sendbyte(ACK);
            sendbyte(EOT);
            m_streamOut.flush();
            firstchar = zread(20);
            return;
         }
         if(m_mdm7Bat && startup) {
            if ((send_name (fileSend.getName())) == -1) {
               attempts =0;
               continue;    // send_name() failed, retry
            }
            startup = false;
            attempts =0;
            continue;
         }

         // Ymodem-batch starts with the header packet 0
         sectnum = 1;
         if(m_YmodemBat) {
            sectnum = 0;
            bufsize = 128;     
            filepack = true;   // header packet is not counted as a file sector
         }    
         attempts =0;
         sentsect = 0L;
         nstime = System.currentTimeMillis();
         // send sectors
         do {
            if(closeout && m_YmodemBat && sectnum == 1) 
               return;

            if(m_YmodemBat && sectnum == 1) {
               bufsize =  (buf1024) ? 1024 : 128;

               do {
                  firstchar = zread(20);
                  if(firstchar != 'C' && firstchar != 'G' && firstchar != NAK && firstchar != CAN) {
                     if(++attempts > ERRORMAX ) 
                        throw new XMException("YMODEM protocol botch, C or G expected"); 
                     continue;
                  }
                  if((firstchar & 0177) == CAN && zread(30) == CAN)   // Handle Cancel 
                     throw new XMException("Send Canceled by CAN-CAN");  
                  if(firstchar == 'C' || firstchar == 'G' || firstchar == NAK ) {
                     attempts =0;
                     break;
                  }
               } while(true);
            }
		
            if( bufsize==1024 && attempts >5 ) {
               log("Reducing packet size to 128 due to excessive errors");  
               bufsize = 128;
            }    
            if (bufsize ==1024 && (expsect - sentsect) < 8L) {
               log("Reducing packet size to 128 for tail end of file");
               bufsize = 128;
            }			
            	
            if(sectnum > 0) {
               // read bufsize bytes into buffer
               bufctr = 0;
               while(bufctr < bufsize) {
                  if(nlflag) {
                     m_txBuffer[bufctr++] = (byte)'\n';
                     nlflag = false;
                  }
                  if( (c = fileInput.read()) == -1) {
                     eof = true;
                     if(bufctr == 0)
                        break;
                     m_txBuffer[bufctr++] = CTRLZ;
                  }
                  else if(tmode && c == '\n') {
                     m_txBuffer[bufctr++] = (byte)'\r';
                     if(bufctr < bufsize)
                        m_txBuffer[bufctr++] = (byte)'\n';
                     else
                        nlflag = true;
                  }
                  else if(amode && c == '\n') {
                     m_txBuffer[bufctr++] = (byte)'\r';
                  }    
                  else
                     m_txBuffer[bufctr++] = (byte) c;
               }    
               if(bufctr == 0)
                  break;
            }
            else {
               for(bufctr=0 ;bufctr<1024; bufctr++ )
                  m_txBuffer[bufctr] = 0;
				
               // YMODEM header packet; it stays empty when closing down the batch
               if( closeout == false ) {
                  int fmode = 0100000;   // regular file
                  if(fileSend.canRead() == false) {
                     throw new XMException("Can't read from " + fileSend.getName());
                  }	
                  fmode |= 0400;
                  if(fileSend.canWrite())
                     fmode |= 0200;
		
                  String str = fileSend.getName() + '\u0000' + fileSend.length() +' '+Long.toOctalString(fileSend.lastModified())+
                  ' '+Integer.toOctalString(fmode)+" 0 "+ m_filesLeft+' '+m_txBytesLeft+" 0";
                  log("YMODEM header information: " + str); 				         
                  if(str.length() >= 125) {
                     bufsize = 1024;
                     log("YMODEM header sent in 1024 byte packet");
                  }    
                  System.arraycopy(str.getBytes(),0,m_txBuffer,0,str.length());
				
                  m_txBuffer[bufsize -2] = (byte)(expsect & 0xFF);
                  m_txBuffer[bufsize -1] = (byte)((expsect>> 8) &0xFF);
				
                  m_txBytesLeft -= fileSend.length();
                  if(--m_filesLeft <=0)
                     m_filesLeft = 0;
                  if(m_filesLeft < 0 )
                     m_filesLeft = 0;
               }
            }
            log("sector " + sectnum);
            bufctr = 0;
            blockbuf[bufctr++] = (bufsize == 1024) ? STX : SOH;
            blockbuf[bufctr++] =(byte) sectnum;
            blockbuf[bufctr++] = (byte) ~sectnum;
            checksum = 0;
            for(int ctr = 0; ctr < bufsize; ++ctr) {
               blockbuf[bufctr++] = m_txBuffer[ctr];
               if(m_crcMode)
                  checksum = CRCCalc.updateCRC(m_txBuffer[ctr], checksum);
               else 
                  checksum = (checksum + m_txBuffer[ctr]) &0xFF;
            }  
            if(m_crcMode) {
               checksum &= 0xFFFF;
               blockbuf[bufctr++] = (byte)( (checksum >> 8) & 0xFF);
               blockbuf[bufctr++] = (byte)(0xFF & checksum);    
            }
            else 
               blockbuf[bufctr++] = (byte) checksum;   
            attempts =0;

            do {
               m_streamOut.write(blockbuf, 0, bufctr);
               m_currentBytes += bufctr;
               notifyTransferData(m_currentBytes);

               if(m_YmodemG == false) 
                  m_streamOut.flush();
               log(bufctr + " byte Packet " + blockbuf[1] + " (" + blockbuf[2] + ") sent, checksum " + blockbuf[bufsize+3] + " " + blockbuf[bufsize+4] );						
               attempts++; 
               firstchar = (m_YmodemG) ? ACK : (byte) zread(1000);
               if(firstchar != ACK ) {
                  if(firstchar == TIMEOUT)
                     log("Timeout on sector " + sectdisp(sentsect,bufsize,1));
                  if(firstchar == CAN) {    
                     if(m_canCan) {
                        if(zread(30) == CAN) 
                           throw new XMException("Send Canceled by CAN-CAN");
                     }
                     else {
                        log("ignored CAN on sector" + sectdisp(sentsect, bufsize,1));
                     }	
                  }
                  else if(firstchar == NAK) 
                     log("NAK on sector " + sectdisp(sentsect, bufsize,1));
                  else
                     log("Non-ACK on sector " + sectdisp(sentsect, bufsize,1)); 		
               }
            } while (firstchar != ACK  && attempts < ERRORMAX);			
			
            sectnum++;
            if(!filepack)
               sentsect += (bufsize == 128) ? 1 : 8;
            filepack = false;
            if(sentsect % 32 == 0)  {
               log("Sector " + sectdisp(sentsect, bufsize,0) + " sent");
            }
         } while (eof ==false && attempts < ERRORMAX);
         if(attempts >= ERRORMAX) {
            for (int i=0;i<5;++i)
               sendbyte(CAN);
            throw new XMException("Too many errors in transmission");
         }
	
         sendbyte(EOT);
         log("EOT sent");
         attempts = 0;
         while (zread(150) != ACK) {
            if(attempts++ >= EOTMAX)
               break;
            if(attempts>1)
               log("EOT not ACKed, try " + attempts);
            sendbyte(EOT);
         }								    
         if( attempts > EOTMAX)
            throw new XMException("Remote System Not Responding on Completion");	

         fileInput.close();
         nstime = System.currentTimeMillis() - nstime;
         log("Send Complete Time=" + nstime + " ms");
	
         return;
      }
   }

   /** 
    * Sends a MODEM7 file name.
    * @return 0 on success, -1 on failure
    */		
   protected int send_name(String str) throws IOException {
      int ret = -1, ctr, c;
      short cs;
      int n = str.length();
      byte[] buffer = new byte[n];
      cs = 0;
      for(ctr =0; ctr < n; ++ctr) {
         buffer[ctr] = (byte)str.charAt(ctr);
         cs = (short)(buffer[ctr] + cs);
      }  
      cs &= 0xFF;
      log("send_name: cksum=" + cs);
      sendbyte(ACK);
      ctr =0;
      while( ctr < buffer.length) {
         sendbyte(buffer[ctr++]);
         c=zread(150);
         switch(c) {
            case ACK:
               continue; 
            case TIMEOUT:
               log("Timeout while sending MODEM7 filename");
               break;
            default:
               log("Error while sending MODEM7 filename");
               break;
         }
         sendbyte(BAD_NAME);
         return(ret);
      }  
      sendbyte((byte) 0);
      sendbyte(CTRLZ);	
      c = zread(160);
      if( c != cs)		{
         log("Bad checksum while sending MODEM7 filename: " + c + " expected "+ cs);
         sendbyte(BAD_NAME);
      } 
      else  {
         sendbyte(ACK);
         ret = 0;
      }
      return(ret);
   }  
   /* Sector number display; plus1 > 0 shows the next sector number */
   String sectdisp(long recvsectcnt, int bufsize, int plus1) {
      String str;
      if(plus1 > 0)
         recvsectcnt += (bufsize == 128) ? 1 : 8;
      if(bufsize == 128 || recvsectcnt == 0)
         str = Long.toString(recvsectcnt);
      else
         str = ((recvsectcnt-7) +"-" + recvsectcnt);
      return(str);
   }

   /**
    * Receives files into the current directory
    * @exception IOException for receive errors
    */
   public void receive() throws IOException {
      receive(new File("."));
   }
	
   public void receive(File dir) throws IOException {
      if(m_streamIn==null)
         throw new XMException("Input stream is null");
      if(m_streamOut==null)
         throw new XMException("Output stream is null");
	
      if (m_txBuffer == null)
         m_txBuffer = new byte[1024];
      if(m_rxBuffer == null)
         m_rxBuffer = new byte[1024];
      reader = new RcvTask(this, dir);
      reader.start();
   }
   private RcvTask reader;
   private SndTask writer;

   public void cancel() throws IOException {
      if(m_streamOut!=null) {
         sendbyte(CAN);
         sendbyte(CAN);
         sendbyte(CAN);
         if(reader != null) { 
            System.out.println("reader.interrupt()" );
            reader.interrupt();
         }
         if(writer != null) 
            writer.interrupt();
            
         if(closeOnCancel) {
            close();
         }
      }
   }
   /*
    * Receives one file (XMODEM, YMODEM batch or MODEM7 batch).
    * Returns true if another batch file may follow.
    */
   protected boolean rfile(File dir) throws IOException {
      RandomAccessFile fileOutput = null;
      File fOutput =null;
      int bufctr, readbackup;
      int checksum, sectnum, sectcurr, sectcomp, inchecksum, errors, zeroPos, firstchar;
      boolean errorflag, fatalerror, openflag;
      long recvsectcnt = 0L;
      errors = sectnum = 0;
      long  mtime, nstime = 0L, totalleft= 0L;
      int fmode, n1, n2, filesleft, bufsize, firstwait, sterrors;
      String  name = m_xModemFileName;
      openflag = false;
      log("XMODEM File Receive Function");
		         			
      if(m_crcMode)  
         log("CRC mode requested on command line");
       		
      m_byteCnt = 0;
      if(m_YmodemG)
         log("YMODEM-G mode requested on command line");
		
      boolean batchMode = false;
      fatalerror = false;
      firstwait = 1;
      bufsize = 128;
      m_checkLength = false;   
      boolean nocancanabort = false;

      boolean  tmode, amode;
      tmode = (m_xmitType == 't');
      amode = (m_xmitType == 'a');

      log("tmode="+tmode +"  amode=" + amode);

      sterrors = 0;
      m_streamOut.flush();

      if( m_YmodemG ) 
         sendbyte((byte) 'G');
      else if(m_crcMode && m_mdm7Bat == false) {
         sendbyte((byte) 'C');
         if(m_longPack && m_mdm7Bat== false)
            sendbyte((byte) 'K');
      }
      else
         sendbyte(NAK);
    
      do {                                  // ymodem-batch 
         errorflag = false;
         do {          
            firstchar = zread(firstwait*10);
            if (firstchar == SOH || firstchar == STX || firstchar == EOT ||
                  (firstchar == ACK && recvsectcnt <= 0) || firstchar == TIMEOUT || (firstchar == CAN && nocancanabort==false))
               break;
         } while(true);
		
         log("firstchar=" + firstchar);
		
         if(firstchar == EOT && m_noEot== false) {                	           
            m_streamOut.flush();
            sendbyte(NAK);
            firstchar = zread(50);			   
            if(firstchar != EOT) {
               log("Spurious EOT detected; ignored");
               if(firstchar != SOH && firstchar != STX &&
                     (firstchar != ACK || recvsectcnt != 0) && (firstchar != CAN || nocancanabort==true) &&
                     firstchar != TIMEOUT) {
                  firstchar = 0;
                  errorflag = true;
               }
            }
         }
         if(firstchar == TIMEOUT ) {
            if(recvsectcnt > 0) 
               log("Timeout on Sector " + sectdisp(recvsectcnt, bufsize,1));					
            errorflag = true;
         }
	
         if(firstchar == CAN) {		                // cancel
            if((zread(30) & 0177) == CAN) {
               if(openflag == false) 
                  throw new XMException("Reception Canceled by CAN-CAN");
               if(fileOutput != null) {
                  fileOutput.close();
                  fOutput.delete();
               }
               throw new XMException("Reception Canceled by CAN-CAN; partial file deleted");
            }
            else {
               errorflag =true;
               log("Received single CAN character");
            }
         }	

         if(firstchar == ACK) {
            int c, eotCount=0;
            log("MODEM7 Batch Protocol");
            int ctr =0;
            do {  
               c = zread(30);
               log("received c=" + c);
               if (c == CAN) {
                  if( zread(30) == CAN)
                     throw new XMException("Program Canceled by CAN-CAN");
                  log("Received single CAN character in MODEM7 filename");	
                  errorflag = true;
                  break;
               }
               else if( c == EOT) {
                  if( eotCount++ == 0) {
                     sendbyte(ACK);
                     log("MODEM7 Batch Receive Complete");
                     return false;
                  }
               }
               else if (c == TIMEOUT) {
                  log("Timeout waiting for MODEM7 filename character");				
                  errorflag = true;
                  break;
               } 
               else if (c == BAD_NAME) {
                  log("Error during MODEM7 filename transfer");
                  errorflag = true;
                  break;
               }	
               else if ( c== 0)
                  break;
               else {
                  m_rxBuffer[ctr++] = (byte)(c & 0xFF);
                  sendbyte(ACK);
               }
            } while(true);

            // checksum of the file name, compared with the one sent after it
            checksum =0;
            for(int kk=0; kk<ctr;++kk)				
               checksum += m_rxBuffer[kk];	
			
            checksum =(checksum &0xFF);
            name = new String(m_rxBuffer, 0, ctr);
            log("Received file name: " + name + "  checksum=" +  checksum);
            if(errorflag == false) {
               c = zread(30);
               if(c == CTRLZ) {
                  sendbyte((byte) checksum);
                  c = zread(150);
                  if(c != ACK) {
                     log("Checksum error in MODEM7 filename");	
                     errorflag = true;			                                     
                  } 
                  else { 
                     batchMode = true;
                     log("MODEM7 file name: " + name);
                     errors = 0;
                     try {
                        Thread.sleep(2000);
                     } catch(InterruptedException e) {} 
                  }
               }
               else {
                  log("Length error in MODEM7 filename"); 							
                  errorflag = true;
               }
            }
         }

         if(firstchar == SOH || firstchar== STX) {
            bufsize = (firstchar== SOH) ? 128 : 1024;

            // first packet received
            if(recvsectcnt == 0 ) {
               if(bufsize == 1024) 
                  log("1K packet mode chosen");
               nstime = System.currentTimeMillis();
               errors = 0;
               firstwait = 5;
            }                      
			
            sectcurr = zread(30);
            sectcomp = zread(30);

            if((sectcurr + sectcomp )== 0xFF) {  
               if(sectcurr == ((sectnum + 1) & 0xFF) ) {	     // expected sector #
                  log("packet with sector number " + sectnum + " started"); 
                  readbackup = m_rxBytesLeft;
                  if(readbuf(bufsize, 1,tmode, amode, recvsectcnt) != TIMEOUT ) {            
                     checksum =  m_checksum;
                     bufctr = m_byteCnt;
                     log("checksum=" + checksum +"  bufctr=" + bufctr);

                     m_currentBytes += m_byteCnt;
                     notifyTransferData(m_currentBytes);
						
                     if(m_crcMode) {  
                        checksum =  checksum &0xFFFF;
                        n1 = zread(30);
                        n2 = zread(30);
                        inchecksum = n1 <<8 | n2;
                        log("hibyte=" + n1 +"  lobyte=" + n2 + "  inchecksum=" + inchecksum);
                     }
                     else 
                        inchecksum = zread(30) & 0xFF;
						
                     if(inchecksum == checksum) {
                        log("checksum ok"); 
                        errors = 0;
                        recvsectcnt += (bufsize == 128) ? 1 : 8;

                        if(m_canCan ) 
                           nocancanabort = false;
                        else 
                           nocancanabort = true;
						
                        sectnum = sectcurr;
                        if( openflag == false ) {
                           openflag = true;
                           try {
                              if(fileOutput != null) 
                                 fileOutput.close();
                              log("Xmodem: Opening file " + name + "  dir=" + dir);
                              fOutput = receiveFile(dir, name);
                              if(fOutput.exists())
                                 fOutput.delete();
                              fileOutput = m_fileOutput = new RandomAccessFile(fOutput, "rw");
                              notifyTransferBegin(name, 0L);
                           } 
                           catch(IOException e) {
                              sendbyte(CAN);
                              sendbyte(CAN);
                              sendbyte(CAN);
                              throw new XMException("Can't create file for receive"); 
                           }  
                           if(batchMode ==false) 
                              log("File Name: " + name);  
                        }
                        try {
                           fileOutput.write(m_rxBuffer,0,bufctr);
                        }
                        catch(IOException e) {
                           fileOutput.close();
                           fOutput.delete();
                           throw new XMException("File Write Error");
                        }
                      
                        if(recvsectcnt % 32 == 0)
                           log("Sector " + sectdisp(recvsectcnt, bufsize,0) + " received");
                           
                        if(m_YmodemG == false) { 
                           m_streamOut.flush(); 
                           sendbyte(ACK);    					
                        }
                     }
                     else { 
                        log("Checksum Error on Sector " + sectdisp(recvsectcnt, bufsize,1));
                        log("Received checksum  : " + inchecksum);
                        log("Calculated checksum: " + checksum);
                        m_rxBytesLeft = readbackup;
                        errorflag = true;		
                        if(m_YmodemG)
                           fatalerror = true;
                     }
                  } 
                  else { 
                     log("Timeout while reading sector " + sectdisp(recvsectcnt, bufsize,1));
                     m_rxBytesLeft = readbackup;
                     errorflag = true;	
                     if(m_YmodemG)
                        fatalerror = true;
                  }
               }
               else if(sectcurr == 0 && recvsectcnt == 0) { // YMODEM Batch
                  log("YMODEM Batch Protocol");

                  if(readbuf(bufsize, 1, false, false, recvsectcnt) != TIMEOUT) {
                     checksum =  m_checksum;
                     bufctr = m_byteCnt;
                     if(m_crcMode) {
                        checksum = checksum & 0xFFFF;
                        inchecksum = (zread(30) & 0xFF);
                        inchecksum = inchecksum << 8 | (zread(30) & 0xFF);
                     }
                     else 
                        inchecksum = zread(30) & 0xFF;
										
                     if(inchecksum == checksum) {
                        log("checksum ok");
                        int zeroPos1 = bufctr;
                        zeroPos = bufctr;

                        for(int ii=0; ii< bufctr; ++ii) {
                           if(m_rxBuffer[ii] == 0) {
                              zeroPos = ii; 
                              break;
                           }
                        }

                        name = new String(m_rxBuffer, 0, zeroPos);
							
                        log("file name=" + name);
                        ++zeroPos;
							
                        String str1 = new String(m_rxBuffer, zeroPos, zeroPos1-zeroPos);

                        log("zeroPos=" + zeroPos + "  zeroPos1="+zeroPos1);
                        log("Parsing string: " + str1);
                        int idx = str1.indexOf(" ");
                        try {
                           if(idx >= 0) {
                              m_rxBytesLeft = Integer.parseInt(str1.substring(0, idx));
                              str1 = str1.substring(idx + 1);
                           }
                           else 
                              m_rxBytesLeft = 0;
                        }
                        catch(NumberFormatException e) {
                           m_rxBytesLeft = 0;
                           str1 = "";
                        }

                        log("m_rxBytesLeft=" + m_rxBytesLeft);
                        notifyTransferBegin(name, m_rxBytesLeft);

                        idx = str1.indexOf(" ");
                        log("str=" + str1 + "  n1=" + idx);

                        try {
                           if(idx == -1) {
                              if(str1.length() > 0)
                                 mtime = Long.parseLong(str1, 8);
                              else
                                 mtime = 0;
                              str1 = "";
                           }
                           else { 
                              mtime = Long.parseLong(str1.substring(0, idx), 8);
                              str1 =  str1.substring(idx + 1);
                           }
                        }
                        catch(NumberFormatException e) {
                           mtime = 0;
                           str1 = "";
                        }
                        log("modtime=" +mtime);

                        idx = str1.indexOf(" ");
                        if(idx > 0) {
                           try {
                              fmode = Integer.parseInt(str1.substring(0,idx), 8);
                              str1 = str1.substring(idx + 1);
                           }
                           catch(NumberFormatException e) {
                              fmode = 0;
                              str1 = "";
                           }
                        }
                        else 
                           fmode = 0;
                        log("filemode=" +fmode);
                        idx = str1.indexOf(" ");
                        if(idx > 0) {            
                           str1 = str1.substring(idx+1);
                        }										
                        idx = str1.indexOf(" ");
                        if(idx > 0)  {
                           try {
                              filesleft = Integer.parseInt(str1.substring(0,idx));
                              str1 = str1.substring(idx + 1);
                           }
                           catch(NumberFormatException e) {
                              filesleft = 0;
                              str1 = "";
                           }
                        }
                        else filesleft = 0;
								
                        log("filesleft=" +filesleft);
                        try {
                           if(str1.length() > 0)
                              totalleft = Long.parseLong(str1);
                           else 
                              totalleft =  0;
                        }
                        catch(NumberFormatException e) {
                           log(e.toString());		
                        }
							
                        log("totalleft=" +totalleft);
                        // sector count: low byte at bufsize-2, high byte at bufsize-1
                        int expsect = (m_rxBuffer[bufsize -1] & 0xFF) << 8 | (m_rxBuffer[bufsize -2] & 0xFF);
						
                        batchMode = m_YmodemBat = true;
                        if(name.length() ==0) {
                           m_streamOut.flush();
                           sendbyte(ACK);
                           log("YMODEM Batch Receive Complete");
                           return(false);
                        }
                        m_byteCnt =0;
                        if(m_rxBytesLeft > 0) {
                           m_checkLength = true;   // stop storing data at the announced file size
                           log("YMODEM file size:" + m_rxBytesLeft); 
                        }
                        else if( expsect != 0 ) 
                           log("YMODEM estimated file length " + expsect + " sectors");  
                     
                        openflag = true;
                        try {
                           if(fileOutput != null) 
                              fileOutput.close();
                           System.out.println("Ymodem: Opening file " + name);            
                           log("Ymodem: Opening file " + name + "  dir=" + dir);
                           fOutput = receiveFile(dir, name);
                           if(fOutput.exists())
                              fOutput.delete();
                           fileOutput = m_fileOutput = new RandomAccessFile(fOutput, "rw");
                        } catch(IOException e) {
                           sendbyte(CAN);
                           sendbyte(CAN);
                           sendbyte(CAN);
                           throw new XMException("Can't create file for receive"); 
                        }  

                        if(m_YmodemG == false) { 
                           m_streamOut.flush();
                           sendbyte(ACK);    					
                        }
                        if(m_YmodemG)
                           sendbyte((byte) 'G');
                        else if(m_crcMode) {
                           sendbyte((byte) 'C');
                           if(m_longPack) 
                              sendbyte((byte) 'K');
                        }
                        else 
                           sendbyte(NAK);
                        firstwait = 1;
                        sterrors = 0;
                     }
                     else {
                        log("checksum error on filename sector");
                        errorflag = true;
                        if(m_YmodemG )
                           fatalerror = true;
                     }
                  } 
                  else {
                     log("Timeout while reading filename packet");
                     errorflag = true;
                     if(m_YmodemG )
                        fatalerror = true;
                  }
               }
               else {
                  if(sectcurr == sectnum) {
                     log("Duplicate sector " + sectdisp(recvsectcnt, bufsize,0) + " flushed");
                     if(m_YmodemG) {
                        errorflag = true;
                        fatalerror = true;
                     }
                     else {
                        readbackup = m_rxBytesLeft;
                        readbuf(bufsize, 1, tmode, amode, recvsectcnt);
                        m_rxBytesLeft = readbackup;
                        sendbyte(ACK);    							
                     }
                  }
                  else {
                     log("Phase Error - Expected packet is " + sectdisp(recvsectcnt, bufsize,1));
                     errorflag = true;
                     fatalerror = true;
                  }			 
               }
            }
            else {
               log("Header Sector Number Error on Sector " + sectdisp(recvsectcnt , bufsize,1));
               errorflag = true;
               if(m_YmodemG ) 
                  fatalerror = true;
               else 
                  reallyflush();											
            }
         }	/* SOH || STX check */					
         if(errorflag && fatalerror == false && recvsectcnt!= 0 ) {			
            errors++;			
            if(errors >= ERRORMAX) 
               fatalerror = true;			
            else  {			      
               reallyflush();
               sendbyte(NAK);			
            }			
         }

         // retry the start request, switching between CRC and checksum if needed
         if(recvsectcnt == 0 && errorflag && fatalerror== false && firstchar != EOT) {	
            sterrors++;
            if(startRxRetryTime == 0)
               firstwait = sterrors + 1;
            else 
               firstwait = startRxRetryTime;
            if(sterrors >= STERRORMAX)	
               throw new ExTransferStart("Failed to start file receive");
            if(m_crcMode && m_mdm7Bat && batchMode==false) 
               sendbyte(NAK);
            else if( m_crcMode && sterrors == CRCSWMAX && m_YmodemBat==false)	{
               m_crcMode = false;
               log("Sender not accepting CRC request, changing to checksum");
               sendbyte(NAK);
            }
            else if(m_crcMode==false && sterrors == CRCSWMAX && m_YmodemBat==false) {
               m_crcMode = true;
               log("Sender not accepting checksum request, changing to CRC");
               sendbyte((byte) 'C');
               if(m_longPack && m_mdm7Bat==false)
                  sendbyte((byte) 'K');
            }	
            else if(m_YmodemG )
               sendbyte((byte) 'G');												
            else if(m_crcMode) {
               sendbyte((byte) 'C');					
               if(m_longPack && m_mdm7Bat==false)
                  sendbyte((byte) 'K');
            }
            else
               sendbyte(NAK);
         }
      }   while(firstchar != EOT && fatalerror==false);
	
      if(firstchar != EOT || fatalerror ==true) {
         if(openflag) {
            sendbyte(CAN);
            sendbyte(CAN);
            sendbyte(CAN);
            sendbyte(CAN);
            sendbyte(CAN);
            if(fileOutput != null) {
               fileOutput.close();
               fOutput.delete();
            }
            reallyflush();
            throw new XMException("ABORTED -- Too Many Errors -- Deleting File");
         }
         else {
            if(recvsectcnt== 0) {
               reallyflush();
               throw new XMException("ABORTED -- Remote system is not responding");
            }
            else {
               sendbyte(CAN);
               sendbyte(CAN);
               sendbyte(CAN);
               sendbyte(CAN);
               sendbyte(CAN);
               reallyflush();
               throw new XMException("ABORTED -- Too Many Errors");
            }	
         }
      }	
      else if(openflag) { 
         fileOutput.close();
      }
		  
      sendbyte(ACK);
      log("Receive Complete");
      mtime = System.currentTimeMillis() - nstime;
      log("Time: " + mtime);		

      return(batchMode);
   }

   /* Resolves a received file name inside the receive directory */
   private File receiveFile(File dir, String name) throws IOException {
      File file = new File(dir, name);
      File base = dir.getCanonicalFile();
      for(File f = file.getCanonicalFile().getParentFile(); f != null; f = f.getParentFile()) {
         if(f.equals(base))
            return file;
      }
      throw new IOException("File name outside receive directory: " + name);
   }

   protected int zread(int timeout) throws IOException {
      int c=0;
      while(m_streamIn.available()==0) {
         try {
            Thread.sleep(10);
         }
         catch(InterruptedException e) {
            throw new IOException("zread Interrupted");
         }		
         if(--timeout== 0)
            return TIMEOUT;
      }

      c = m_streamIn.read();
      log("zread: " + c);
      return(0xFF & c);
   }
   /* ReadBuf: reads one packet into the receive buffer, computes its checksum and
    * applies the text or ASCII mode conversions.
    */
   protected int readbuf(int bufsize, int seconds, boolean tmode, boolean amode, long recvsectcnt) throws IOException {
      int k, c, chksm =0, counter =0,timeout;
      boolean recfin = false;
      
      for(k = 0; k < bufsize; ++k) {
         // read a single character 
         timeout = seconds* 10; // in 100 ms ticks

         while(m_streamIn.available()==0) {
            try {
               Thread.sleep(100);
            }
            catch(InterruptedException e) {
               throw new IOException("readbuf Interrupted");
            }		
            if (--timeout <=0)
               return TIMEOUT;
         }
			    
         c = 0xFF & m_streamIn.read(); 

         // Enter data into buffer
         m_rxBuffer[counter] = (byte) c;
       
         if(recvsectcnt <= 3 ) 
            log( " " + (c & 0xFF) +","); 
         // this byte is part of the checksum 
         if(m_crcMode== true) 
            chksm = CRCCalc.updateCRC(c, chksm);				 
         else				
            chksm = (c + chksm) & 0xFF;		 			
				        
         if(m_checkLength == false || m_rxBytesLeft > 0) {  // else EOF
            if(tmode) {				// handle text mode file
               m_rxBuffer[counter] &= 0177;	  
               if(c == '\r' || c == '\0') 
                  continue;				
               else if( c == CTRLZ)
                  recfin = true;
               else if(!recfin) {
                  ++counter;
                  --m_rxBytesLeft; // YMODEM file length counter
               }    
            }
            else if(amode) {
               m_rxBuffer[counter] &= 0177;	// handle ASCII file mode
               if(c == '\0') 
                  continue;
               else if(c == '\r')
                  m_rxBuffer[counter] = '\n';
               else if(c == CTRLZ)	{
                  recfin = true;
                  continue;								
               }
               if(!recfin) {
                  ++counter;
                  --m_rxBytesLeft;  // YMODEM file length counter
               }    
            }
            else {// XMODEM or YModem
               ++counter;
               --m_rxBytesLeft; // YMODEM file length counter 
            }
         }
      }
		
      log("m_checkLength=" + m_checkLength + "  m_rxBytesLeft=" + m_rxBytesLeft);
      if(m_checkLength && m_rxBytesLeft <= 0)
         log("File end from YMODEM length found in sector " + sectdisp(recvsectcnt, bufsize,1));			
			
      log("chksm=" + chksm + "  counter=" + counter);
      m_checksum = chksm;
      m_byteCnt = counter;

      return(0);
   }

   /** 
    * Transmit a byte
    * @param data Byte to transmit
    */
   protected void sendbyte(byte data) throws IOException {
      log("sendbyte " + data);
      m_streamOut.write(data);
   }

   protected void reallyflush() throws IOException {
      m_streamOut.flush();
   }

   public void addXModemListener(XModemListener listener) {
      m_listeners.addElement(listener);
   }
    
   public void removeXModemListener(XModemListener listener) {
      m_listeners.removeElement(listener);
   }

   /**
    * Notification to listeners about the transfer beginning
    * @param remoteFile File name
    * @param totalBytes count of bytes to be transferred 
    */
   public void notifyTransferBegin(String remoteFile, long totalBytes) {  
      XModemListener listener;
      for(int counter = 0; counter < m_listeners.size(); counter++) {
         listener = (XModemListener)m_listeners.elementAt(counter);
         listener.transferBegin(remoteFile, totalBytes);
      }
   }

   /**
    * tells listeners that one or more bytes were transferred
    * @param bytes count of bytes transferred so far
    */
   public void notifyTransferData(long bytes) {  
      XModemListener listener;
        
      for(int counter = 0; counter < m_listeners.size(); counter++) {
         listener = (XModemListener)m_listeners.elementAt(counter);
         listener.transferData(bytes);
      }
   }
  
   /**
    * Tells listeners the transfer is complete
    */
   public void notifyTransferDone() {
      XModemListener listener;

      for(int counter = 0; counter < m_listeners.size(); counter++) {
         listener = (XModemListener)m_listeners.elementAt(counter);
         listener.transferDone();
      }
   }
    
   /** Sleep for a number of msec */
   public synchronized void sleep(int millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException ex) {
      }
   }

   protected void initVars() {
      // Build a default banner
      String b1 = "Example Works XModemPort Version " + xmpVer;
      String b2 = "\nCopyright (C) Example Works 1998-2002. All rights reserved.";
      String banner = b1 +  b2;
      System.out.println(banner);

      m_fileSent = m_fileReceived = 0;
      m_listeners     = new Vector();
   }
   
   protected void closeOutputFile() {
      log("closeOutputFile");
      try {
         if(m_fileOutput != null)
            m_fileOutput.close();
      } 
      catch (IOException ex) {}
      m_fileOutput = null;
      m_fileOutputDescr = null;
   }

   public void openLogFile(String logFileName) {
      try {
         closeLogFile();
         m_logFile = new FileOutputStream(logFileName);
      }
      catch (IOException ex) {
         System.out.println("openLogFile: " +ex);
         m_logFile = null;
      }
   }

   public void closeLogFile() {
      try {
         if (m_logFile != null)
            m_logFile.close();
      }
      catch (IOException ex) {
         System.out.println("closeLogFile: " +ex);
      }
      m_logFile = null;
   }

   public synchronized void log(String str) {
      if (m_logFile != null) {
         str = str.replace('\u0000', ' ');
         str += "\r\n";
         try 
         {m_logFile.write(str.getBytes());}
         catch (Exception ex) {
         }			
      }
   }

   class RcvTask extends Thread {
      private XModemPort xmp = null;
      private File m_dir;

      RcvTask(XModemPort parent, File dir) {
         m_dir = dir;
         xmp = parent;
         xmp.setTransferException(null);
      }
      public void run() {
         System.out.println("XModemPort RcvTask is running" );
         m_currentBytes = 0;
         try {
            m_fileReceived++;
            while(rfile(m_dir)) { 
               Thread.sleep(100);
            }
         }
         catch(Exception ex)  {
            closeOutputFile();
            log("RcvTask: " +ex);
            System.out.println("RcvTask: " +ex);
            ex.printStackTrace();
            xmp.setTransferException(ex);
         }
         notifyTransferDone();
      }         
   }
    
   class SndTask extends Thread {
      private XModemPort xmp = null;
      private File[]        m_sources;
      long begTime, endTime, totTime;

      SndTask(XModemPort parent, File[] fileName) {
         m_sources = fileName;
         xmp = parent;
         xmp.setTransferException(null);
      }
      public void run() {
         System.out.println("XModemPort SndTask is running" );
         m_currentBytes = 0;
       
         try {
            m_batchFlag = m_YmodemBat || m_mdm7Bat;

            for(int counter=0; counter < m_sources.length; counter++)  {
               sfile(m_sources[counter]);
               m_fileSent++;
               Thread.sleep(100);
            }
            if(m_batchFlag)
               sfile(null);
         }
         catch(Exception ex)  {
            log("SndTask: " +ex);
            System.out.println("SndTask: " +ex);
            ex.printStackTrace();
            xmp.setTransferException(ex);
         }

         try {
            if(m_fileInput != null)
               m_fileInput.close();
            m_fileInput = null;
         } 
         catch(Exception e) {}

         notifyTransferDone();
      }
   }
}
