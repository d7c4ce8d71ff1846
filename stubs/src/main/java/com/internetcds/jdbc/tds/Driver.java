package com.internetcds.jdbc.tds;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hsqldb.jdbc.JDBCDriver;

/**
 * Stand-in for the FreeTDS JDBC driver com.internetcds.jdbc.tds.Driver (SQL Server), which the
 * source generators of 001_fwk (EntityMaker, EntityReferenceMaker) load to read the data
 * dictionary. It accepts jdbc:freetds:sqlserver://HOST[:PORT]/DATABASE and hands on to the
 * embedded in-memory HSQLDB database DATABASE, whose text comparisons ignore case as SQL Server's
 * default collation does. The first connection to a database runs the statements of the resource
 * /freetds/DATABASE.sql, when there is one. Queries may use the SQL Server forms the generators
 * send: string literals in double quotes, EXEC sp_pkeys @table_name = N'x' (the primary key
 * columns of table x) and EXEC sp_fkeys @fktable_name = N'x' (the foreign keys of table x), both
 * answered from HSQLDB's catalog.
 */
public class Driver implements java.sql.Driver {

    static final String PREFIX = "jdbc:freetds:sqlserver://";

    static final Pattern EXEC = Pattern.compile(
        "\\s*EXEC\\s+(sp_pkeys\\s+@table_name|sp_fkeys\\s+@fktable_name)\\s*=\\s*N?'([^']*)'\\s*;?\\s*",
        Pattern.CASE_INSENSITIVE);

    static final Pattern DOUBLE_QUOTED = Pattern.compile("\"([^\"]*)\"");

    /** Databases already opened (and so set up) in this JVM */
    static final Set<String> opened = new HashSet<>();

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String database = url.substring(url.indexOf('/', PREFIX.length()) + 1);
        if (database.indexOf(';') != -1) {
            database = database.substring(0, database.indexOf(';'));
        }
        Connection connection = new JDBCDriver().connect("jdbc:hsqldb:mem:" + database + ";sql.ignore_case=true", info);
        synchronized (opened) {
            if (opened.add(database)) {
                runScript(connection, "/freetds/" + database + ".sql");
            }
        }
        return (Connection) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class[] {Connection.class},
            (proxy, method, args) -> {
                Object result = invoke(connection, method, args);
                if (method.getName().equals("createStatement") && method.getParameterCount() == 0) {
                    return statement((Statement) result, connection.getMetaData());
                }
                return result;
            });
    }

    /**
     * Wraps an HSQLDB statement so that executeQuery reads the SQL Server forms
     */
    static Statement statement(Statement statement, DatabaseMetaData metaData) {
        return (Statement) Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class[] {Statement.class},
            (proxy, method, args) -> {
                if (method.getName().equals("executeQuery")) {
                    String sql = (String) args[0];
                    Matcher exec = EXEC.matcher(sql);
                    if (exec.matches()) {
                        // SQL Server names are case-insensitive; HSQLDB keeps unquoted names in upper case
                        String table = exec.group(2).toUpperCase();
                        return exec.group(1).toLowerCase().startsWith("sp_pkeys")
                            ? metaData.getPrimaryKeys(null, null, table)
                            : metaData.getImportedKeys(null, null, table);
                    }
                    args[0] = DOUBLE_QUOTED.matcher(sql).replaceAll(m -> Matcher.quoteReplacement(
                        "'" + m.group(1).replace("'", "''") + "'"));
                }
                return invoke(statement, method, args);
            });
    }

    static Object invoke(Object target, java.lang.reflect.Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * Runs the ';'-separated statements of a resource ("--" lines are comments), if it exists
     */
    static void runScript(Connection connection, String resource) throws SQLException {
        try (InputStream in = Driver.class.getResourceAsStream(resource)) {
            if (in == null) {
                return;
            }
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^\\s*--.*$", "");
            try (Statement statement = connection.createStatement()) {
                for (String sql : script.split(";")) {
                    if (!sql.isBlank()) {
                        statement.execute(sql);
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new SQLException("Can't read " + resource, e);
        }
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 0;
    }

    public int getMinorVersion() {
        return 1;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
