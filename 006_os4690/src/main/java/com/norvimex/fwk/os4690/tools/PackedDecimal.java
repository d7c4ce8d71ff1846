package com.norvimex.fwk.os4690.tools;

/**
 * class to manage 4690 packed numerics
 */
public class PackedDecimal {
    /**
     * 4690 packed numeric: two digits per byte, high nibble first.
     */
    private byte pack[];
    private String value;

    /**
     *
     * @param buff note, this is the Binary buffer
     * @param offset offset of the record to get
     * @param len positional storage record length
     */
    public PackedDecimal(byte buff[],int offset,int len) {
        pack = new byte[len];
        System.arraycopy(buff,offset,pack,0,len);
        byte aux[] = new byte[len*2];
        for(int i=0;i<len;i++) {
            // '|0x30' maps nibble n to '0'+n, so a pad nibble 0xF becomes '?'. E.g. bytes F1 23
            // give "?123", and the leading '?' is then dropped to give "123".
            aux[i*2] = (byte) (((pack[i] >> 4) & 0x0f) | 0x30);
            aux[i*2+1] = (byte) ((pack[i] & 0x0f) | 0x30);
        }
        value = new String(aux);
        if(value.length()>0 && value.charAt(0) == '?') value=value.substring(1);
    }

    /**
     *
     * @param buff note, this is the Binary buffer
     */
    public PackedDecimal(byte buff[]) {
        this(buff,0,buff.length);
    }

    /**
     *
     * @param value string representation
     */
    public PackedDecimal(String value) {
        this.value = value;
        if(value == null) {
            pack=null;
            return;
        }
        // An odd digit count gets a 0xF pad nibble in front. E.g. "123" packs to F1 23. Only the
        // low nibble of each character is kept.
        if(value.length() % 2 == 1) value="?"+value;
        byte v[] = value.getBytes();
        int bytes = v.length/2;
        pack = new byte[bytes];
        for(int i=0;i<bytes;i++) {
            pack[i] = (byte) (( (v[i*2] & 0x0f) << 4 ) | (v[i*2+1]&0x0f));
        }
    }
    public String getValue() {
        return value;
    }
    public byte[] getBytes() {
        if(pack == null) return null;
        byte ret[] = new byte[pack.length];
        System.arraycopy(pack,0,ret,0,pack.length);
        return ret;
    }
    /**
     * get a integer number
     * @return -1 if not a number!
     */
    public int getNumber() {
        try {
            // Empty gives 0. Text that does not parse, such as nibbles A-F read as ':'..'?', gives
            // -1.
            if(value.length()==0) return 0;
            return Integer.valueOf(value).intValue();
        } catch(Exception e) {
            return -1;
        }
    }
    /**
     * get a long number
     * @return -1 if not a number!
     */
    public long getLongNumber() {
        try {
            if(value.length()==0) return 0;
            return Long.valueOf(value).longValue();
        } catch(Exception e) {
            return -1;
        }
    }
    /**
     * load the packed value in a buffer for the specified length
     * @param buffer buffer
     * @param offset offset in buffer
     * @param len length to load
     */
    public void load(byte buffer[],int offset, int len) {

        // Right-aligns into len bytes, zero-filling the front and clearing an F pad nibble. E.g.
        // F1 23 with len 4 gives 00 00 01 23. len must be at least pack.length, and the value must
        // not be null.
        int first = len-pack.length;
        for(int i=0;i<len;i++) {
            if(i<first) buffer[i+offset] = 0;
            else {
                buffer[i+offset] = pack[i-first];
                if(i==first && (buffer[i+offset] & 0xf0) == 0xf0) {
                    buffer[i+offset] &= 0x0f;
                }
            }
        }
        return;
    }

}
