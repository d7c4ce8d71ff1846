package com.norvimex.fwk.util.encode;

import java.io.ByteArrayOutputStream;

/**
 * Rc4 class. This is a stream cipher algorithm.
 * 
 *      Sample
 * <ul>
 * String password = "secret";
 * String message = "hello world";
 * 
 * RC4 _rc4 = new RC4();
 * _rc4.prepareKey(password);
 * 
 * byte[] cipherText = _rc4.encrypt(message);
 * 	
 * _rc4.prepareKey(password);
 * String plainText = new String(_rc4.decript(cipherText));
 * </ul>
 * 
 */
public class RC4 {
    // keyed encryption/decryption state
    protected int[] state = new int[256];

    protected int x, y;

    /**
     * Prepare the key.
     * @param passwd password
     */
    public void prepareKey(String passwd) {
        int[] _iState = this.state;

        for (short counter = 0; counter < 256; counter++)
            _iState[counter] = counter;

        x = 0;
        y = 0;

        int index1 = 0;
        int index2 = 0;

        for (short counter = 0; counter < 256; counter++) {
            index2 = (passwd.charAt(index1) + _iState[counter] + index2) % 256;
            int auxState = _iState[counter];
            _iState[counter] = _iState[index2];
            _iState[index2] = auxState;
            index1 = (index1 + 1) % passwd.length();
        }
    }

    /**
     * Decrypt the buffer.
     * @param buffer data to decrypt
     * @return value decrypted
     */
    public byte[] decript(byte buffer[]) {
        return encript(buffer);
     }

    /**
     * Encrypt the buffer.
     * @param buffer data to encrypt
     * @return value encrypted
     */
    public byte[] encript(byte buffer[]) {
        int _x = this.x;
        int _y = this.y;
        int[] _iState = this.state;
        ByteArrayOutputStream _byteArrayOutputStream = new ByteArrayOutputStream();

        for (int counter = 0; counter < buffer.length; counter++) {
            _x = (_x + 1) % 256;
            _y = (_iState[_x] + _y) % 256;
            int auxState = _iState[_x];
            _iState[_x] = _iState[_y];
            _iState[_y] = auxState;
            int xorIndex = (_iState[_x] + _iState[_y]) % 256;
            _byteArrayOutputStream.write(buffer[counter] ^ _iState[xorIndex]);
        }
        this.x = _x;
        this.y = _y;

        return _byteArrayOutputStream.toByteArray();
    }   
    
    /**
     * Decrypt the buffer.
     * @param buffer data to decrypt
     * @return value decrypted
     */
    public byte[] decrypt(String buffer) {
        return encrypt(buffer);
     }

    /**
     * Encrypt the buffer.
     * @param buffer data to encrypt
     * @return value encrypted
     */
    public byte[] encrypt(String buffer) {
        return encript(buffer.getBytes());
    }   
    
    public int[] getState() {
        return state;
    }

    public void setState(int[] iState) {
        this.state = iState;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int i) {
        x = i;
    }

    public void setY(int i) {
        y = i;
    }
}
