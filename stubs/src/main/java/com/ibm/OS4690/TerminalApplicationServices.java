package com.ibm.OS4690;

/**
 * Stand-in for the IBM 4690 OS Java API class of the same name (the real API can't be had here):
 * the status of the terminal this program runs on, from system properties. The property
 * <code>com.ibm.OS4690.terminal</code> holds the terminal number; when it is not set, this is not
 * a terminal (a controller). <code>com.ibm.OS4690.store</code> holds the store number (default
 * "0001") and <code>com.ibm.OS4690.decimals</code> the digits after the decimal point (default 2).
 */
public class TerminalApplicationServices {

    public static boolean isTerminal() {
        return System.getProperty("com.ibm.OS4690.terminal") != null;
    }

    public static TerminalStatus getTerminalStatus() {
        return new TerminalStatus();
    }

    /**
     * The terminal status, as the system properties give it when asked for.
     */
    public static class TerminalStatus {
        private final String terminal = System.getProperty("com.ibm.OS4690.terminal");
        private final String store = System.getProperty("com.ibm.OS4690.store", "0001");
        private final String decimals = System.getProperty("com.ibm.OS4690.decimals", "2");

        public String getTerminalNumber() {
            return terminal;
        }

        public String getStoreNumber() {
            return store;
        }

        public char getNumberOfDigitsAfterDecimal() {
            return decimals.charAt(0);
        }
    }
}
