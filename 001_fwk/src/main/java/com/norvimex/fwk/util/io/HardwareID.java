package com.norvimex.fwk.util.io;

/**
 * W32 native class to read the hardware information
 * through the HardwareID library.
 */

public final class HardwareID {
  /**
   * The singleton instance
   */
  protected static HardwareID hardwareID = null;
  /**
   * Library name
   */
  protected static String hardwareLibrary = "HardwareID";
  /**
   * Constructor
   */
  protected HardwareID() {
    
  }

  /**
   * Return the singleton instance, loading the library on first use
   * @return Unique instance
   */
  public synchronized static HardwareID getInstance() {
    // Loads the library only on the first call, before the instance exists; synchronized stops two
    // first callers from loading it twice.
    if (hardwareID == null) {
      if (new java.io.File(hardwareLibrary).isAbsolute()) {
        System.load(hardwareLibrary);
      } else {
        System.loadLibrary(hardwareLibrary);
      }
      hardwareID = new HardwareID();
    }
    return hardwareID;
  }
  /**
   * Return the serial number for a Drive String
   * @param pString Drive string - for example C:\
   * @return Serial Number in String format
   */
  public native String getDriveSerialNumber(String pString);
  /**
   * Setter for path of library
   * @param pString The path of the library
   */
  public static void setPathLibrary(String pString){
    // Must be called before the first getInstance, since the path is read only when the library is
    // loaded.
    hardwareLibrary = pString;
  }
  public static void main(String[] pParam){
    if(pParam.length ==0){
      System.out.println("Parameter not found");
      return;
    }
    
    // The argument is a directory prefix; the file name is appended directly, so it has to end
    // with a separator.
    HardwareID.setPathLibrary(pParam[0] + "HardwareID.dll");
    HardwareID hardwareID = HardwareID.getInstance();
    System.out.println("Drive C Serial #: " + hardwareID.getDriveSerialNumber("C:\\"));
    
  }
}
