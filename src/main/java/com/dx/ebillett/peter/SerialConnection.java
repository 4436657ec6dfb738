/*
 * Runs a block-based file exchange with a scanner over a gnu.io serial port, in both directions,
 * using a handshake, ENQ/ACK negotiation, a CRC-checked header and CRC-checked data blocks.
 * openConnection must succeed before any transfer: it configures the port, registers this object
 * as listener and starts a two-second Swing timer that flags the outgoing data file whenever its
 * modification time changes. Each data-available event enters serialEvent, which advances a state
 * machine held in currStep and smtpPhase. That state machine either writes received blocks to a
 * local output file or hands control to sendData to stream the configured file out. A gap of more
 * than 100 ms between events, or an invalid frame, resets everything to wait for a new handshake.
 * Progress and results go to the supplied text field and to modal dialogs.
 */
package com.dx.ebillett.peter;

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
import java.util.Properties;
import java.util.TooManyListenersException;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * This class implements a block based serial protocol for exchanging
 * data files with a scanner.
 */

public class SerialConnection implements SerialPortEventListener {

    //******************************************************************
    // class constants
    //******************************************************************
    
    static private final byte NUL = 0x00;
    /**
     * Starts a 23-byte file header frame; data block frames start with NUL instead.
     */
    static private final byte SOH = 0x01;
    static private final byte EOT = 0x04;
    static private final byte ENQ = 0x05;
    static private final byte ACK = 0x06;
    /**
     * Sent by either side to abort; on receipt the code sets currOpTime to zero so the next event
     * takes the reset path.
     */
    static private final byte DLE = 0x10;
    static private final byte NAK = 0x15;
    /**
     * Reflected form of the CRC-16 generator, used by crc with initial value 0xFFFF and a final
     * inversion.
     */
    static private final char POLYNOMIAL = 0x8408;
    
    //******************************************************************
    // private instance variables
    //******************************************************************
    
    private int error = 0;
    /**
     * Set only after every openConnection step has succeeded; closeConnection does nothing while
     * it is false.
     */
    private boolean bOpen = false;
    private String strSerPort = null;
    private int iBaudRate = 0;
    private String strDataFile = null;
    private CommPortIdentifier portId;
    private SerialPort sPort;
    /**
     * Collects bytes across events until a whole handshake, header or block has arrived; its
     * capacity matches btScratchPad so a block of up to 4096 bytes fits.
     */
    private SimpleBuffer commBuffer;
    /**
     * Shared workspace for reads, frame parsing and outgoing frames; sendData relies on it still
     * holding the last frame sent when a NAK asks for a resend.
     */
    private byte btScratchPad[];
    private InputStream isComm;
    private OutputStream osComm;
    private JTextField msgComponent = null;
    /**
     * Zero until the 7-byte handshake has been answered; any non-zero value routes events to the
     * smtpPhase switch.
     */
    private int currStep;
    /**
     * Starts at zero, so an existing data file is flagged as new on the first timer tick.
     */
    private long currFileTime = 0L;
    /**
     * Time of the last accepted protocol step; setting it to zero makes the next event look more
     * than 100 ms late and forces a full reset.
     */
    private Date currOpTime;
    /**
     * In is set from the peer's handshake flag byte and cleared after a complete file is received;
     * out is set by the timer and cleared by sendData after the last block is acknowledged.
     */
    private boolean bInDataAvailable, bOutDataAvailable;
    private Timer checkFileTask;
    /**
     * Remaining and total count payload bytes of the file in transit; expected is the length of
     * the frame being received or last sent; current block is the sequence number checked on
     * receive and written on send.
     */
    private int iRemainingBytes, iTotalBytes, iExpectedBytes, iCurrBlock;
    private FileInputStream fisToScanner;
    /**
     * Values: 0 waits for ENQ, 1 waits for ACK, 2 receives the header, 3 receives data blocks, 4
     * sends the file through sendData.
     */
    private int smtpPhase;

    //******************************************************************
    // public class methods
    //******************************************************************
    
    /**
     * The constructor for the "SerialConnection" class. The properties
     * file must contain the com port to be used and the default baudrate
     * and and output file must be specified.
     * @param PPT The properties from the properties file.
     */
    
    public SerialConnection (Properties PPT, JTextField msgDisp) {

        portId = null;
        sPort = null;
        // Capacity 4096 equals the scratch pad size, so one read from the port always fits after a
        // clear.
        commBuffer = new SimpleBuffer(4096);
        btScratchPad = new byte[4096];
        isComm = null;
        osComm = null;
        msgComponent = msgDisp;
        currOpTime = new Date();
        fisToScanner = null;
        bInDataAvailable = false;
        bOutDataAvailable = false;
        strSerPort = PPT.getProperty("CommPort");
        // Integer.parseInt throws NumberFormatException when BaudRate is absent or not numeric.
        iBaudRate = Integer.parseInt(PPT.getProperty("BaudRate"));
        strDataFile = PPT.getProperty("IndataFile");

        // setup the timer for checking available output data
        
        ActionListener taskPerf = new ActionListener () {
            // Runs on the Swing event thread each time the timer fires, independently of the
            // serial events.
            public void actionPerformed(ActionEvent ev) {
                File inFile = new File(strDataFile);
                // Flags new output only when the file's modification time differs from the last
                // one seen, so an unchanged file is sent once per change.
                if (inFile.exists() && inFile.lastModified() != currFileTime) {
                    synchronized (this) {
                        bOutDataAvailable = true;
                    }
                    currFileTime = inFile.lastModified();
                }
            }
        };

        // Fires every 2000 ms once started by openConnection.
        checkFileTask = new Timer (2000, taskPerf);
    }
    
    /**
     * The following method is used to determine wether or not a connection
     * is up.
     * @return True if the connection is up, false otherwise.
     */
    public boolean isOpen() {
        return bOpen;
    }

    /**
     * The following method returns the last error-value from trying
     * to open the connection. 
     * @return The last error value.
     */
    public int getError() {
        return error;
    }
    
    /**
     * Lets callers poll whether the watched data file has changed and is waiting to be sent.
     */
    public synchronized boolean isOutDataAvailable() {
        return bOutDataAvailable;
    }
    
    /**
     * The following methods opens the com port with the specifications from the 
     * Properties file.
     * @return An integer containing the return value. A value of zero indicates 
     * normal operation.
     */
    public int openConnection () {
        
        // setup and checking of port
        
        if (sPort == null) {
            // Returns 10 when the properties lacked a port, baud rate or data file; port lookup
            // runs only while no port object exists yet.
            if (strSerPort == null || iBaudRate == 0 || strDataFile == null) {
                errorMessage ("Insufficient data in dxcomm.properties!",JOptionPane.ERROR_MESSAGE);
                return 10;
            }

            // setupPort returns 12 when the named port is unknown; the value is also kept in error
            // for getError.
            if ((error = setupPort()) != 0) {
                return error;
            }
        }

        // open the port with the requested settings
        
        try {
            // Waits up to 5000 ms for another owner to release the port; 13 is returned if it
            // stays in use.
            sPort = (SerialPort) portId.open ("JMSTPClient", 5000);
        } catch (PortInUseException e) {
            errorMessage ("The comm port is in use!",JOptionPane.ERROR_MESSAGE);
            return 13;
        }

        // set the port-parameters to the configured baud rate, 8N1
        
        try {
            // Each later failure closes the port and returns its own code, 14 through 17, so the
            // caller can tell which step failed.
            sPort.setSerialPortParams (iBaudRate, 
                        SerialPort.DATABITS_8,
                        SerialPort.STOPBITS_1, 
                        SerialPort.PARITY_NONE);
        } catch (UnsupportedCommOperationException e) {
            errorMessage ("Error setting comm port parameters!", 
                            JOptionPane.ERROR_MESSAGE);
            sPort.close();
            return 14;
        }
        
        // set flow control to nothing
        
        try {
            sPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        } catch (UnsupportedCommOperationException e) {
            errorMessage ("Error setting control parameters!",JOptionPane.ERROR_MESSAGE);
            sPort.close();
            return 15;
        }
        
        // raise RTS and DTR, then pulse RTS low for a short moment
        
        try {
            // RTS and DTR go high, then RTS drops for about 10 ms and rises again; an interruption
            // of either pause skips the remaining steps silently.
            sPort.setRTS(true);
            sPort.setDTR(true);
            final Thread waitThread = new Thread();
            waitThread.sleep(10);
            sPort.setRTS(false);
            final Thread waitThread2 = new Thread();
            waitThread2.sleep(10);
            sPort.setRTS(true);
        } catch (InterruptedException except) {

        }

        // this class is the event-listener for all serial events
        
        try {
            // Registering this object routes every port event to serialEvent; a second listener
            // raises TooManyListenersException, reported as 16.
            sPort.addEventListener (this);
        } catch (TooManyListenersException e) {
            errorMessage ("Error setting event parameters!", JOptionPane.ERROR_MESSAGE);
            sPort.close();
            return 16;
        }
        
        // get input and output streams from the com-driver
        
        try {
            isComm = sPort.getInputStream();
            osComm = sPort.getOutputStream();
        } catch (IOException e) {
            errorMessage ("Error getting data streams!", JOptionPane.ERROR_MESSAGE);
            sPort.close();
            return 17;
        }

        // clear the input/output buffer and start the timer for detecting
        // new data from the host computer
        
        commBuffer.clear();
        // Starts polling the data file only after the streams exist, since sendData writes to
        // osComm.
        checkFileTask.start();

        // instruct the com-driver to notify us on available Data
        
        sPort.notifyOnDataAvailable(true);
        // Reached only when every step succeeded, matching the return value 0.
        bOpen = true;

        return 0;
    }

    /**
     * The following method closes the com port and removes the listener.
     */
    public void closeConnection () {
        // Guards against closing twice or closing a port that never opened.
        if (!bOpen)
            return;
        sPort.removeEventListener();
        sPort.close();
        checkFileTask.stop();
        
        // write a DLE-character to the scanner
        
        try {
            // Sends DLE so the scanner aborts its side, then pauses 50 ms; I/O and interruption
            // errors are ignored.
            osComm.write(DLE);
            new Thread().sleep(50);
        } catch (IOException e) {

        } catch (InterruptedException e) {

        }
        
        msgComponent.setText("Serial connection closed");
        
        bOpen = false;
    }
    
    /**
     * The following method reacts upon available data on the com port.
     * As the data is read, it is buffered in memory until a possible connection
     * switch was negotiated or data has to be answered to.
     * @param e The com event object.
     */
    public void serialEvent (SerialPortEvent e) {
        
        int iAvailable = 0;
        Date currTime = new Date();
        ByteArrayInputStream bais;
        DataInputStream dis;
        int crcTest;

        // check if something went wrong. if more than 100ms time has
        // expired since the last read, disregard the data and reset
        // to initial state
        
        if (currOpTime.getTime() + 100 < currTime.getTime()) {
            // Clears every transfer counter and closes a half-sent file so the next bytes are
            // treated as a fresh handshake.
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
                } catch (IOException e1) {

                }
                fisToScanner = null;
            }
            msgComponent.setText("Waiting for handshake...");
        }

        // IOException anywhere below closes the connection and shows an error; an interrupted NAK
        // pause is ignored.
        try {

            // if initialisation phase not complete
            
            if (currStep == 0) {

                // get new data from serial driver, if any
                
                if (isComm.available() > 0) {
                    // available is checked first so a read never waits for data that has not
                    // arrived.
                    int iBytes = isComm.read(btScratchPad);
                    commBuffer.write(btScratchPad,iBytes);
                }
                
                // if not all data for administrational message present
                // get out
                
                if (commBuffer.getAvailable () < 7)
                    return;

                // The handshake is exactly 7 bytes: positions 0, 2 and 4 must be 'Z', 1, 3 and 5
                // must be 'C', and byte 6 is the peer's data-available flag.
                commBuffer.read(btScratchPad,7);
                boolean bOk = true;
                // Stops at the first mismatching byte; only positions 0 to 5 are checked, byte 6
                // is free.
                for (int i = 0;i < 6;i++) {
                    if (i % 2 == 0 && btScratchPad[i] != 'Z') {
                        bOk = false;
                        break;
                    }
                    if (i % 2 != 0 && btScratchPad[i] != 'C') {
                        bOk = false;
                        break;
                    }
                }
                
                // if data does not match template, reset timer so we get here again,
                // get out
                
                if (!bOk) {
                    // Forces a reset on the next event instead of waiting for more bytes.
                    currOpTime.setTime(0);
                    return;
                }

                // if data available flag is set, remember that
                
                if (btScratchPad[6] > 0)
                    bInDataAvailable = true;
                // Drops anything beyond the 7 handshake bytes.
                commBuffer.clear();

                // check if output data available
                
                for (int i = 0;i < 6;i++)
                    if (i % 2 == 0)
                        btScratchPad[i] = 'Z';
                    else
                        btScratchPad[i] = 'C';
                // The reply mirrors the template, with flag byte 1 when the timer has seen new
                // output data and 0 otherwise.
                btScratchPad[6] = 0x00;

                synchronized (this) {
                    if (bOutDataAvailable)
                        btScratchPad[6] = 0x01;

                    // if either input or output data available, display message
                    
                    if (bInDataAvailable || bOutDataAvailable)
                        msgComponent.setText("Handshake received...");
                }

                // increment state-machine and send first administrational
                // message
                
                currStep++;
                // Only after this reply does the code expect ENQ; currStep was incremented first
                // so the next event goes to the switch.
                osComm.write(btScratchPad, 0,7);

                // reset timer
                
                currOpTime = currTime;
            } else {
                // Each case handles the bytes of one event and returns or breaks; case 1 always
                // returns or breaks, so it never falls into case 2.
                switch (smtpPhase) {
                    
                case 0:
                case 1: {
                    // Reads a single control byte; any other byte in phase 0 or 1 forces a reset.
                    int btTest = isComm.read();
                    if (smtpPhase == 0) {
                        if (btTest == ENQ) {
                            // Answers the scanner's ENQ and then waits for its ACK.
                            osComm.write(ACK);
                            smtpPhase = 1;
                            currOpTime = currTime;
                            return;
                        } else {
                            currOpTime.setTime(0);
                            return;
                        }
                    } else {
                        if (btTest != ACK) {
                            currOpTime.setTime(0);
                            return;
                        }
                        commBuffer.clear();
                        iRemainingBytes = 0;
                        currOpTime = currTime;
                        // Incoming data takes priority: receiving starts in phase 2, and sending
                        // starts only when nothing is due to come in.
                        synchronized (this) {
                            if (bInDataAvailable)
                                smtpPhase = 2;
                            else if (bOutDataAvailable) {
                                smtpPhase = 4;
                                currOpTime = currTime;
                                // The first sendData call builds and sends the file header, since
                                // iRemainingBytes was just cleared and no file is open.
                                sendData(currTime);
                            }
                        }
                        break;
                    }
                }
                
                case 2:
                    if (isComm.available() > 0) {
                        int iBytes = isComm.read(btScratchPad);
                        commBuffer.write(btScratchPad,iBytes);
                    }
                    // Looks at the first byte of the scratch pad, normally from the latest read,
                    // so an abort byte cancels header reception.
                    if (btScratchPad[0] == DLE) {
                        commBuffer.clear();
                        currOpTime.setTime(0);
                        return;
                    }
                    
                    // The header is exactly 23 bytes: SOH, two ignored bytes, little-endian
                    // length, four-byte size, twelve further bytes and a two-byte CRC.
                    if (commBuffer.getAvailable() < 23)
                        return;
                    
                    commBuffer.read(btScratchPad,23);
                    bais = new ByteArrayInputStream(btScratchPad);
                    dis = new DataInputStream(bais);
                    
                    // Each failed header check sends NAK, pauses 10 ms and drops the buffer so the
                    // scanner can resend the header.
                    if (dis.read() != SOH) {
                        osComm.write(NAK);
                        Thread waitThread = new Thread();
                        waitThread.sleep(10);
                        commBuffer.clear();
                        return;
                    }
                    // Skips the two bytes after SOH, which sendData fills with zeros.
                    dis.readShort();
                    // The length field must read 23, for example bytes 0x17 0x00.
                    if (readLEUShort(dis) != 23) {
                        osComm.write(NAK);
                        Thread waitThread = new Thread();
                        waitThread.sleep(10);
                        commBuffer.clear();
                        return;
                    }
                    // The four-byte little-endian size gives the number of payload bytes to expect
                    // across all blocks.
                    iRemainingBytes = readLEUInt(dis);
                    iTotalBytes = iRemainingBytes;
                    // Skips the twelve bytes at offsets 9 to 20 unchecked; sendData puts a file
                    // name and zero padding there.
                    dis.skipBytes(12);
                    crcTest = readLEUShort(dis);
                    // The CRC covers the first 21 bytes and is stored little-endian at offsets 21
                    // and 22.
                    if (crc(btScratchPad,21) != crcTest) {
                        osComm.write(NAK);
                        Thread waitThread = new Thread();
                        waitThread.sleep(10);
                        commBuffer.clear();
                        return;
                    }
                    currOpTime = currTime;
                    commBuffer.clear();
                    smtpPhase = 3;
                    // ACK accepts the header; data blocks follow in phase 3, starting at block
                    // number iCurrBlock.
                    osComm.write(ACK);
                    break;
                case 3:
                    int iBytes = 0;
                    // Blocks on read until at least one byte arrives; each event adds whatever the
                    // driver delivers.
                    iBytes = isComm.read(btScratchPad);
                    commBuffer.write(btScratchPad,iBytes);
                    if (iExpectedBytes == 0) {
                        if (btScratchPad[0] == DLE) {
                            currOpTime.setTime(0);
                            return;
                        }
                        // At least 5 bytes are needed to parse the block number and length from a
                        // new block.
                        iAvailable = commBuffer.getAvailable();
                        if (iAvailable < 5)
                            return;
                        // Reading everything and writing it straight back lets the header be
                        // parsed while all bytes stay queued for the full block read.
                        commBuffer.read(btScratchPad,iAvailable);
                        commBuffer.write(btScratchPad,iAvailable);
                        bais = new ByteArrayInputStream(btScratchPad);
                        dis = new DataInputStream(bais);
                        dis.read();
                        // The block number at offsets 1 and 2 must equal the count of blocks
                        // accepted so far; otherwise NAK clears the partial block.
                        if (iCurrBlock != readLEUShort(dis)) {
                            osComm.write(NAK);
                            Thread waitThread = new Thread();
                            waitThread.sleep(10);
                            commBuffer.clear();
                            iExpectedBytes = 0;
                            currOpTime = currTime;
                            return;
                        }
                        // The length counts the whole frame: 5 header bytes, payload and 2 CRC
                        // bytes, so 135 means 128 payload bytes.
                        iExpectedBytes = readLEUShort(dis);
                        // Lengths under 7 cannot hold header and CRC, and lengths over 4096 would
                        // not fit the scratch pad.
                        if (iExpectedBytes < 7 || iExpectedBytes > btScratchPad.length) {
                            osComm.write(NAK);
                            Thread waitThread = new Thread();
                            waitThread.sleep(10);
                            commBuffer.clear();
                            iExpectedBytes = 0;
                            currOpTime = currTime;
                            return;
                        }
                    }
                    // Waits for further events until the whole frame is buffered; iExpectedBytes
                    // keeps the parsed length between events.
                    if (commBuffer.getAvailable() < iExpectedBytes)
                        return;
                    commBuffer.read(btScratchPad,iExpectedBytes);
                    // The CRC sits in the last two bytes of the frame and covers everything before
                    // it.
                    bais = new ByteArrayInputStream(btScratchPad,iExpectedBytes-2,2);
                    dis = new DataInputStream(bais);
                    int cCheck = readLEUShort(dis);
                    if (crc(btScratchPad,iExpectedBytes-2) != cCheck) {
                        osComm.write(NAK);
                        Thread waitThread = new Thread();
                        waitThread.sleep(10);
                        commBuffer.clear();
                        iExpectedBytes = 0;
                        currOpTime = currTime;
                        return;
                    }
                    // Block 0 truncates the output file and later blocks append, so each received
                    // transfer replaces the previous one.
                    FileOutputStream fosOut = new FileOutputStream("ebillett.out", iCurrBlock > 0);
                    // Writes only the payload, skipping the 5-byte block header and the trailing
                    // CRC.
                    fosOut.write(btScratchPad, 5, iExpectedBytes - 7);
                    fosOut.close();
                    iCurrBlock++;
                    // Example: 1000 bytes announced, first 128-byte block leaves 872.
                    iRemainingBytes -= iExpectedBytes - 7;
                    commBuffer.clear();
                    iExpectedBytes = 0;
                    osComm.write(ACK);
                    // After the last block, phase 0 waits for a new ENQ, which can then lead to
                    // sending if output is pending.
                    if (iRemainingBytes == 0) {
                        msgComponent.setText("File received...");
                        smtpPhase = 0;
                        currOpTime = currTime;
                        bInDataAvailable = false;
                        break;
                    }
                    // Example: total 1000 and remaining 872 give 100*128/1000 = 12 percent.
                    int pct = 100*(iTotalBytes-iRemainingBytes)/iTotalBytes;
                    msgComponent.setText("Receiving: " + String.valueOf(pct) + "% received...");
                    msgComponent.repaint();
                    currOpTime = currTime;
                    break;
                case 4:
                    // In sending mode each event carries the scanner's reply to the last frame
                    // sent.
                    sendData(currTime);
                    break;
                }
            }
        } catch (IOException ev) {
            // The port is closed before the dialog appears.
            closeConnection();
            errorMessage("I/O-error getting data from comm port!",JOptionPane.ERROR_MESSAGE);
            return;
        } catch (InterruptedException e1) {

        }
        
        // Runs after every handled event that did not return early, and shows the dialog whenever
        // neither direction has data pending.
        if (!bInDataAvailable && !bOutDataAvailable) {
            errorMessage ("Data transfer completed!", JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    //******************************************************************
    // private instance methods
    //******************************************************************
    
    /**
     * This method "converts" the string in strSerPort to an internal
     * com identifier.
     * @return An integer containing the return value.
     */
    private int setupPort () {
                
        msgComponent.setText("Initializing comm port...");
        msgComponent.repaint();

        // try to get a comm port identifier
        
        try {
            // Resolves the configured name, for example a name from the CommPort property, to a
            // port identifier that openConnection later opens.
            portId = CommPortIdentifier.getPortIdentifier (strSerPort);
        } catch (NoSuchPortException e) {
            errorMessage ("The comm port does not exist!",JOptionPane.ERROR_MESSAGE);
            return 12;
        }
        
        return 0;
    }
    
    /**
     * Processes each byte least significant bit first: when the low bit of crc differs from the
     * data bit, the shifted crc is XORed with POLYNOMIAL, and the result is inverted at the end.
     */
    private char crc(byte[] buffer,int iSize) {
        char crc = 0xffff;
        
        int iBuffPos = 0;
        for (int i = 0;i < iSize;i++) {
            byte ch = buffer[iBuffPos];
            for (int j = 0;j < 8;j++) {
                // Compares only the lowest bits; ch is shifted right each round so its next bit
                // moves into position.
                char xorBit = (char)((crc & 1) ^ (ch & 1));   
                crc >>>= 1;
                if (xorBit == 1)
                    crc ^= POLYNOMIAL;
                ch >>>= 1;
            }
            iBuffPos++;
        }
        
        // Final inversion, so the checksum of an empty buffer is 0x0000.
        return (char)(crc ^ 0xffff);
    }
    
    /**
     * Combines four bytes, least significant first; for example 0xE8 0x03 0x00 0x00 gives 1000.
     */
    private int readLEUInt (DataInputStream dis) throws IOException {
        byte buff[] = new byte[4];
        int iHelper;
        
        dis.read(buff);
        iHelper = mkUnsigned(buff[0]);
        iHelper += mkUnsigned(buff[1]) << 8;
        iHelper += mkUnsigned(buff[2]) << 16;
        iHelper += mkUnsigned(buff[3]) << 24;
        
        return iHelper;
    }

    /**
     * Two-byte little-endian value in the range 0 to 65535.
     */
    private int readLEUShort (DataInputStream dis) throws IOException {
        byte buff[] = new byte[2];
        int iHelper;
        
        dis.read(buff);
        iHelper = mkUnsigned(buff[0]);
        iHelper += mkUnsigned(buff[1]) << 8;
        
        return iHelper;
    }

    /**
     * Stores the four bytes of inValue starting at offset, least significant first; the array must
     * hold offset+4 bytes.
     */
    private void writeLEUInt (int inValue, byte[] btArray,int offset) {
        int iHelper = inValue;
        btArray[offset+0] = (byte)mkSigned(iHelper & 0xff);
        btArray[offset+1] = (byte)mkSigned((iHelper & 0xff00) >> 8);
        btArray[offset+2] = (byte)mkSigned((iHelper & 0xff0000) >> 16);
        btArray[offset+3] = (byte)mkSigned((iHelper & 0xff000000) >> 24);
    }

    private void writeLEUShort (int inValue, byte[] btArray,int offset) {
        int iHelper = inValue;
        btArray[offset+0] = (byte)mkSigned(iHelper & 0xff);
        btArray[offset+1] = (byte)mkSigned((iHelper & 0xff00) >> 8);
    }

    /**
     * Maps a signed byte to 0..255, for example -1 becomes 255.
     */
    private int mkUnsigned (byte val) {
        return val < 0 ? 256+val : (int)val;
    }

    /**
     * Maps 128..255 back to the signed range, for example 255 becomes -1, before the cast to byte.
     */
    private int mkSigned (int val) {
        return val > 127 ? val - 256 : val;
    }

    /**
     * Advances the sending side by one step per call: sends the header first, then one data block
     * per ACK. It resends the last frame on NAK and resets on DLE.
     */
    private void sendData(Date currTime) throws IOException {
        // The first call for a transfer is recognised by nothing remaining and no file open.
        if (iRemainingBytes == 0 && fisToScanner == null) {
            fisToScanner = new FileInputStream (strDataFile);
            // The size announced in the header is taken from the stream's available count at open
            // time.
            iRemainingBytes = fisToScanner.available();
            iTotalBytes = iRemainingBytes;
            btScratchPad[0] = SOH;
            btScratchPad[1] = 0x00;
            btScratchPad[2] = 0x00;
            btScratchPad[3] = 23;
            btScratchPad[4] = 0x00;
            // Builds the same 23-byte layout the receiving path checks: SOH, two zero bytes,
            // length 23, file size, a twelve-byte name field and the CRC.
            writeLEUInt (iRemainingBytes, btScratchPad,5);
            btScratchPad[9] = 'X';
            btScratchPad[10] = '.';
            btScratchPad[11] = 'D';
            btScratchPad[12] = 'A';
            btScratchPad[13] = 'T';
            btScratchPad[14] = 0x00;
            btScratchPad[15] = 0x00;
            btScratchPad[16] = 0x00;
            btScratchPad[17] = 0x00;
            btScratchPad[18] = 0x00;
            btScratchPad[19] = 0x00;
            btScratchPad[20] = 0x00;
            // CRC over bytes 0 to 20, stored little-endian at offsets 21 and 22.
            writeLEUShort (crc (btScratchPad,21),btScratchPad,21);
            currOpTime = currTime;
            // Remembers the frame length so a NAK resends exactly these bytes.
            iExpectedBytes = 23;
            iCurrBlock = 0;
            osComm.write(btScratchPad,0,iExpectedBytes);
            return;
        }
        byte []tempBuff = new byte[8];
        // Reads the scanner's reply, of which only the first byte is examined.
        isComm.read(tempBuff);
        if (tempBuff[0] == DLE) {
            currOpTime.setTime(0);
            return;
        } else if (tempBuff[0] == NAK) {
            osComm.write(btScratchPad,0,iExpectedBytes);
            return;
        } else if (tempBuff[0] == ACK) {
            // An ACK with nothing left confirms the final block: the file is closed, the output
            // flag cleared and a reset forced to await the next handshake.
            if (iRemainingBytes == 0) {
                bOutDataAvailable = false;
                fisToScanner.close();
                fisToScanner = null;
                currOpTime.setTime(0);
                msgComponent.setText("Waiting for handshake...");
                return;
            }
            btScratchPad[0] = NUL;
            writeLEUShort (iCurrBlock, btScratchPad,1);
            // Payloads are at most 128 bytes, placed after the 5-byte block header.
            int iReadBytes = fisToScanner.read(btScratchPad,5,Math.min(128, iRemainingBytes));
            // Frame length adds 5 header and 2 CRC bytes, so a full block is 135 bytes.
            iExpectedBytes = iReadBytes + 7;
            writeLEUShort (iExpectedBytes, btScratchPad,3);
            // The CRC covers the header and payload and sits immediately after the payload.
            writeLEUShort (crc (btScratchPad,iReadBytes+5),btScratchPad,iReadBytes+5);
            iRemainingBytes -= iReadBytes;
            iCurrBlock++;
            currOpTime = currTime;
            osComm.write(btScratchPad,0,iExpectedBytes);
            // Example: total 300, remaining 172 after the first block, gives 100*128/300 = 42
            // percent.
            int pct = 100*(iTotalBytes-iRemainingBytes)/iTotalBytes;
            msgComponent.setText("Transmitting: " + String.valueOf(pct) + "% transfered...");
        }
    }

    /**
     * This method displays a message in a modal msg-box.
     * @param errorText The text to display.
     * @param iMode The JOptionPane message type.
     */
    private void errorMessage (String errorText, int iMode) {
        // Beeps, then shows a modal dialog titled Info over the window that contains the message
        // field.
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(msgComponent.getTopLevelAncestor(), errorText,"Info", iMode);
    }
}
