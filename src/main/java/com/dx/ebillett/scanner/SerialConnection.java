package com.dx.ebillett.scanner;

import com.dx.common.Settings;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.TooManyListenersException;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * Listener driving a serial file-transfer state machine: a 7-byte handshake (currStep 0), then
 * ENQ/ACK, a 23-byte header block and numbered data blocks, in either direction.
 */
public class SerialConnection implements SerialPortEventListener {

	private final static byte NUL = 00; // 0x0
	private final static byte SOH = 01; // 0x1
	private final static byte EOT = 04; // 0x4
	private final static byte ENQ = 05; // 0x5
	private final static byte ACK = 06; // 0x6
	private final static byte DLE = 16; // 0x10
	private final static byte NAK = 21; // 0x15
	
	/**
	 * Bit-reversed CCITT polynomial used by crc(); changing it breaks every CRC exchanged with the
	 * scanner.
	 */
	private final static char POLYNOMIAL	= 0x8408;
	
	private int error = 0;
	private boolean bOpen = false;
	private String strSerPort = null;
	private int iBaudRate;
	private String strDataFile = null;
	private CommPortIdentifier portId = null;
	private SerialPort sPort = null;
	/**
	 * Holds partially received blocks between events; a single block must fit in its 4096 bytes or
	 * write() truncates it.
	 */
	private SimpleBuffer commBuffer = new SimpleBuffer(4096);
	private byte[] btScratchPad = new byte[4096];
	private InputStream isComm = null;
	private OutputStream osComm = null;
	private JTextField msgComponent = null;
	private int currStep = 0;
	private long currFileTime = 0l;
	/**
	 * Time of the last good protocol step; serialEvent resets all transfer state when more than
	 * 100 ms have passed since it.
	 */
	private Date currOpTime = new Date();
	private boolean bInDataAvailable = false;
	private boolean bOutDataAvailable = false;
	private Timer checkFileTask = null;
	private int smtpPhase = 0;
	private int iRemainingBytes = 0;
	private int iTotalBytes = 0;
	private int iExpectedBytes = 0;
	private int iCurrBlock = 0;
	private FileInputStream fisToScanner = null;
	
	private JSDTPApp dialog;

	/**
	 * Reads the port name from Settings; baud rate and data file are fixed. The timer is created
	 * here but only started by openConnection().
	 */
	public SerialConnection(JSDTPApp dialog) {
		this.dialog = dialog;
		msgComponent = dialog.getMsgComponent();
		this.strSerPort = Settings.getInstance().getValue("scanner-port");
		this.iBaudRate = 115200;
		this.strDataFile = "ebillett.tck";
		ActionListener taskPerf = new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent ev) {
				File inFile = new File(strDataFile);
				if (inFile.exists()) {
					// Any change of modification time, including the first check after startup,
					// marks the file for sending.
					if (inFile.lastModified() != currFileTime) {
						// if the file changed, flag it for sending
						synchronized(this) {
							bOutDataAvailable = true;
						}
						currFileTime = inFile.lastModified();
					}
				}
			}
		};
		checkFileTask = new Timer(2000,taskPerf);
	}
	
	public boolean isOpen() {
		return (bOpen);
	}

	public int getError() {
		return(error);
	}
	
	public synchronized boolean isOutDataAvailable() {
		return (bOutDataAvailable);
	}
	
	/**
	 * Tries to open a connection to the scanner. Returns 0 if the connection
	 * is up, otherwise an error code (10 for missing settings, 12 to 17 for
	 * port setup failures).
	 */

	public int openConnection() {
		// setupPort() only runs while no port has been opened yet; on a later call portId is
		// reused as is.
		if (sPort == null) {
			// Usage error
			if (strSerPort == null || iBaudRate == 0 || strDataFile == null) {
				errorMessage("Insufficient data in dxcomm.properties!",
						JOptionPane.ERROR_MESSAGE);
				return (10);
			}
			if ((error = setupPort()) != 0) {
				// Can't get the port in usable state:
				return (error);
			}
		}

		// Opens the port using it's id (string) as identifier
		try {
			sPort = (SerialPort) portId.open("JMSTPClient", 5000);
		} catch (PortInUseException e) {
			errorMessage("The comm port is in use!",
					JOptionPane.ERROR_MESSAGE);
			return (13);
		}

		// Set up port parameters
		try {
			sPort.setSerialPortParams(iBaudRate, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		} catch (UnsupportedCommOperationException e) {
			errorMessage("Error setting comm port parameters!",
					JOptionPane.ERROR_MESSAGE);
			sPort.close();
			return (14);
		}

		 // Set up character flow control (none)
		 try {
		 	sPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
		 } catch(UnsupportedCommOperationException e) {
			 errorMessage("Error setting control parameters!", JOptionPane.ERROR_MESSAGE);
			 sPort.close();
			 return(15);
		 }
		 // Toggles RTS with 10 ms pauses after raising RTS and DTR; an interrupt just cuts the
		 // pulse short.
		 try {
			 sPort.setRTS(true);
			 sPort.setDTR(true);
			 Thread waitThread = new Thread();
			 waitThread.sleep(10);
			 sPort.setRTS(false);
			 waitThread = new Thread();
			 waitThread.sleep(10);
			 sPort.setRTS(true);
		 } catch(InterruptedException e) {}

		// Set up reception event:
		try {
			sPort.addEventListener(this);
		} catch (TooManyListenersException e) {
			errorMessage("Error setting event parameters!",
					JOptionPane.ERROR_MESSAGE);
			sPort.close();
			return (16);
		}

		// and get the I/O streams:
		try {
			isComm = sPort.getInputStream();
			osComm = sPort.getOutputStream();
		} catch (IOException e) {
			errorMessage("Error getting data streams!",
					JOptionPane.ERROR_MESSAGE);
			sPort.close();
			return (17);
		}

		// If we reached this point, initialization went smoothly, so let's set
		// up signalling stage for receiving data from the scanner:
		commBuffer.clear();
		
		// Start delay timer for file update checker:
		checkFileTask.start();
		
		// and let us listen to events now!
		sPort.notifyOnDataAvailable(true);
		bOpen = true;
		return (0);
	}

	private int setupPort() {
		// The port lookup can block, so the status text is repainted first.
		msgComponent.setText("Initialiserer seriell port...");
		msgComponent.repaint();
		try {
		    portId = CommPortIdentifier.getPortIdentifier(this.strSerPort);
		} catch (NoSuchPortException e) {
			// Port doesn't exist
			errorMessage("The comm port does not exist!",
					JOptionPane.ERROR_MESSAGE);
			return (12);
		}
		return (0);
	}

	/**
	 * Closes the comm port connection, and releases all relative resources.
	 */
	public void closeConnection() {
		if (!bOpen) {
			return;
		}
		
		// Release the listener and close the port
		sPort.removeEventListener();
		sPort.close();
		
		// Make sure the file checker is not running any longer
		checkFileTask.stop();
		
		// Send DLE to signal abortion:
		try {
			// The DLE is written after sPort.close(); any IOException from that write is ignored.
			osComm.write(DLE);
			Thread waitThread = new Thread();
			waitThread.sleep(50);
		} catch(IOException | InterruptedException e) {}
		
		msgComponent.setText("Seriell forbindelse lukket");
		bOpen = false;
	}

	/*********************************************************************
	 * Communication event listener method; is called whenever something
	 * happens to the serial port. Only data reception is enabled.
	 *********************************************************************/
	@Override
	public void serialEvent(SerialPortEvent e) {
		int iAvailable = 0;
		Date currTime = new Date();
		
		// More than 100 ms since the last step (or a forced setTime(0)) discards the buffer, block
		// counters and any open outgoing file, and restarts at the handshake.
		if ((currOpTime.getTime() + 100) < currTime.getTime()) {
			// We've reached timeout threshold, discard all received data
			commBuffer.clear();
			currStep = 0;
			smtpPhase = 0;
			iRemainingBytes = 0;
			iTotalBytes = 0;
			iExpectedBytes = 0;
			iCurrBlock = 0;
			if (fisToScanner != null) {
				try {
					fisToScanner.close();
				} catch (IOException ev) {
				}
				fisToScanner = null;
			}
			msgComponent.setText("Venter på handshake...");
		}
		
		try {
			if (currStep == 0) { //Handshake
				// Is there anything at the comm line?
				if (isComm.available() > 0) {
					// store whatever is there in the buffer
					int iBytes = isComm.read(btScratchPad);
					commBuffer.write(btScratchPad, iBytes);
				}
				// Have we received the whole handshake block?
				if (commBuffer.getAvailable() < 7) {
					return; // wait for more input
				} 

				commBuffer.read(btScratchPad,7);
				boolean bOk = true;
				// Bytes 0-5 must alternate 90,67,90,67,90,67; byte 6 nonzero means the scanner has
				// a file for us.
				for (int i = 0; i < 6; i++) {
					if ((i % 2) == 0) {
						if (btScratchPad[i] != (byte) 90) {
							bOk = false;
							break;
						}
					} else {
						if (btScratchPad[i] != (byte) 67) {
							bOk = false;
							break;
						}
					}
				}
				if (!bOk) {
					// cannot read, something is wrong!
					// force a timeout on next action
					currOpTime.setTime(0l);
					return;
				}
				
				if (btScratchPad[6] > 0) {
					bInDataAvailable = true;
				}
				
				commBuffer.clear();

				// Send handshake block with control byte set for our possible outgoing files
				for (int i = 0; i < 6; i++) {
					if ((i % 2) == 0) {
						btScratchPad[i] = (byte) 90;
					} else {
						btScratchPad[i] = (byte) 67;
					}
				}
				btScratchPad[6] = 0;
				
				synchronized(this) {
					if (bOutDataAvailable) {
						btScratchPad[6] = 1;
					}
					if (bInDataAvailable || bOutDataAvailable) {
						msgComponent.setText("Handshake motatt...");
					}
				}
				// Advanced before the write so an IOException still leaves the handshake stage.
				currStep++;
				osComm.write(btScratchPad,0,7);
				currOpTime = currTime;
			} else {
				// SMTP-file transfer manager
				switch (smtpPhase) {
				case 0:
				case 1:
					// waiting for or confirmation of ENQ
					int btTest = isComm.read();
					if (smtpPhase == 0) {
						if (btTest == ENQ) {
							osComm.write(ACK);
							smtpPhase = 1;
							currOpTime = currTime;
						} else {
							// We shall timeout now
							currOpTime.setTime(0l);
						}
						return;
					} 
					if (btTest != ACK) {
						// We shall timeout now
						currOpTime.setTime(0l);
						return;
					}
					commBuffer.clear();
					iRemainingBytes = 0;
					currOpTime = currTime;
					
					// Now that we've gotten the ACK from the scanner, receive its data if it has any, otherwise send ours
					synchronized(this) {
						// Incoming data takes priority over outgoing; if neither flag is set the
						// phase stays at 1.
						if (bInDataAvailable) {
							smtpPhase = 2;
						} else if (bOutDataAvailable) {
							smtpPhase = 4;
							currOpTime = currTime;
							sendData(currTime);
						}
					}
					break;
				case 2:
					// Phase 2: get the header block for incoming data
					if (isComm.available() > 0) {
						// store whatever is there in the buffer
						int iBytes = isComm.read(btScratchPad);
						commBuffer.write(btScratchPad, iBytes);
					}

					
					// Have we received the whole SMTP block?
					// First, let's see if we got the DLE, indicating abortion
					if (btScratchPad[0] == DLE) {
						// Flush input buffer
						commBuffer.clear();
						// abort immediately
						currOpTime.setTime(0l);
						return;
					}
					// No, so wait for the complete block
					if (commBuffer.getAvailable() < 23) {
						return; // wait for more input
					} 

					commBuffer.read(btScratchPad,23);
					// Let's check it out:
					ByteArrayInputStream bais = new ByteArrayInputStream(btScratchPad);
					DataInputStream dis = new DataInputStream(bais);
					
					// It must start with SOH (0x1)
					if (dis.read() != 1) { // NAK back to scanner
						osComm.write(NAK);
						Thread waitThread = new Thread();
						waitThread.sleep(10);
						commBuffer.clear();
						return;
					}
					// Its length must be 23 bytes
					dis.readShort();
					if (readLEUShort(dis) != 23) { // NAK back to scanner
						osComm.write(NAK);
						Thread waitThread = new Thread();
						waitThread.sleep(10);
						commBuffer.clear();
						return;
					}
					// Build up the number of remaining bytes
					this.iRemainingBytes = readLEUInt(dis);
					
					// Remember the total size for progress feedback
					this.iTotalBytes = this.iRemainingBytes;
					dis.skipBytes(12);
					// Check CRC
					int crcTest = readLEUShort(dis);
					if (this.crc(btScratchPad,21) != crcTest) { // NAK back to scanner
						osComm.write(NAK);
						Thread waitThread = new Thread();
						waitThread.sleep(10);
						commBuffer.clear();
						return;
					}
					
					currOpTime = currTime;
					commBuffer.clear();
					smtpPhase = 3;
					osComm.write(ACK);
					break;
				case 3:
					// Receiving data
					int iBytes = 0;
					
					// Read whatever is at the comm line
					iBytes = isComm.read(btScratchPad);
					commBuffer.write(btScratchPad, iBytes);

					//
					// Is the data we've just received the header of the block?
					//
					if (iExpectedBytes == 0) {
						// Let's see if we got the DLE, indicating abortion
						if (btScratchPad[0] == DLE) {
							// abort immediately
							currOpTime.setTime(0l);
							return;
						}
						// The header is parsed from the bytes just read, so a block must start at
						// the beginning of a read.
						bais = new ByteArrayInputStream(btScratchPad);
						dis = new DataInputStream(bais);
						dis.read();
						// Let's see if the block we received was the next block
						if (iCurrBlock != readLEUShort(dis)) { // NAK back to scanner
							osComm.write(NAK);
							Thread waitThread = new Thread();
							waitThread.sleep(10);
							commBuffer.clear();
							this.iExpectedBytes = 0;
							currOpTime = currTime;
							return;
						}
						this.iExpectedBytes = readLEUShort(dis);
					}

					// Have we received the whole SMTP block?
					// No, so wait for the complete block
					if ( commBuffer.getAvailable() < iExpectedBytes) {
						return; // wait for more input
					} 

					// Here we received the complete block
					commBuffer.read(btScratchPad,iExpectedBytes);
					
					// Check CRC
					bais = new ByteArrayInputStream(btScratchPad,iExpectedBytes-2,2);
					dis = new DataInputStream(bais);
					int cCheck = readLEUShort(dis);
					if (this.crc(btScratchPad,iExpectedBytes-2) != cCheck) {
						// NAK back to scanner and wait again for the same block
						osComm.write(NAK);
						Thread waitThread = new Thread();
						waitThread.sleep(10);
						commBuffer.clear();
						this.iExpectedBytes = 0;
						currOpTime = currTime;
						return;
					}
					
					// OK, this was the correct block
					FileOutputStream fosOut = new FileOutputStream("ebillett.out", iCurrBlock > 0);
					fosOut.write(btScratchPad, 5, iExpectedBytes - 7);
					fosOut.close();
					iCurrBlock++;
					// 7 bytes per block are framing (1 flag, 2 number, 2 length, 2 CRC); e.g. a
					// 135-byte block carries 128 payload bytes.
					iRemainingBytes -= (iExpectedBytes - 7);
					commBuffer.clear();
					this.iExpectedBytes = 0;
					// Send back the ACK
					osComm.write(ACK);

					// Have we fulfilled this session?
					if (iRemainingBytes == 0) {
						msgComponent.setText("Fil motatt");
						// Return to phase 0 for this connection
						smtpPhase = 0;
						currOpTime = currTime;
						this.bInDataAvailable = false;
					} else {
						// No, so let's give some feedback and continue
						int pct = (100 * (this.iTotalBytes - this.iRemainingBytes)) / this.iTotalBytes;
						msgComponent.setText("Mottar: " + String.valueOf(pct) + "% mottatt...");
						msgComponent.repaint();
						
						// Give us time ahead
						currOpTime = currTime;
					}
					break;
				case 4:
					// Send data to scanner
					sendData(currTime);
					break;
				default:
					break;
				}
			}
		} catch (IOException ev) {
			// Some error when transferring the data. We don't know what is the current status
			// so close the connection
			closeConnection();
			errorMessage("I/O-error getting data from comm port!",
					JOptionPane.ERROR_MESSAGE);
			return;
		} catch (InterruptedException ev) {}
		
		// Check if we are finished:
		if (!bInDataAvailable && !bOutDataAvailable) {
			errorMessage("Data transfer completed!", JOptionPane.INFORMATION_MESSAGE);
			this.dialog.dispose();
		}
	}

	private void writeFile() throws IOException {
		FileOutputStream outputStream = new FileOutputStream("ebillett.out");

		int available = commBuffer.getAvailable();
		byte[] buffer = new byte[available];
		commBuffer.read(buffer, available);

		outputStream.write(buffer);
		outputStream.close();
	}

	/**
	 * Reflected CRC-16 with start 0xFFFF and final inversion, bit by bit from the LSB. The cast of
	 * a negative byte sign-extends, but only its low 8 bits are shifted in.
	 */
	private char crc(byte[] buffer,int iSize) {
		char crc = 0xFFFF;
		int iBuffPos = 0;

		// read buffer
		for (int i = 0; i < iSize; i++) {
			char ch = (char) buffer[iBuffPos];
            for (int j = 0; j < 8; j++) {
                char Q = (char) ((crc & 1) ^ (ch & 1));
                crc >>>= 1;
                if (Q == 1) {
                    crc ^= POLYNOMIAL;
                }
                ch >>>= 1;
            }
			iBuffPos++;
		}
		//complement the result:
		crc ^= 0xFFFF;

		return crc;
	}
	
	/**
	 * Assembles little-endian bytes; e.g. 10 27 00 00 gives 10000. Values of 2^31 or more come out
	 * negative.
	 */
	private int readLEUInt(DataInputStream dis) throws IOException {
		byte[] buff = new byte[4];
		dis.read(buff);
		int iHelper = mkUnsigned(buff[0]);
		iHelper += (mkUnsigned(buff[1]) << 8);
		iHelper +=	(mkUnsigned(buff[2]) << 16);
		iHelper += (mkUnsigned(buff[3]) << 24);
		return(iHelper);		
	}

	private int readLEUShort(DataInputStream dis) throws IOException {
		byte[] buff = new byte[2];
		dis.read(buff);
		int iHelper = mkUnsigned(buff[0]);
		iHelper += (mkUnsigned(buff[1]) << 8);
		return(iHelper);		
	}

	/**
	 * Writes low byte first; mkSigned maps 128..255 to -128..-1 so the byte cast keeps the bit
	 * pattern.
	 */
	private void writeLEUInt(int inValue,byte[] btArray,int offset) {
		int iHelper = inValue;
		btArray[offset+0] = (byte) mkSigned(iHelper & 0xFF);
		btArray[offset+1] = (byte) mkSigned((iHelper & 0xFF00) >> 8);
		btArray[offset+2] = (byte) mkSigned((iHelper & 0xFF0000) >> 16);
		// The mask yields a negative int for a high top byte; the arithmetic shift then gives a
		// negative value, which the byte cast still truncates to the right bits.
		btArray[offset+3] = (byte) mkSigned((iHelper & 0xFF000000) >> 24);
	}
	
	private void writeLEUShort(int inValue,byte[] btArray,int offset) {
		int iHelper = inValue;
		btArray[offset+0] = (byte) mkSigned(iHelper & 0xFF);
		btArray[offset+1] = (byte) mkSigned((iHelper & 0xFF00) >> 8);
	}
		
	private int mkUnsigned(byte val) {
		return(val < 0 ? 256 + val : (int) val);
	}

	private int mkSigned(int val) {
		return (val > 127 ? val - 256 : val);
	}
	
	
	// Sends data to scanner. This function is part of the state-machine that controls the dataflow
	// with the scanner
	
	private void sendData(Date currTime) throws IOException {
		// The first call sends the header; each later call reacts to the scanner's answer to the
		// last block sent.
		if (this.iRemainingBytes == 0 && this.fisToScanner == null) {
			// Here we begin the sending of a file
			this.fisToScanner = new FileInputStream(this.strDataFile);
			// available() is used as the file length, which is also announced to the scanner as
			// the total size.
			this.iRemainingBytes = this.fisToScanner.available();
			this.iTotalBytes = this.iRemainingBytes;
			// set up the initial block:
			this.btScratchPad[0] = SOH;
			this.btScratchPad[1] = NUL;
			this.btScratchPad[2] = NUL;
			// Header length 23 in little-endian sits at bytes 3-4; bytes 1-2 are zero.
			this.btScratchPad[3] = 23;
			this.btScratchPad[4] = NUL;
			// Now in little-endian format:
			this.writeLEUInt(this.iRemainingBytes,this.btScratchPad,5);
			// The file name, which is default for TCK:
			this.btScratchPad[9] = 0x58;
			this.btScratchPad[10] = 0x2E;
			this.btScratchPad[11] = 0x44;
			this.btScratchPad[12] = 0x41;
			this.btScratchPad[13] = 0x54;
			this.btScratchPad[14] = NUL;
			this.btScratchPad[15] = NUL;
			this.btScratchPad[16] = NUL;
			this.btScratchPad[17] = NUL;
			this.btScratchPad[18] = NUL;
			this.btScratchPad[19] = NUL;
			this.btScratchPad[20] = NUL;
			this.writeLEUShort(this.crc(this.btScratchPad,21), this.btScratchPad, 21);
			// And send it to the scanner
			this.currOpTime = currTime;
			this.iCurrBlock = 0;
			this.iExpectedBytes = 23;
			osComm.write(this.btScratchPad, 0, this.iExpectedBytes);
		} else {
			// Only the first of up to 8 bytes read is examined.
			byte[] tempBuff = new byte[8];
			isComm.read(tempBuff);
			if (tempBuff[0] == DLE) {
				// Here we just dismiss the whole process
				currOpTime.setTime(0l);
			} else if (tempBuff[0] == NAK) {
				// Here we reissue the last dispatched block:
				osComm.write(this.btScratchPad, 0, this.iExpectedBytes);
			} else if (tempBuff[0] == ACK) {
				// This depends if we have data to send or not:
				if (this.iRemainingBytes == 0) {
					this.bOutDataAvailable = false;
					this.fisToScanner.close();
					this.fisToScanner = null;
					// This makes the system time out and start a new round of locating new data
					currOpTime.setTime(0l);
					msgComponent.setText("Venter på handshake...");
				} else {
					// Here we read a new block:
					int iReadBytes = 0;
					this.btScratchPad[0] = NUL;
					this.writeLEUShort(this.iCurrBlock, this.btScratchPad, 1);
					// At most 128 payload bytes per block, placed after the 5 header bytes, so
					// blocks are at most 135 bytes.
					iReadBytes = this.fisToScanner.read(this.btScratchPad,5,Math.min(128, this.iRemainingBytes));
					this.iExpectedBytes = iReadBytes + 7;
					this.writeLEUShort(this.iExpectedBytes, this.btScratchPad, 3);
					// Add the CRC
					this.writeLEUShort(this.crc(this.btScratchPad,iReadBytes+5), this.btScratchPad, iReadBytes+5);
					// And send it to the scanner
					this.iRemainingBytes -= iReadBytes;
					this.iCurrBlock++;
					this.currOpTime = currTime;
					osComm.write(this.btScratchPad, 0, this.iExpectedBytes);
					
					int pct = (100 * (this.iTotalBytes - this.iRemainingBytes)) / this.iTotalBytes;
					msgComponent.setText("Overfører: " + String.valueOf(pct) + "% overført...");
				}
			}
			
		}
	}

	private void errorMessage(String errorText, int iMode) {
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(msgComponent.getTopLevelAncestor(),
				errorText, "Info", iMode);
	}


}
