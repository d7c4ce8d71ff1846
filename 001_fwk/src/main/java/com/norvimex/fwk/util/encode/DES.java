/*
 * Encrypts and decrypts strings with DES or triple DES, using the password's bytes directly as key
 * material, and renders ciphertext as MIME Base64 or hexadecimal text. The static methods build a
 * fresh key and Cipher on every call through generateKey, which asks algorithm for the matching
 * KeySpec and turns it into a SecretKey. The instance form instead calls init once to build a
 * reusable encrypt and decrypt Cipher pair plus the Base64 codec, after which encrypt(String) and
 * decrypt(String) only run doFinal. A null message returns null in every encrypt and decrypt
 * method, and their failures come back wrapped in EncryptionAlgorithmsException.
 */
package com.norvimex.fwk.util.encode;

import java.security.Key;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Hex;

import java.util.Base64;

/**
 *      Sample
 * <ul>
 * String password = "secret12";
 * String message = "hello world";
 * 
 * String cipherText = DES.encrypt(password, message, DES.DES);
 * 	
 * String plainText = DES.decrypt(password, cipherText, DES.DES);
 * </ul>
 */
public class DES {

    /**
     * Only these two names select a KeySpec in algorithm(); the same string is also passed to
     * SecretKeyFactory.getInstance, so it must be a JCE algorithm name as well.
     */
    public static final String DES        = "DES";
	public static final String TRIPLE_DES = "DESede";
    
	/**
	 * Set only by init; calling encrypt(String) or decrypt(String) first reaches a null field, and
	 * the resulting NullPointerException is wrapped in EncryptionAlgorithmsException.
	 */
	Cipher    cipherEncrypt = null, cipherDecrypt = null;
    Base64.Encoder encoder   = null;
    Base64.Decoder decoder   = null;
    
    /**
     * Encrypt 
     * @param _password
     * @param _message
     * @param _algorithm
     * @return
     * @throws EncryptionAlgorithmsException
     */
    public static String encrypt(String _password, String _message, String _algorithm) throws EncryptionAlgorithmsException {
        // The null check comes before the key is built, so a bad password or algorithm raises no
        // error when the message is null.
        if (_message == null) {
            return null;
        }
        try {
            String textCipher = null;
            Key key = generateKey(_password, _algorithm);

            // The MIME encoder breaks output into 76-character lines separated by CRLF; decrypt
            // uses the matching MIME decoder, which skips those line breaks.
            Base64.Encoder base64encoder = Base64.getMimeEncoder();
            // create the cipher based on the key
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            // The bare algorithm name leaves mode and padding to the provider's defaults; decrypt
            // builds its Cipher the same way, so both resolve to the same settings.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // getBytes uses the platform default charset, and decrypt rebuilds the string with
            // that default too, so non-ASCII text round-trips only when both run under the same
            // default.
            byte[] cipherText = cipher.doFinal(_message.getBytes());
            textCipher = base64encoder.encodeToString(cipherText);
            return textCipher;
        } catch (Exception e) {
            throw new EncryptionAlgorithmsException(e);
        }
    }
    
    /**
     * Encrypt that return value in Hexadecimal.
     * @param _password	
     * @param _message	
     * @param _algorithm	
     * @return
     * @throws EncryptionAlgorithmsException
     */
    public static String encryptToHexa(String _password, String _message, String _algorithm) throws EncryptionAlgorithmsException {
        if (_message == null) {
            return null;
        }
        try {
            String textCipher = null;
            Key key = generateKey(_password, _algorithm);

            // create the cipher based on the key
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] cipherText = cipher.doFinal(_message.getBytes());
            // Hex.encodeHex emits two lowercase digits per byte, so one 8-byte DES block becomes
            // 16 characters.
            textCipher = new  String(Hex.encodeHex(cipherText));
            return textCipher;
        } catch (Exception e) {
            throw new EncryptionAlgorithmsException(e);
        }
    }

    /**
     * Decrypt value in BASE64.
     * @param _password
     * @param _message
     * @param _algorithm
     * @return
     * @throws EncryptionAlgorithmsException
     */
    public static String decrypt(String _password, String _message, String _algorithm) throws EncryptionAlgorithmsException {
        if (_message == null) {
            return null;
        }
        try {
            String textCipher = null;
            Key key = generateKey(_password, _algorithm);
            
            Base64.Decoder base64decoder = Base64.getMimeDecoder();
            // create the cipher based on the key
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Malformed Base64 throws IllegalArgumentException here, which the catch below wraps
            // like any cipher error.
            byte[] decodedText = base64decoder.decode(_message);
            byte[] clearText = cipher.doFinal(decodedText);
            textCipher = new String(clearText);   
            return textCipher;
        } catch (Exception e) {
            throw new EncryptionAlgorithmsException(e);
        }
    }
    
    /**
     * Decrypt value in Hexadecimal.
     * @param _password
     * @param _message
     * @param _algorithm
     * @return
     * @throws EncryptionAlgorithmsException
     */
    public static String decryptHexa(String _password, String _message, String _algorithm) throws EncryptionAlgorithmsException {
        if (_message == null) {
            return null;
        }
        try {
            String textCipher = null;
            Key key = generateKey(_password, _algorithm);
            // create the cipher based on the key
            Cipher cipher = Cipher.getInstance(key.getAlgorithm());
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Hex.decodeHex rejects an odd number of characters or non-hex digits with a
            // DecoderException, which is wrapped below.
            byte[] clearText = cipher.doFinal(Hex.decodeHex(_message.toCharArray()));
            textCipher = new String(clearText);   
            return textCipher;
        } catch (Exception e) {
            throw new EncryptionAlgorithmsException(e);
        }
    }

    /**
     * Generate Key.
     * @param _password
     * @param _algorithm
     * @return
     * @throws EncryptionAlgorithmsException
     */
    private static Key generateKey(String _password, String _algorithm) throws EncryptionAlgorithmsException {
        Key key = null;
        try {
            SecretKeyFactory skf = SecretKeyFactory.getInstance(_algorithm);
            // A null _password fails here with a NullPointerException that gets wrapped; the
            // public callers wrap that exception once more, so the original cause sits two levels
            // deep.
            key = skf.generateSecret(algorithm(_password.getBytes(), _algorithm));
        } catch (Exception e) {
            throw new EncryptionAlgorithmsException(e);
        }
        return key;
    }
    
    /**
     * Algorithm Specification.
     * @param _bPassword
     * @param _algorithm
     * @return
     * @throws EncryptionAlgorithmsException
     */
    private static KeySpec algorithm(byte[] _bPassword, String _algorithm) throws EncryptionAlgorithmsException {
        KeySpec keySpec = null;
        try {
            // DESKeySpec takes the first 8 password bytes and DESedeKeySpec the first 24; shorter
            // passwords raise InvalidKeyException, and later bytes are ignored, so passwords
            // sharing that prefix give the same key. Any other name leaves keySpec null.
            if (DES.equals(_algorithm)) {
                keySpec = new DESKeySpec(_bPassword);
            } else if (TRIPLE_DES.equals(_algorithm)) {
                keySpec = new DESedeKeySpec(_bPassword);
            }
        } catch (Exception e) {
            throw new EncryptionAlgorithmsException(e);
        }
        return keySpec;
    }

    /**
     * Must run once before the instance encrypt and decrypt; both ciphers come from one key so
     * their outputs round-trip, and errors from Cipher.getInstance or Cipher.init escape
     * unwrapped.
     */
    public void init(String _password, String _algorithm) throws Exception {
        encoder  = Base64.getMimeEncoder();
        decoder  = Base64.getMimeDecoder();

        Key key = generateKey(_password, _algorithm);

        // create the cipher based on the key
        cipherEncrypt = Cipher.getInstance(key.getAlgorithm());
        cipherEncrypt.init(Cipher.ENCRYPT_MODE, key);
        
        // create the cipher based on the key
        cipherDecrypt = Cipher.getInstance(key.getAlgorithm());
        cipherDecrypt.init(Cipher.DECRYPT_MODE, key);    
    }
    
    public String encrypt(String _text) throws EncryptionAlgorithmsException {
        if (_text == null) {
            return null;
        }
        try {
        	// doFinal returns the cipher to its initialized state, which is what lets the same
        	// cipherEncrypt serve repeated calls without another init.
        	byte[] cipherText = cipherEncrypt.doFinal(_text.getBytes());
            String textCipher = encoder.encodeToString(cipherText);   
            return textCipher;
        } catch (Exception exception) {
            throw new EncryptionAlgorithmsException(exception);
        }
    }
    
    public String decrypt(String _text) throws EncryptionAlgorithmsException {
        if (_text == null) {
            return null;
        }
        try {
        	String textCipher = null;
        	// Input must be Base64 produced with the same key; a wrong key or damaged text usually
        	// fails in doFinal on padding and is wrapped below.
        	byte[] decodedText = decoder.decode(_text);
			byte[] clearText = cipherDecrypt.doFinal(decodedText);
			textCipher = new String(clearText);   
			return textCipher;
        } catch (Exception exception) {
            throw new EncryptionAlgorithmsException(exception);
        }
    }
}
