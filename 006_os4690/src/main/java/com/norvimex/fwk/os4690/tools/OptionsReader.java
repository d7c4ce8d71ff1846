/*
 * Loads a line-oriented options file into an Options object for one terminal number, reading
 * records through the inherited TextReader and rewinding before each load. Header lines ending in
 * ':' select which sections apply, blocks 'name {' ... '}' become tables of parsed rows, and 'name
 * = value' lines become parameters; parseRec splits rows and values into space-separated or quoted
 * fields.
 */
package com.norvimex.fwk.os4690.tools;

import com.norvimex.fwk.os4690.BinaryFile;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsReader extends TextReader {
    static Logger logger = LoggerFactory.getLogger(OptionsReader.class);
    /**
     * Scope markers for load: INVALID skips the lines of a section meant for other terminals, and
     * DEFAULT (0) is the number TerminalList reports for a section that applies to every terminal.
     */
    private final int INVALID=-1;
    private final int DEFAULT=0;

    Options options;

    /**
     * Options reader
     * @param accessId  file access id (see FileManager)
     * @param buffSize Buffer size for internal access
     */
    public OptionsReader(String accessId,int buffSize) {
        super(accessId,buffSize);
    }
    /**
     * Options reader
     * @param filePath  file access id (see BinaryFile)
     */
    public OptionsReader(BinaryFile filePath) {
        super(filePath);
    }
    /**
     * Options reader
     * @param accessId  file access id (see FileManager)
     */
    public OptionsReader(String accessId) {
        super(accessId);
    }

    /**
     * get Options
     * @param terminal terminal number
     * @return loaded options, or null on syntax or load error
     */
    public Options getOptions(Integer terminal) {
        // Each call reloads the whole file from the start, so options holds only the latest
        // result, or null after a failure.
        load(terminal.intValue());
        return options;
    }

    /**
     * get Options
     * @param terminal terminal number
     */
    private void load(int terminal) {
        try {
            options = new Options();
            rewind();
            String rec;
            String tableName=null;
            ArrayList table=null;

            int scope = DEFAULT;
            while(true) {
                rec = getRecord();
                if(rec == null) return;

                rec = rec.replaceAll("\t"," ");
                rec = rec.trim();

                if(rec.length() == 0) continue;
                if(rec.startsWith(";")) continue;
                // A header replaces the scope: a list holding the given terminal wins over one
                // holding 0, and a list naming neither makes the following lines ignored until the
                // next header.
                if(rec.endsWith(":")) {
                    TerminalList tl = new TerminalList(rec);
                    scope = INVALID;
                    if(tl.isValid(new Integer(DEFAULT))) 
                        scope = DEFAULT;
                    if(tl.isValid(new Integer(terminal)))
                        scope = terminal;
                    logger.debug("scope:"+scope);
                    continue;
                }
                if(scope == INVALID) continue;
                if(rec.endsWith("{")) {
                    if(table == null) {
                        tableName = rec.substring(0,rec.length()-1).trim();
                        table = new ArrayList();
                        continue;
                    }
                } else if(rec.startsWith("}")) {
                    if(table != null) {
                        // Default sections only fill gaps while a section for this terminal
                        // overwrites, so with table T under both '0:' and '5:', terminal 5 keeps
                        // the T from '5:' whichever section comes first.
                        if(! options.isDefinedTable(tableName) || scope == terminal) {
                            logger.debug("add table:"+tableName);
                            options.addTable(tableName, table);
                        }
                        table = null;
                        continue;
                    }

                } else if(table != null) {
                    table.add(parseRec(rec));
                    continue;
                } else {
                    // expected param = value
                    int p = rec.indexOf('=');
                    // A line with no '=', or one starting with '=', is skipped; only the first
                    // field of the value is stored, so 'A = x y' gives A as x, and a value with no
                    // fields defines nothing.
                    if(p > 0) {
                        String name  = rec.substring(0,p).trim();
                        String value  = rec.substring(p+1).trim();
                        ArrayList row = parseRec(value);
                        if(row.size() > 0) {
                            if(!options.isDefinedParam(name) || scope == terminal) {
                                logger.debug("add param:"+name);
                                options.addParam(name,(String)row.get(0));
                            }
                        }
                    }
                    continue;
                }
                // if we are here, we had a syntax error!
                break;
            }
            // Reached only by break, for an unmatched brace; end of file returns normally and
            // drops any table still open.
            logger.info("syntax error");
            options=null;
        } catch(Exception e) {
            logger.warn("load error", e);
            options=null;
        }
    }
    /**
     * parse the file record in fields
     * @param rec input record
     * @return array list of fields
     */
    private ArrayList parseRec(String rec) {
        ArrayList row = new ArrayList();

        int start=-1;
        char c;
        boolean text=false;
        // Runs one position past the end with a virtual space so the last bare field is flushed;
        // fields split on spaces, a ';' at a field start ends the record, and quoted fields keep
        // spaces with a doubled quote standing for one quote.
        for(int i=0;i<=rec.length();i++) {
            if(i < rec.length()) c = rec.charAt(i);
            else c = ' ';
            
            if(c != ' ') {
                if(start == -1) {
                    if(c == ';') return row;
                    start = i;
                    if(c == '"') {
                        text = true;
                        start++;
                    }
                } else {
                    if(c == '"' && text) {
                        // A quote not followed by another quote closes the field and the next
                        // character is skipped; an opening quote with no closing one never adds
                        // its field.
                        if(i==rec.length()-1 || rec.charAt(i+1) != '"') {
                            row.add(rec.substring(start,i).replaceAll("\"\"","\""));
                            text = false;
                            start=-1;
                            i++; // skip space
                        } else {
                            i++; // skip escaped quote
                        }
                    }
                }
            } else {
                if(!text && start != -1) {
                    row.add(rec.substring(start,i));
                    start=-1;
                }
            }
        }
        return row;
    }
}
