package com.norvimex.fwk.os4690.tools;

import com.ibm.OS4690.ControllerApplicationServices;
import com.ibm.OS4690.Runtime4690;
import com.ibm.OS4690.TerminalApplicationServices;
import com.norvimex.bridge.bcore.util.DecimalNumber;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utils {
    static Logger logger = LoggerFactory.getLogger(Utils.class);
    /**
     * check if the Java runs in a terminal
     * @return true if the Java runs in a terminal
     */
    public static boolean runsInTerminal() {
        if(!runsInOS4690()) return false;
        // Outside 4690 the IBM terminal API is never called.
        return TerminalApplicationServices.isTerminal();
    }

    /**
     * get the Terminal number
     * @return terminal number or null if not avalilable
     */
    public static Integer getTerminal() {
        try {
            if(runsInTerminal()) {
                String term = TerminalApplicationServices.getTerminalStatus().getTerminalNumber();
                return new Integer(term);
            } else {
                // A controller, or a machine not running 4690, reports terminal 0. A failed status
                // read or number parse gives null.
                return new Integer(0);
            }
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * get Store number, or demo store number
     * @return store id
     */
    public static String storeID() {
        if(!runsInOS4690()) {
            // Off 4690 the store is "9999" unless the system property store.id is set.
            String storeId = "9999";
            if(System.getProperty("store.id")!=null)
                storeId= System.getProperty("store.id");
            return storeId;
        } else {

            try {
                if(runsInTerminal()) {
                    return TerminalApplicationServices.getTerminalStatus().getStoreNumber();
                } else {
                    return ControllerApplicationServices.getControllerStatus().getStoreNumber();
                }
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * get the number of decimal cents for amounts
     * @return number of cents
     */
    public static int  systemCents() {
        if(!runsInOS4690()) return 2;
        try {
            if(runsInTerminal()) {
                // The status reports the digit count as a character. Subtracting '0' turns e.g.
                // '2' into 2. Off 4690 the default is 2, and a failure gives 0.
                return TerminalApplicationServices.getTerminalStatus().getNumberOfDigitsAfterDecimal() - '0';
            } else {
                return ControllerApplicationServices.getControllerStatus().getNumberOfDigitsAfterDecimal() - '0';
            }
        } catch (Exception e) {
            return 0;
        }
    }
    /**
     * convert a nibble into a HEX char
     * @param n nibble to convert
     * @return char HEX code
     */
    public static byte toHex(byte n) {
        // n must be 0..15. E.g. 11 gives 'B'.
        if(n<10) return (byte)('0'+n);
        else return (byte)('A'+(n-10));
    }
    /** 
     * convert buffer into Binary coded Hexadecimal
     * @param buff source buffer
     * @param offset buffer offset
     * @param len number of bytes to convert
     * @return 2*len bytes Hex coded string
     */
    public static String buffToHex(byte buff[],int offset, int len) {
        byte ret[];

        // len is clipped to the bytes left after offset. High nibble comes first, e.g. {0x1F,0xA0}
        // gives "1FA0".
        if(len > buff.length-offset) len = buff.length-offset;
        ret = new byte[len*2];
        for(int i=0;i<len;i++) {
            byte l = (byte) (buff[i+offset] & 0x0f);
            byte h = (byte) ((buff[i+offset] >> 4) & 0x0f);
            ret[i*2] = toHex(h);
            ret[i*2+1] = toHex(l);
        }
        return new String(ret);
    }
    /**
     * Pad Left with Zeros
     * @param txt input text
     * @param len size to pad
     * @return input text padded with zeros
     */
    public static String pad0(String txt, int len) {
        // Longer text keeps its rightmost len characters. E.g. ("12345",3) gives "345", and
        // ("7",3) gives "007".
        if(txt.length()>len) return txt.substring(txt.length()-len);
        String pad = "";
        while(pad.length()+txt.length()<len) {
            pad += "0";
        }
        return pad + txt;
    }
    /**
     * compare two buffers
     * @param buff1 first buffer
     * @param off1 offset in first buffer
     * @param buff2 second buffer
     * @param off2 offset in the second buffer
     * @param len number of bytes to compare
     * @return true if equals
     */
    public static boolean buffCompare(byte buff1[],int off1,byte buff2[],int off2,int len) {
        // Ranges past either buffer's end return false instead of throwing.
        if(buff1.length < off1+len) return false;
        if(buff2.length < off2+len) return false;
        for(int i=0;i<len;i++)
            if(buff1[i+off1] != buff2[i+off2]) return false;
        return true;
    }

    /**
     * get Integer from binary representation
     * @param buff buffer
     * @param offset offset in the buffer
     * @param len number of bytes to get (MAX 4!)
     * @return the signed value in the binary representation
     */
    public static int getInt(byte buff[],int offset,int len) {

        int n=0;
        for(int i=0;i<len;i++) {
            // Little-endian with no sign extension, so len below 4 is never negative. E.g. FF FF
            // gives 65535, and FF FF FF FF with len 4 gives -1.
            n= n | ((buff[i+offset] & 0xff)<<(i*8));
        }
        return n;
    }

    /**
     * set int to binary storage
     * @param value value to set
     * @param buff buffer
     * @param offset offset in the buffer
     * @param len number of bytes to get 
     */
    public static void setInt(int value,byte buff[],int offset,int len) {
        int n = value;
        for(int i=0;i<len;i++) {
            // Little-endian, lowest len bytes only. E.g. 0x12345 with len 2 writes 45 23.
            buff[i+offset] = (byte) (n & 0xff);
            n=n>>8;
        }
    }
    /**
     * get a amount/100
     * @param amt amount in pennies
     * @return DecimalNumber
     */
    public static DecimalNumber getAmt(int amt) {
        return getNumber(amt, systemCents());
    }
    /**
     * get a number/decimals
     * @param amt
     * @param decimals
     * @return
     */
    public static DecimalNumber getNumber(int amt, int decimals) {
        int d, divide = 1;
        for(d=0;d<decimals;d++) {
            divide *= 10;
        }
        // Divides by 10^decimals, e.g. (12345,2) gives 123.45. decimals of 0 or less divides by 1.
        return new DecimalNumber(amt).div(new DecimalNumber(divide));
    }
    /**
     * generate a number for tlog
     * @param value with decimals
     * @param decimals number to show 
     * @return "" if null amount or 10000 if $100 (if 2 decimals)
     */
    public static String tlogNumber(DecimalNumber amt, int decimals) {
        // Zero gives an empty string.
        if(amt.equals(DecimalNumber.ZERO)) return "";
        String value = amt.toString().replaceAll(",","").replaceAll(",","");
        int decimalPoint = value.indexOf(".");
        if(decimalPoint<0) {
            decimalPoint = value.length();
            value = value +".";
        }

        // Fraction digits are cut, not rounded. E.g. "12.345" with 2 gives "1234", and "100" with
        // 2 gives "10000".
        if(decimals == 0) return value.substring(0,decimalPoint);
        else {
            // pad with zeros so the fraction has at least 'decimals' digits
            for(int i=0;i<decimals;i++) value = value + "0";
            return value.substring(0,decimalPoint) + value.substring(decimalPoint+1,decimalPoint+1+decimals);
        }
    }
    /**
     * generate a amount for tlog
     * @param amt amount with decimals
     * @return "" if null amount or 10000 if $100 (if 2 decimals)
     */
    public static String tlogAmount(DecimalNumber amt) {
        return tlogNumber(amt,systemCents());
    }
    
    /**
     * check if runs on OS4690
     * @return true if running in OS4690
     */
    public static boolean runsInOS4690() {

        String os = System.getProperty("os.name");
        // Either os.name containing "4690" or the IBM version property marks 4690.
        if(os.indexOf("4690")>=0) return true;
        String version = System.getProperty("com.ibm.OS4690.os.version");
        if(version != null) {
            return true;
        }
        return false;
    }
    /**
     * check if is running in Linux in OS4690
     * @return true if running in Linux in OS4690
     */
    public static boolean runInOS4690Linux() {
        if(!runsInOS4690()) return false;
        String os = System.getProperty("os.name");
        // 4690 detected only through the version property means the Linux-based 4690.
        if(os.indexOf("4690")<0) return true;
        else return false;
    }
    /**
     * get strings contents of a quoted strings
     * "'txt1'","'txt2'"<CR><LF>
     * it checks for syntax and validity
     * @param rec
     * @return return a list of ByteArrayOutputStream or null for invalid input
     */
    public static List getStrings(byte rec[]) {
        // The record must start with '"' and end with '"' CR LF, and be at least 3 bytes long.
        if(rec[0] != '"'
                || rec[rec.length-3] != '"'
                || rec[rec.length-2] != 13
                || rec[rec.length-1] != 10) return null;

        ArrayList list = new ArrayList();
        int start = 0;
        // Overwrites the caller's CR with ',' so the last field is closed by the same loop. Each
        // field must be quoted and at least 2 bytes long. A ',' inside quotes breaks this and
        // gives null.
        rec[rec.length-2] = ',';
        for(int i=0;i<rec.length;i++) {
            if(rec[i] == ',') {
                if(i-start < 2) return null;
                if(rec[start] != '"') return null;
                if(rec[i-1] != '"') return null;
                ByteArrayOutputStream st = new ByteArrayOutputStream();
                st.write(rec,start+1,i-start-2);
                list.add(st);
                start = i+1;
            }
        }
        return list;
    }
    /**
     * get fields from a : separated string
     * @param data string to split
     * @return list of ByteArrayOutputStream fields
     */
    public static List getFields(byte data[]) {
        // Always returns at least one field. E.g. "a::b" gives [a, empty, b], and empty input
        // gives one empty field.
        ArrayList list = new ArrayList();
        int start=0;
        for(int i=0;i<data.length;i++) {
            if(data[i] == ':') {
                ByteArrayOutputStream fld = new ByteArrayOutputStream();
                fld.write(data,start,i-start);
                list.add(fld);
                start = i+1;
            }
        }
        ByteArrayOutputStream fld = new ByteArrayOutputStream();
        if(start<data.length) fld.write(data,start,data.length-start);
        list.add(fld);
        return list;
    }

    /**
     * execute a command
     * @param command command to execute
     * @param output list will contain the std output
     * @return  < 0: ecution error or fork error
     *          >= result code of process
     */
    public static int process4690Command(String command,List output) {
        try {
            logger.debug("process command:" + command);
            Process proc;
            // 4690 Linux needs the IBM Runtime4690; everything else uses the standard Runtime.
            if(runInOS4690Linux()) {
                proc = Runtime4690.getRuntime().exec(command);
            } else {
                proc = Runtime.getRuntime().exec(command);
            }
            logger.debug("wait for completion...");
            
            BufferedReader   out = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            final java.io.InputStream err = proc.getErrorStream();
            Thread errDrain = new Thread() {
                public void run() {
                    try {
                        byte[] b = new byte[512];
                        while(err.read(b) >= 0) { }
                    } catch(Exception e) { }
                }
            };
            errDrain.setDaemon(true);
            errDrain.start();

            String buff;
            // Standard output is read until the process closes it, then the process is awaited;
            // standard error is discarded and empty lines are skipped. Any exception gives -1.
            while((buff=out.readLine()) != null) {
                logger.debug("output:[" + buff + "]");
                if(buff.length() > 0) output.add(buff);
            }
            proc.waitFor();

            int ret = proc.exitValue();
            logger.debug("ret= " + ret);
            proc.destroy();
            return ret;
        } catch( Exception e ) {
            logger.info("process command [" + command + "] Error ",e);
            return -1;
        }
    }
}
