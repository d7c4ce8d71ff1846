/*
 * Checked exception that the encode package uses to wrap cryptographic and decoding failures,
 * carrying an optional message and cause.
 */
package com.norvimex.fwk.util.encode;

public class EncryptionAlgorithmsException extends Exception {

	private static final long serialVersionUID = -3705299174481378651L;

	public EncryptionAlgorithmsException() {
		super();
	}

    public EncryptionAlgorithmsException(String _string) {
        super(_string);
    }

    public EncryptionAlgorithmsException(String _errorCodeString, Exception _exception) {
        super(_errorCodeString, _exception);
    }
    
    public EncryptionAlgorithmsException(String message, Throwable cause) {
    	super(message, cause);
    }

    /**
     * _descriptionString is discarded; only the code becomes the message, and no cause is set.
     */
    public EncryptionAlgorithmsException(String _errorCodeString, String _descriptionString) {
        super(_errorCodeString);
    }

    public EncryptionAlgorithmsException(Throwable _throwable) {
    	super(_throwable);
    }
    
    /**
     * Only the code and cause are kept; the description is dropped here as well.
     */
    public EncryptionAlgorithmsException(final String _errorCodeString, final String _descriptionString,
        final Exception _exception) {
        
    	super(_errorCodeString, _exception);
    }

}
