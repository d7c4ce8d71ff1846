/*
 * Maps configured file IDs to file descriptions and routes each read, write, create and close call
 * to the object behind that description, returning either the delegate's result or a negative RC_
 * code. The single instance loads its table once. It reads file4690.ini from the config.path
 * directory when that file exists, and otherwise reads file4690.prp. Both sources feed the same
 * six-field rows into buildFileDescription. Lookups ignore case, and an ID of the form BASE:suffix
 * is derived from the BASE entry on first use and dropped again after a successful close. NVRAM
 * and service calls are forwarded without touching the file table.
 */
package com.norvimex.fwk.os4690;

import com.norvimex.fwk.os4690.tools.Options;
import com.norvimex.fwk.os4690.tools.OptionsReader;
import com.norvimex.fwk.os4690.tools.Utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileManager {
  /** return code: Ok*/
  static public final int RC_OK                  = 0;
  /** return code:  Invalid ID */
  static public final int RC_INVALID_ID         = -1;
  /** return code:  Invalid type */
  static public final int RC_INVALID_TYPE       = -2;
  /** return code:  Invalid request */
  static public final int RC_INVALID_REQ        = -3;
  /** return code:  Open error */
  static public final int RC_OPEN_ERROR         = -4;
  /** return code:  File do not exist */
  static public final int RC_NO_FILE            = -5;
  /** return code:  Close error */
  static public final int RC_CLOSE_ERROR        = -6;
  /** return code:  Read error */
  static public final int RC_READ_ERROR         = -7;
  /** return code:  No such record, EOF */
  static public final int RC_NO_RECORD          = -8;
  /** return code:  Delete error */
  static public final int RC_DELETE_ERROR       = -9;
  /** return code:  Create error */
  static public final int RC_CREATE_ERROR       = -10;
  /** return code:  Invalid Buffer (len or content) */
  static public final int RC_INVALID_BUFFER     = -11;
  /** return code:  Retry record processed (record lock) */
  static public final int RC_RETRY_OPERATION    = -12;
  /** return code:  Write error */
  static public final int RC_WRITE_ERROR        = -13;

  static Logger logger = LoggerFactory.getLogger(FileManager.class);
  /**
   * Keyed by upper-case ID, it holds the configured entries plus any derived BASE:suffix entries,
   * and the synchronized lookup and remove methods guard it.
   */
  HashMap files;
  /**
   * Stays null outside a terminal, which makes both NVRAM methods answer RC_INVALID_REQ.
   */
  Nvram nvram;
  OS4690Services services;
  private static FileManager instance = null;

  /**
   * Builds the instance on first call; if the constructor throws, the error is logged, null is
   * returned and instance stays null, so a later call tries the whole load again.
   */
  static public synchronized FileManager getInstance() {
    if (instance == null) {
      try {
        instance = new FileManager();
      } catch (Exception ex) {
        logger.error("Initialization Error", ex);
        return null;
      }
    };
    return instance;
  }

  protected FileManager() throws Exception  {
    if (Utils.runsInTerminal()) nvram = new Nvram();
    services = new OS4690Services();

    files = new HashMap();
    String dllPath = null;
    String cfgPath = System.getProperty("config.path");
    ExtendedFile file = new ExtendedFile(cfgPath, "file4690.ini");

    // The ini file wins; the properties file is read only when the ini is absent.
    if (!file.exists()) {    // if no ini, check for a properties file
      file = new ExtendedFile(cfgPath, "file4690.prp");
      logger.info("Init (" + file.getAbsolutePath() + ")");
      InputStream in = null;
      PropertyResourceBundle properties = null;
      try {
        in = file.getFileInputStream();
        properties = new PropertyResourceBundle(in);
      } finally {
        if (in != null) in.close();
      }

      // Entries are numbered access.1, access.2 and so on, and the scan stops at the first number
      // without an id: with access.1, access.2 and access.4 defined, only the first two are read.
      // An entry that fails validation is skipped but does not stop the scan.
      int access = 0;
      String id;
      while (++access > 0) {
        String pref = "access." + String.valueOf(access) + ".";
        id = getFileProperty(properties, pref, "id");
        if (id == null) break;
        id = id.toUpperCase();
        logger.debug("Access " + access + " id=[" + id + "]");
        // Field order id, type, mode, recl, sess, name matches the six columns read from the ini
        // access table, so both sources share buildFileDescription.
        String[] fieldsName = new String[6];
        fieldsName[0]=id;
        fieldsName[1]=getFileProperty(properties, pref, "type");
        fieldsName[2]=getFileProperty(properties, pref, "mode");
        fieldsName[3]=getFileProperty(properties, pref, "recl");
        fieldsName[4]=getFileProperty(properties, pref, "sess");
        fieldsName[5]=getFileProperty(properties, pref, "name");
        FileDescription fd = buildFileDescription(fieldsName);
        if (fd != null)
          files.put(id, fd);
      }
      // An empty prefix reads the top-level key 4690dll, the native library path.
      dllPath = getFileProperty(properties, "", "4690dll");
    } else {
      logger.info("Init (" + file.getAbsolutePath() + ")");
      FileDescription fd = new FileDescription();
      fd.setName(file.getAbsolutePath());
      fd.setMode(FileDescription.MODE_READ);
      BinaryFile opts = new BinaryFile(fd);
      OptionsReader r = new OptionsReader(opts);
      // Options are picked for this terminal's number; when none are found, no file is registered
      // and no library path is set.
      Integer terminal = Utils.getTerminal();
      Options options = r.getOptions(terminal);
      if (options != null) {
        String tableName = "access";
        int accs = options.getTableRows(tableName);
        for (int row=0; row<accs; row++) {
          String[] fieldsName = options.getRow(tableName, row, 6);
          String id = fieldsName[0].toUpperCase();
          FileDescription fd1 = buildFileDescription(fieldsName);
          if (fd1 != null) {
            files.put(id, fd1);
          }
        }
        dllPath = options.getParam("4690dll");
      }
    }
    // System.load takes an absolute file path; without a configured path nothing is loaded.
    if (dllPath != null) {
System.load(dllPath);
    }
    // Only logs the final table at debug level.
    Object[] a = files.entrySet().toArray();
    for (int i=0; i<a.length; i++) {
      Map.Entry me = (Map.Entry) a[i];
      logger.debug("Description [" + me.getKey() + "]" + ((FileDescription) me.getValue()).toString());
    }
  }

  /**
   * Validates one six-field row and returns null, after an info log, at the first problem, so the
   * caller leaves that ID unregistered. Name and type are required, and the type is upper-cased
   * before it is checked.
   */
  FileDescription buildFileDescription(String[] fieldsName) {
    FileDescription fd = new FileDescription();
    String id = fieldsName[0].toUpperCase();
    fd.id = id;

    String name = fieldsName[5];
    if (name == null) {
      logger.info("No name for id[" + id + "]");
      return null;
    }
    fd.name = name;

    String type = fieldsName[1];
    if (type == null) {
      logger.info("No type for id[" + id + "]");
      return null;
    }
    type = type.toUpperCase();
    if (!FileDescription.isValidType(type)) {
      logger.info("Invalid Type[" + type + "] for id[" + id + "]");
      return null;
    }
    fd.type = type;

    String mode = fieldsName[2];
    // A missing mode means read-only, but a LOGFILE is always set to read-write whatever was
    // configured; the mode is lower-cased before validation.
    if (mode == null) mode = "r";
    if ("LOGFILE".equals(type)) mode = "rw";
    mode = mode.toLowerCase();
    if (!FileDescription.isValidMode(mode)) {
      logger.info("Invalid mode[" + mode + "] for id[" + id + "]");
      return null;
    }
    fd.mode = mode;

    // Only DIRECT and RANDOM need a record length: "128" gives 128, while a missing or non-numeric
    // value parses to 0 and rejects the entry.
    if ("DIRECT".equals(type) || "RANDOM".equals(type)) {
      String recl = fieldsName[3];
      int recLen;
      try {
        recLen = (new Integer(recl)).intValue();
      } catch (Exception ex) {
        recLen = 0;
      }
      if (recLen <= 0) {
        logger.info("Invalid record Length[" + recl + "] for id[" + id + "]");
        return null;
      }
      fd.recLen = recLen;
    }

    // Session is checked only when running in a terminal and must be 0 to 3. A missing value
    // becomes -1, and both -1 and a value such as 5 drop the entry.
    if ("LOGFILE".equals(type) && Utils.runsInTerminal()) {
      String sess = fieldsName[4];
      int session;
      try {
        session = (new Integer(sess)).intValue();
      } catch (Exception ex) {
        session = -1;
      }
      if (session < 0 || session > 3) {
        logger.info("Invalid session[" + session + "] for id[" + id + "]");
        return null;
      }
      fd.session = session;
    }
    fd.createFileObject();
    return fd;
  }
  /**
   * Any lookup failure, such as a missing key, comes back as null, which callers treat as not
   * configured.
   */
  String getFileProperty(ResourceBundle properties, String access, String prop ) {
    try {
      return properties.getString(access + prop);
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Looks up the upper-cased ID. On a miss, an ID containing a colon is split at its first colon
   * and the part before it is looked up as a base. For "log:01" with LOG configured, LOG's
   * create("01") builds a new description registered as "LOG:01", so later calls find it directly.
   * The suffix keeps its original case.
   */
  private synchronized FileDescription getFileDescription(String id) {
    if (id == null) return null;
    FileDescription refe = (FileDescription) files.get(id.toUpperCase());
    if (refe == null) {
      int num = id.indexOf(":");
      if (num > -1) {
        FileDescription old = (FileDescription) files.get(id.substring(0, num).toUpperCase());
        if (old != null) {
          String suffix = id.substring(num + 1);
          refe = old.create(suffix);
          refe.id = id.toUpperCase();
          files.put(refe.id,refe);
        }
      }
    }
    return refe;
  }
  /**
   * Drops a derived entry so the next lookup builds it afresh from its base.
   */
  private synchronized void remove(FileDescription refe) {
    files.remove(refe.id);
  }
  /**
   * Passes straight to OS4690Services with no ID check.
   */
  public int process(String action, List parms) {
    return services.process(action, parms);
  }
  public int readNvram(int offset, int len, byte[] record) {
    if (nvram == null) return RC_INVALID_REQ;
    return nvram.read(offset, len, record);
  }

  public int writeNvram(int offset, int len, byte[] record) {
    if (nvram == null) return RC_INVALID_REQ;
    return nvram.write(offset, len, record);
  }

  /**
   * Every file method follows the same pattern. It resolves the ID and returns RC_INVALID_ID if
   * the ID is unknown, or RC_INVALID_TYPE if the type does not match. Otherwise it casts fd.ref
   * and returns the delegate's code unchanged.
   */
  public int readKeyed(String idd, byte[] rec) {
    FileDescription fd = getFileDescription(idd);
    if (fd == null) {logger.debug("readKeyed Invalid ID [" + idd + "]"); return RC_INVALID_ID;}
    if (!"KEYED".equals(fd.type)) {
      logger.debug("readKeyed Invalid type[" + fd.type + "] for id[" + idd + "]");
      return RC_INVALID_TYPE;
    }
    KeyFile kf = (KeyFile) fd.ref;
    return kf.readRecord(rec);
  }
  public int writeKeyed(String idd, byte[] rec) {
    FileDescription fd = getFileDescription(idd);
    if (fd == null) {logger.debug("readKeyed Invalid ID [" + idd + "]"); return RC_INVALID_ID;}
    if (!"KEYED".equals(fd.type)) {
      logger.debug("writeKeyed Invalid type[" + fd.type + "] for id[" + idd + "]");
      return RC_INVALID_TYPE;
    }
    KeyFile kf = (KeyFile) fd.ref;
    return kf.writeRecord(rec);
  }

  /**
   * Delegates to KeyFile's key-compare-then-write sequence; data is a scratch buffer that receives
   * the stored record.
   */
  public int writeKeyedLockMode(String idd, byte[] rec, byte[] key, byte[] data) {
    FileDescription fd = getFileDescription(idd);
    if (fd == null) {logger.debug("readKeyed Invalid ID [" + idd + "]"); return RC_INVALID_ID;}
    if (!"KEYED".equals(fd.type)) {
      logger.debug("writeKeyedLock Invalid type[" + fd.type + "] for id[" + idd + "]");
      return RC_INVALID_TYPE;
    }
    KeyFile kf = (KeyFile) fd.ref;
    return kf.writeRecordWithLock(key, rec, data);
  }

  /**
   * LOGFILE entries can be read here as well as BINARY ones.
   */
  public int readBinary(String idd, byte[] rec, int offset, int len) {
    FileDescription fd = getFileDescription(idd);
    if (fd == null) {logger.debug("readBinary Invalid ID [" + idd + "]"); return RC_INVALID_ID;}
    if (!("BINARY".equals(fd.type) || "LOGFILE".equals(fd.type))) {
      logger.debug("readBinary Invalid type[" + fd.type + "] for id[" + idd + "]");
      return RC_INVALID_TYPE;
    }
    BinaryFile bf = (BinaryFile) fd.ref;
    return bf.read(offset, len, rec);
  }
  public int readDirect(String idd, int recOffset, byte[] rec) {
    FileDescription fd = getFileDescription(idd);
    if (fd == null) {logger.debug("readDirect Invalid ID [" + idd + "]"); return RC_INVALID_ID;}
    if (!"DIRECT".equals(fd.type)) {
      logger.debug("readDirect Invalid type[" + fd.type + "] for id[" + idd + "]");
      return RC_INVALID_TYPE;
    }
    DirectFile df = (DirectFile) fd.ref;
    return df.read(recOffset, rec);
  }
  public int writeDirect(String idd, int recOffset, byte[] rec) {
    FileDescription fd = getFileDescription(idd);
    if (fd == null) {logger.debug("writeDirect Invalid ID [" + idd + "]"); return RC_INVALID_ID;}
    if (!"DIRECT".equals(fd.type)) {
      logger.debug("writeDirect Invalid type[" + fd.type + "] for id[" + idd + "]");
      return RC_INVALID_TYPE;
    }
    DirectFile df = (DirectFile) fd.ref;
    return df.write(recOffset, rec);
  }
  public int readRandom(String idd, int recOffset, List fields) {
    FileDescription fd = getFileDescription(idd);
    if (fd == null) {logger.debug("readRandom Invalid ID [" + idd + "]"); return RC_INVALID_ID;}
    if (!"RANDOM".equals(fd.type)) {
      logger.debug("readRandom Invalid type[" + fd.type + "] for id[" + idd + "]");
      return RC_INVALID_TYPE;
    }
    RandomFile rf = (RandomFile) fd.ref;
    return rf.read(recOffset, fields);
  }
  /**
   * BINARY, DIRECT and RANDOM all go through the BinaryFile create with the given size.
   */
  public int create(String idd, int size) {
    FileDescription fd = getFileDescription(idd);
    if (fd == null) {logger.debug("createBinary Invalid ID [" + idd + "]"); return RC_INVALID_ID;}
    if (!("BINARY".equals(fd.type) || "DIRECT".equals(fd.type) || "RANDOM".equals(fd.type))) {
      logger.debug("createBinary Invalid type[" + fd.type + "] for id[" + idd + "]");
      return RC_INVALID_TYPE;
    }
    BinaryFile bf = (BinaryFile) fd.ref;
    return bf.create(size);
  }

  public int writeLogFile(String idd, byte[] log) {
    FileDescription fd = getFileDescription(idd);
    if (fd == null) {logger.debug("writeLogFile Invalid ID [" + idd + "]"); return RC_INVALID_ID;}
    if (!"LOGFILE".equals(fd.type)) {
      logger.debug("writeLogFile Invalid type[" + fd.type + "] for id[" + idd + "]");
      return RC_INVALID_TYPE;
    }
    LogFile sf = (LogFile) fd.ref;
    return sf.write(log);
  }

  /**
   * KEYED entries close through KeyFile, every other type through BinaryFile.
   */
  public int close(String idd) {
    int rc;
    FileDescription fd = getFileDescription(idd);
    if (fd == null) {logger.debug("close Invalid ID [" + idd + "]"); return RC_INVALID_ID;}
    if ("KEYED".equals(fd.type)) rc = ((KeyFile) fd.ref).close();
    else rc = ((BinaryFile) fd.ref).close();
    // Only a derived entry, whose suffix is non-empty, is removed, and only when the close
    // returned 0; base entries stay registered.
    if (rc==0 && !fd.suffix.equals("")) {
      remove(fd);
    }
    return rc;
  }
}
