package com.norvimex.fwk.util.encode;

/**
 * Subrotina usada para criptografar e decriptografar dados.
 */
public class TripleDESCryptUtility {

	private static final String TRIPLE_DES_PASSWORD = "CHANGE_ME_TRIPLE_DES_KEY";

	/**
	 * Método de decrypt.
	 * @param tripleDesEncryptedValue String
	 * @return String
	 */
	public static String decrypt(String tripleDesEncryptedValue)
			throws EncryptionAlgorithmsException {
		DESEncryptUtility desEncryptUtility = DESEncryptUtility.getInstance();
        DES des = desEncryptUtility.getEncrypter(TRIPLE_DES_PASSWORD, DES.TRIPLE_DES);
        return des.decrypt(tripleDesEncryptedValue);
	}

	/**
	 * Método de encrypt.
	 * @param plainValue String
	 * @return String
	 */
	public static String encrypt(String plainValue)
			throws EncryptionAlgorithmsException {
		DESEncryptUtility desEncryptUtility = DESEncryptUtility.getInstance();
        DES des = desEncryptUtility.getEncrypter(TRIPLE_DES_PASSWORD, DES.TRIPLE_DES);
        return des.encrypt(plainValue);
	}
	
	public static void main(String[] args) {
		try {
			System.out.println(encrypt(args[0]));
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

}
