package com.norvimex.fwk.os4690.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Named single-value parameters plus named tables of rows (each row a list of strings). Names are
 * upper-cased on store and on every lookup, so they match regardless of case.
 */
public class Options {
    static Logger logger = LoggerFactory.getLogger(Options.class);
    private HashMap parameters = new HashMap();
    private HashMap tables = new HashMap();
    

    protected void addParam(String name, String value) {
        // A later add under the same name replaces the earlier value.
        parameters.put(name.toUpperCase(), value);
    }
    protected void addTable(String name, ArrayList table) {
        tables.put(name.toUpperCase(), table);
    }
    public boolean isDefinedParam(String name) {
        return parameters.get(name.toUpperCase()) != null;
    }
    public boolean isDefinedTable(String name) {
        return tables.get(name.toUpperCase()) != null;
    }
    /**
     * get a single parameter
     * @param name  Parameter name
     * @return parameter value or null if not defined
     */
    public String getParam(String name) {
        return (String)parameters.get(name.toUpperCase());
    }
    /**
     * get the number of rows in a table
     * @param name table name
     * @return number of rows (0='not define')
     */
    public int getTableRows(String name) {
        ArrayList table = (ArrayList)tables.get(name.toUpperCase());
        if(table == null)
            return 0;
        return table.size();
    }

    /**
     * get a table row, with a minimum number of columns
     * if the number of columns in the record is less, the result row will be padded
     * with null values
     * @param name table name
     * @param row row number
     * @param columns minimum columns
     * @return result column (or null if table not define or row not exists)
     */
    public String[] getRow(String name, int row, int columns) {
        ArrayList table = (ArrayList) tables.get(name.toUpperCase());
        if (table == null)
            return null;
        if (row >= table.size())
            return null;
        // The result always has 'columns' slots. The copy stops at the row's own size, so missing
        // fields stay null and extra fields are dropped. E.g. columns=4 with row [a,b] gives
        // [a,b,null,null].
        String data[] = new String[columns];
        ArrayList rr = (ArrayList) table.get(row);
        if (columns > rr.size()) columns = rr.size();
        for (int element = 0; element < columns; ++element)
            data[element] = (String) rr.get(element);
        return data;
    }

    /**
     * Only the first character counts, in any case: "1", "S..." or "Y..." (e.g. "yes") is enabled.
     * Null, empty or anything else is not.
     */
    public static boolean isEnabled(String data) {
        boolean enable = false;
        if (data != null) {
            if (data.toUpperCase().startsWith("1") ||
                data.toUpperCase().startsWith("S") ||
                data.toUpperCase().startsWith("Y") ) 
                enable = true;
        }
        return enable;

    }
    /**
     * Logs every parameter, then each table with one debug line per row and each field in
     * brackets.
     */
    protected void trace() {
        Iterator paramIterator = parameters.entrySet().iterator();
        while(paramIterator.hasNext()) {
            Map.Entry e = (Map.Entry) paramIterator.next();
            logger.debug("Param " + e.getKey() + " : " + e.getValue());
        }
        Iterator tableIterator = tables.entrySet().iterator();
        while(tableIterator.hasNext()) {
            Map.Entry e = (Map.Entry) tableIterator.next();
            logger.debug("Table " + e.getKey());
            ArrayList table = (ArrayList) e.getValue();
            for(int rows=0;rows<table.size();rows++) {
                ArrayList row = (ArrayList)table.get(rows);
                String aux = " row " + rows + ": ";
                for(int col=0;col<row.size();col++) {
                    aux += "[" + row.get(col)+"] ";
                }
                logger.debug(aux);
            }
        }
    }
}
