package com.dx.ebillett.scanner;

import com.dx.common.Settings;
import com.dx.common.Util;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import javax.swing.Timer;

/**
 * ScannerExport deals with scanners with a SMTP client.
 * It must be manually instantiated, then a call to openConnection() must be done.
 * Notification to the ScannerListener of failure/log messages is done via simple Strings.
 * Completed export is acknowledged with a call to finished().
 *
 */
public class ScannerExport implements SerialPortEventListener {
    //Status stuff (error & message)
    private int error = 0;
    private boolean bOpen = false;

    //Property vars
    private String strSerPort = null;
    private int iBaudRate;
    private String strDataFile = null;

    //Private serial port vars
    private CommPortIdentifier portId = null;
    private SerialPort sPort = null;
    private SimpleBuffer commBuffer = new SimpleBuffer(4096);
    private byte[] btScratchPad = new byte[4096];
    private InputStream isComm = null;
    private OutputStream osComm = null;

    //Miscellaneous vars...
    private int currStep = 0;
    private long currOpTime = 0;
    private boolean bInDataAvailable = false;
    private boolean bOutDataAvailable = false;
    private Timer checkFileTask = null;

    //SMTP protocol vars...
    private int smtpPhase = 0;
    private int iRemainingBytes = 0;
    private int iTotalBytes = 0;
    private int iExpectedBytes = 0;
    private int iCurrBlock = 0;

    private FileInputStream fisToScanner = null;

    //SMTP protocol constants
    private static final byte NUL = (byte) 0x00;
    private static final byte SOH = (byte) 0x01;
    private static final byte ENQ = (byte) 0x05;
    private static final byte ACK = (byte) 0x06;
    private static final byte DLE = (byte) 0x10;
    private static final byte NAK = (byte) 0x15;

    //CRC-16 (CCITT) is the algorithm to use, with the following polynomial:
    private static final char POLYNOMIAL = (char) 0x8408;
    private ScannerListener listener;
    private FileOutputStream fileOutputStream;


    /**
     * Initiates private variables with data from the settings
     */
    public ScannerExport(ScannerListener listener) {
        this.listener = listener;
        strSerPort = Settings.getInstance().getValue("scanner-port");
        this.iBaudRate = 115200;
        this.strDataFile = "ebillett.tck";
    }

    /**
     * Returns true if openConnection was successful
     */
    public boolean isOpen() {
        return bOpen;
    }

    /**
     * Returns the error value...
     */
    public int getError() {
        return error;
    }

    /**
     * Returns whether or not there is outgoing data (the data file) available
     * Since this boolean is also used from the serial event thread, needs synching.
     */
    public synchronized boolean isOutDataAvailable() {
        return bOutDataAvailable;
    }

    /**
     * Opens the given serial port with reasonable error checking
     * Returns the error code for failure, 0 for success
     */
    public int openConnection() {
        File expFile = new File(Util.getWorkingDirectory(), strDataFile);
        // Whether there is anything to upload is decided only here, by the data file existing in
        // the working directory.
        bOutDataAvailable = (expFile.exists());

        if (sPort == null) {
            // Return codes: 10 missing settings, 12 no such port, 13 port busy, 14 parameters, 15
            // flow control, 16 listener, 17 streams; 0 is success.
            if (strSerPort == null || iBaudRate == 0 || strDataFile == null) {
                listener.message("Insufficient data in dxcomm.properties!", 0);
                return 10;
            }
            if ((error = setupPort()) != 0) return error;
        }

        //Try connecting to port
        try {
            sPort = (SerialPort) portId.open("JMSTPClient", 5000);
        } catch (PortInUseException e) {
            listener.message("The comm port is in use!", 0);
            return 13;
        }

        //Now configure the port
        try {
            sPort.setSerialPortParams(
                    iBaudRate,
                    SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE);
        } catch (UnsupportedCommOperationException e) {
            listener.message("Error setting comm port parameters!", 0);
            sPort.close();
            return 14;
        }

        try {
            sPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        } catch (UnsupportedCommOperationException e) {
            listener.message("Error setting control parameters!", 0);
            sPort.close();
            return 15;
        }

        //Reset RTS & DTR
        try {
            sPort.setRTS(true);
            sPort.setDTR(true);
            Thread.sleep(10);
            sPort.setRTS(false);
            Thread.sleep(10);
            sPort.setRTS(true);
        } catch (InterruptedException e) {
        }

        //Get data streams in order
        try {
            isComm = sPort.getInputStream();
            osComm = sPort.getOutputStream();
        } catch (IOException e) {
            listener.message("Error getting data streams!", 0);
            sPort.close();
            return 17;
        }

        //The lovely serial event handling...
        commBuffer.clear();
        sPort.notifyOnDataAvailable(true);
        bOpen = true;

        try {
            sPort.addEventListener(this);
        } catch (TooManyListenersException e) {
            listener.message("Error setting event parameters!", 0);
            sPort.close();
            return 16;
        }

        return 0;
    }

    //Handles port setup for openConnection()
    private int setupPort() {
        listener.status("Initialiserer seriell port...");
        try {
            portId = CommPortIdentifier.getPortIdentifier(strSerPort);
        } catch (NoSuchPortException e) {
            listener.message("The comm port does not exist!", 0);
            return 12;
        }
        return 0;
    }

    /**
     * Closes the port (if open) and cleans up
     */
    public void closeConnection() {
        // Teardown runs only once; bOpen guards repeated calls.
        if (!bOpen) return;      //Already closed
        sPort.removeEventListener();
        sPort.close();
        //Try and send a DLE over, this is supposed to be a reset signal
        try {
            osComm.write(DLE);
            Thread.sleep(50);
        } catch (IOException e) {
        } catch (InterruptedException ei) {
        }
        listener.status("Seriell forbindelse lukket");
        bOpen = false;
    }

    /**
     * The event used to handle incoming serial data
     *
     * @param e A SerialPortEvent object
     */
    public void serialEvent(SerialPortEvent e) {
        // currOpTime == 0 marks "reset": every failed step sets it to 0 so the next serial event
        // clears all protocol state instead of parsing data.
        long currTime = System.currentTimeMillis();
        //Needs to be reset?
        if (currOpTime == 0) {
            commBuffer.clear();
            currStep = 0;
            //SMTP-specific vars too...
            smtpPhase = 0;
            iRemainingBytes = 0;
            iTotalBytes = 0;
            iExpectedBytes = 0;
            iCurrBlock = 0;
            //Close any open input file
            if (fisToScanner != null) {
                try {
                    fisToScanner.close();
                } catch (IOException ei) {
                }
                fisToScanner = null;
            }
            listener.status("Venter p\u00e5 handshake...");
            currOpTime = currTime;
            return;
        }
        //Based on the step, read data...
        try {
            //Handshake always taking place in step 0
            if (currStep == 0) {
                //Put incoming data in buffer
                if (isComm.available() > 0) {
                    int iBytes = isComm.read(btScratchPad);
                    commBuffer.write(btScratchPad, iBytes);
                }
                //Wait until the whole handshake (7 bytes) is buffered
                if (commBuffer.getAvailable() >= 7) {
                    commBuffer.read(btScratchPad, 7);
                    boolean bOk = true;
                    for (int i = 0; i < 6; i++) {
                        if (i % 2 == 0) {
                            if (btScratchPad[i] != (byte) 0x5A) {
                                bOk = false;
                                break;
                            }
                        } else {
                            if (btScratchPad[i] != (byte) 0x43) {
                                bOk = false;
                                break;
                            }
                        }
                    }
                    //If handshake was invalid, try again
                    if (bOk == false) {
                        currOpTime = 0;
                        return;
                    }
                    //The scanner reports that it has data to send
                    if (btScratchPad[6] > (byte) 0) {
                        //Gotta be prepared for incoming data
                        bInDataAvailable = true;
                        createOutputFile();
                    }
                    commBuffer.clear();
                    //Create next step's handshake
                    for (int i = 0; i < 6; i++) {
                        if (i % 2 == 0) {
                            btScratchPad[i] = (byte) 0x5A;
                        } else {
                            btScratchPad[i] = (byte) 0x43;
                        }
                    }
                    //The 7th byte flags whether we have outgoing data
                    btScratchPad[6] = (byte) 0;
                    // bOutDataAvailable is also read through the synchronized
                    // isOutDataAvailable(), so reads here take the same lock.
                    synchronized (this) {
                        if (bOutDataAvailable) {
                            btScratchPad[6] = 1;
                        }
                        if (bInDataAvailable || bOutDataAvailable) {
                            listener.status("Handshake motatt...");
                        }
                    }
                    //This is ok now... carry on!
                    currStep++;
                    osComm.write(btScratchPad, 0, 7);
                    currOpTime = currTime;
                }
            }
            //After the handshake, begin sending...
            //This would probably be better off refactored into an object...
            else {
                int iBytes;
                switch (smtpPhase) {
                    case 0:
                    case 1:

                        // Phase 0 expects ENQ and answers ACK; phase 1 expects the scanner's ACK
                        // before the transfer direction is chosen.
                        int btTest = isComm.read();
                        if (smtpPhase == 0) {
                            if (btTest == ENQ) {
                                osComm.write(ACK);
                                smtpPhase = 1;
                                currOpTime = currTime;
                            } else {
                                currOpTime = 0;
                            }
                            // This overwrites the reset set just above, so a wrong byte in phase 0
                            // does not restart the session.
                            currOpTime = currTime;
                            return;
                        } else {
                            if (btTest != ACK) {
                                currOpTime = 0;
                                return;
                            }
                            //Yippiee... clear the buffer, proceed
                            commBuffer.clear();
                            iRemainingBytes = 0;  //This just means setup...
                            currOpTime = currTime;
                            //Based on whether incoming or out bound...
                            synchronized (this) {
                                // Incoming data from the scanner takes precedence; an upload
                                // starts only when the scanner has nothing to send.
                                if (bInDataAvailable) {
                                    smtpPhase = 2;
                                } else if (bOutDataAvailable) {
                                    smtpPhase = 4;
                                    currOpTime = currTime;
                                    sendData(currTime);
                                }
                            }
                        }
                        break;

                    case 2:
                        //Begin waiting for incoming data
                        if (isComm.available() > 0) {
                            iBytes = isComm.read(btScratchPad);
                            commBuffer.write(btScratchPad, iBytes);
                        }
                        //Got a DLE?
                        if (btScratchPad[0] == 0x10) {
                            commBuffer.clear();
                            currOpTime = 0;
                            return;
                        }
                        //See if we got the first block (always N=0, k=23)
                        if (commBuffer.getAvailable() < 23) {
                            currOpTime = currTime;
                            return;
                        }
                        //N=0, K=23, CRC...
                        //Read it into the buffer, I'd say we're doing good now
                        commBuffer.read(btScratchPad, 23);
                        ByteArrayInputStream bais = new ByteArrayInputStream(btScratchPad);
                        DataInputStream dis = new DataInputStream(bais);
                        //Does the block seem valid or not?
                        if (dis.read() != SOH) {
                            osComm.write(NAK);
                            Thread.sleep(10);
                            currOpTime = currTime;
                            commBuffer.clear();
                            return;
                        }
                        //Throw away block # (should always be 0, short)
                        dis.readShort();
                        //K length should always be 23 here
                        if (readLEUShort(dis) != 23) {
                            osComm.write(NAK);
                            Thread.sleep(10);
                            commBuffer.clear();
                            currOpTime = currTime;
                            return;
                        }
                        //Get the length of the file
                        iRemainingBytes = readLEUInt(dis);
                        iTotalBytes = iRemainingBytes;
                        //Now run CRC on the packet
                        dis.skipBytes(12);  //Skip the rest of the header
                        int crcTest = readLEUShort(dis);
                        if (crc(btScratchPad, 21) != crcTest) {
                            osComm.write(NAK);
                            Thread.sleep(10);
                            commBuffer.clear();
                            currOpTime = currTime;
                            return;
                        }
                        //Looks like we're good... go on to block transfers
                        currOpTime = currTime;
                        commBuffer.clear();
                        smtpPhase = 3;
                        osComm.write(ACK);
                        break;

                    case 3:
                        //Suck data into buffer then lex through returned data
                        iBytes = isComm.read(btScratchPad);
                        commBuffer.write(btScratchPad, iBytes);
                        //Try to get the expected number of bytes
                        if (iExpectedBytes == 0) {
                            //Might have a DLE...
                            if (btScratchPad[0] == 0x10) {
                                currOpTime = 0;
                                return;
                            }
                            //Look at the block header
                            ByteArrayInputStream bais2 = new ByteArrayInputStream(btScratchPad);
                            DataInputStream dis2 = new DataInputStream(bais2);
                            //First SOH...
                            dis2.read();
                            //Firstly, read block # and check with iCurrBlock
                            if (iCurrBlock != readLEUShort(dis2)) {
                                osComm.write(NAK);
                                Thread.sleep(10);
                                commBuffer.clear();
                                iExpectedBytes = 0;
                                currOpTime = currTime;
                                return;
                            }
                            //Now, get the expected # of bytes
                            //The # of bytes includes SOH, block#, length & CRC16 (7 bytes of overhead)
                            iExpectedBytes = readLEUShort(dis2);
                            // A length below the 7-byte overhead, or above the 4096-byte scratch
                            // pad, cannot be a valid frame.
                            if (iExpectedBytes < 7 || iExpectedBytes > btScratchPad.length) {
                                osComm.write(NAK);
                                Thread.sleep(10);
                                commBuffer.clear();
                                iExpectedBytes = 0;
                                currOpTime = currTime;
                                return;
                            }
                        }
                        //See if the # of expected bytes can be fulfilled
                        if (commBuffer.getAvailable() < iExpectedBytes) {
                            currOpTime = currTime;
                            return;
                        }
                        commBuffer.read(btScratchPad, iExpectedBytes);
                        //Run CRC on the data then (only thing left to check)
                        ByteArrayInputStream bais3 = new ByteArrayInputStream(btScratchPad, (iExpectedBytes - 2), 2);
                        DataInputStream dis3 = new DataInputStream(bais3);
                        int cCheck = readLEUShort(dis3);
                        if (crc(btScratchPad, iExpectedBytes - 2) != cCheck) {
                            osComm.write(NAK);
                            Thread.sleep(10);
                            commBuffer.clear();
                            iExpectedBytes = 0;
                            currOpTime = currTime;
                            return;
                        }
                        //Block is good... acknowledge it
                        fileOutputStream.write(btScratchPad, 5, iExpectedBytes - 7);
                        iCurrBlock++;
                        // Payload size is the frame length minus 7, e.g. a 135-byte frame adds 128
                        // bytes of progress.
                        iRemainingBytes -= (iExpectedBytes - 7);
                        commBuffer.clear();
                        iExpectedBytes = 0;
                        osComm.write(ACK);
                        //If this was the last block, reset for the next handshake
                        if (iRemainingBytes == 0) {
                            listener.status("Fil motatt");
                            smtpPhase = 0;
                            currOpTime = currTime;
                            bInDataAvailable = false;
                            break;
                        }
                        int pct = 100 * (iTotalBytes - iRemainingBytes) / iTotalBytes;
                        listener.status("Mottar: " + String.valueOf(pct) + "% mottatt...");
                        currOpTime = currTime;
                        break;
                    case 4:
                        sendData(currTime);
                        break;
                }
            }
        }
        //We don't deal well with these...
        catch (IOException ev) {
            closeConnection();
            listener.message("I/O-error getting data from comm port!", 0);
            return;
        } catch (InterruptedException e1) {
        }

        //Finished this export?
        if (currStep > 0 && !bInDataAvailable && !bOutDataAvailable) {
            listener.finished("Data transfer completed!");
        }
    }

    private void sendData(long currTime) throws IOException {
        // The first call, with nothing left to send and no file open, only builds and writes the
        // 23-byte header block (SOH, block 0, K=23, 4-byte little-endian file length, 12
        // name/padding bytes, CRC); every later call reacts to the scanner's reply byte.
        if (iRemainingBytes == 0 && fisToScanner == null) {
            fisToScanner = new FileInputStream(new File(Util.getWorkingDirectory(), strDataFile));
            // available() is taken as the whole file length; the length is sent in the header and
            // counts down to 0 to detect the last block.
            iRemainingBytes = fisToScanner.available();
            iTotalBytes = iRemainingBytes;
            //Build the data, starting with N=0 and K=23
            btScratchPad[0] = 0x01;                    //SOH
            btScratchPad[1] = 0x00;                    //N0
            btScratchPad[2] = 0x00;                    //N1
            btScratchPad[3] = (byte) (0x17);           //K0
            btScratchPad[4] = 0x00;                    //K1
            writeLEUInt(iRemainingBytes, btScratchPad, 5);
            btScratchPad[9] = (byte) 0x58;
            btScratchPad[10] = (byte) 0x2e;
            btScratchPad[11] = (byte) 0x44;
            btScratchPad[12] = (byte) 0x41;
            btScratchPad[13] = (byte) 0x54;
            btScratchPad[14] = (byte) 0x00;
            btScratchPad[15] = (byte) 0x00;
            btScratchPad[16] = (byte) 0x00;
            btScratchPad[17] = (byte) 0x00;
            btScratchPad[18] = (byte) 0x00;
            btScratchPad[19] = (byte) 0x00;
            btScratchPad[20] = (byte) 0x00;
            writeLEUShort(crc(btScratchPad, 21), btScratchPad, 21);

            currOpTime = currTime;
            // Kept so a NAK can resend exactly the block still held in btScratchPad; for the
            // header that is 1 SOH + 2 block# + 20 (length, header bytes and CRC) = 23.
            iExpectedBytes = 23;  //1 + 2 + 20
            iCurrBlock = 0;
            osComm.write(btScratchPad, 0, iExpectedBytes);
            return;
        }
        //Read what we get
        byte[] tempBuff = new byte[8];
        isComm.read(tempBuff);
        //DLE received?
        if (tempBuff[0] == (byte) 0x10) {
            currOpTime = 0;
            return;
        }
        //NAK received?
        if (tempBuff[0] == (byte) 0x15) {
            // On NAK the previous block is resent unchanged, which relies on btScratchPad not
            // having been overwritten since it was sent.
            osComm.write(btScratchPad, 0, iExpectedBytes);
            currOpTime = currTime;
            return;
        }
        //Ack received?  If so, move on to the next block
        if (tempBuff[0] == (byte) 0x06) {
            //No more? Close everything and the buffer vars
            if (iRemainingBytes == 0) {
                bOutDataAvailable = false;
                fisToScanner.close();
                fisToScanner = null;
                //Now, wait for a new handshake
                currOpTime = 0;
                listener.status("Venter p\u00e5 handshake...");
                return;
            }
            //Still got data... Construct this block
            btScratchPad[0] = (byte) 0x00; //NUL
            writeLEUShort(iCurrBlock, btScratchPad, 1);
            //The rest is up to the file to supply
            int iReadBytes = fisToScanner.read(btScratchPad, 5, Math.min(128, iRemainingBytes));
            //Construct the rest of the stuff
            iExpectedBytes = iReadBytes + 7;  //NUL, block#, length & CRC (7)
            writeLEUShort(iExpectedBytes, btScratchPad, 3);
            // The CRC covers everything before it, i.e. the 5 header bytes plus payload, and is
            // stored little-endian right after the payload.
            writeLEUShort(crc(btScratchPad, iReadBytes + 5), btScratchPad, iReadBytes + 5);
            //Write & take note
            iRemainingBytes -= iReadBytes;
            iCurrBlock++;
            currOpTime = currTime;
            osComm.write(btScratchPad, 0, iExpectedBytes);
            // Percentage by integer division, e.g. 300 of 1000 bytes sent gives 30; a zero-length
            // file would divide by zero here.
            int pct = 100 * (iTotalBytes - iRemainingBytes) / iTotalBytes;
            listener.status("Overf\u00f8rer: " + String.valueOf(pct) + "% overf\u00f8rt...");
        }
    }

    private void createOutputFile() throws IOException {
        fileOutputStream = new FileOutputStream("imported.tck");
    }

    //Runs a CRC-CCITT on the given byte array
    private char crc(byte[] buffer, int iSize) {
        //Init CRC
        char crc = 0xFFFF;
        int i = 0;
        int iBuffPos = 0;
        while (i++ < iSize) {
            char ch;
            //Convert byte into char manually...
            ch = (char) buffer[iBuffPos++];
            for (int j = 0; j < 8; j++) {
                char lsbXor = (char) ((crc & 0x1) ^ (ch & 0x1));
                //Shift the CRC w/zeros
                crc = (char) (crc >>> 1);
                if (lsbXor == 0x1) {
                    crc = (char) (crc ^ POLYNOMIAL);
                }
                ch = (char) (ch >>> 1);
            }
        }
        crc = (char) (crc ^ 0xFFFF);
        return crc;
    }

    /**
     * Assembles 4 little-endian bytes; values of 2^31 and above come out negative as an int.
     */
    private int readLEUInt(DataInputStream dis) throws IOException {
        byte[] buff = new byte[4];
        dis.read(buff);
        int iHelper = mkUnsigned(buff[0]);
        iHelper += (mkUnsigned(buff[1]) << 8);
        iHelper += (mkUnsigned(buff[2]) << 16);
        iHelper += (mkUnsigned(buff[3]) << 24);
        return iHelper;
    }

    private int readLEUShort(DataInputStream dis) throws IOException {
        byte[] buff = new byte[2];
        dis.read(buff);
        int iHelper = mkUnsigned(buff[0]);
        iHelper += (mkUnsigned(buff[1]) << 8);
        return iHelper;
    }


    private void writeLEUInt(int inValue, byte[] btArray, int offset) {
        btArray[offset] = (byte) (mkSigned(inValue & 0x000000FF));
        btArray[offset + 1] = (byte) (mkSigned((inValue & 0x0000FF00) >> 8));
        btArray[offset + 2] = (byte) (mkSigned((inValue & 0x00FF0000) >> 16));
        // The high byte mask gives a negative int for large values; the arithmetic shift still
        // leaves the right low 8 bits for the byte cast.
        btArray[offset + 3] = (byte) (mkSigned((inValue & 0xFF000000) >> 24));
    }

    private void writeLEUShort(int inValue, byte[] btArray, int offset) {
        btArray[offset] = (byte) (mkSigned(inValue & 0x000000FF));
        btArray[offset + 1] = (byte) (mkSigned((inValue & 0x0000FF00) >> 8));
    }

    //Converts signed byte to unsigned int
    private int mkUnsigned(byte val) {
        // Maps -128..-1 to 128..255, e.g. (byte) 0xFF becomes 255.
        return val < 0 ? 256 + val : (int) val;
    }

    //Converts an unsigned byte value back to its signed form
    private int mkSigned(int val) {
        return val > 127 ? val - 256 : val;
    }

    public static void main(String[] args) {
        ScannerExport scannerExport = new ScannerExport(new ScannerListener() {
            @Override
            public void status(String status) {
                System.out.println("STATUS: " + status);
            }

            @Override
            public void message(String message, int type) {
                // Type 0 is an error, 2 a warning, anything else informational.
                switch(type) {
                    case 0: System.out.println("ERROR: " + message); break;
                    case 2: System.out.println("WARN:  " + message); break;
                    default: System.out.println("INFO:  " + message); break;
                }
            }

            @Override
            public void finished(String message) {
                System.out.println("finished: " + message);
                // Ends the process after one completed transfer.
                System.exit(0);
            }
        });
        scannerExport.openConnection();
    }
}
