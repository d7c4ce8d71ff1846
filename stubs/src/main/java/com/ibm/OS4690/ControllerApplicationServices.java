package com.ibm.OS4690;

/**
 * Stand-in for the IBM 4690 OS Java API class of the same name (the real API can't be had here):
 * the status of the store controller, from the system properties <code>com.ibm.OS4690.store</code>
 * (store number, default "0001") and <code>com.ibm.OS4690.decimals</code> (digits after the
 * decimal point, default 2).
 */
public class ControllerApplicationServices {

    public static ControllerStatus getControllerStatus() {
        return new ControllerStatus();
    }

    /**
     * The controller status, as the system properties give it when asked for.
     */
    public static class ControllerStatus {
        private final String store = System.getProperty("com.ibm.OS4690.store", "0001");
        private final String decimals = System.getProperty("com.ibm.OS4690.decimals", "2");

        public String getStoreNumber() {
            return store;
        }

        public char getNumberOfDigitsAfterDecimal() {
            return decimals.charAt(0);
        }
    }
}
