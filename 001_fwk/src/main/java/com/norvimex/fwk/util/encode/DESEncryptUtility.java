/*
 * Hands out DES instances already initialized for a password and algorithm, caching one per
 * distinct pair in a lazily created singleton so repeated requests reuse the same ciphers.
 */
package com.norvimex.fwk.util.encode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DESEncryptUtility {

    private static DESEncryptUtility instance = null;
    private Map encrypterByPasswordMap = new HashMap();

    private DESEncryptUtility() {

    }

    /**
     * Synchronized on the class so concurrent first calls cannot create two instances.
     */
    public synchronized static DESEncryptUtility getInstance() {
        if (instance == null) {
            instance = new DESEncryptUtility();
        }
        return instance;
    }

    public synchronized DES getEncrypter(String _password, String _algorithm) {
        
    	// A List key compares element by element, so equal password and algorithm strings find the
    	// same entry even when they are different String objects.
    	Object _key = Arrays.asList(new String[] {_password, _algorithm});
        DES _encrypter = (DES) encrypterByPasswordMap.get(_key);
        if (_encrypter == null) {
        	_encrypter = new DES();
        	try {
            	_encrypter.init(_password, _algorithm);
            	encrypterByPasswordMap.put(_key, _encrypter);
            } catch (Exception exception) {
            	_encrypter = null;
            	exception.printStackTrace();
            }
        }
    	
    	return _encrypter;
    }

    public static void main(String[] args) {
        DESEncryptUtility desEncryptUtility = DESEncryptUtility.getInstance();
        try {
            // Only the first pass builds an encrypter; every later iteration is served from the
            // cache.
            for (int i = 0; i < 1000; i++) {
                DES des = desEncryptUtility.getEncrypter("PLACEHOLDER_KEY_24_BYTES", DES.TRIPLE_DES);
                String x = des.encrypt("mantecol");
                System.out.println(x);
                System.out.println(des.decrypt(x));
            }
        } catch (EncryptionAlgorithmsException exception) {
            exception.printStackTrace();
        }
    }

}
