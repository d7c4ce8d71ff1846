/*
 * Generates Java source text for an entity reference class keyed by a database table's primary key
 * columns. connectDB reads the table's primary key names, a physical-to-logical column name map
 * and the logical table name, sets classNameString, and returns one FieldEntity per key column.
 * That list must be stored in vector before getClassString is called. getClassString then joins
 * the output of the generate and method helpers, each of which walks vector in the same order, so
 * placeholder positions in the generated select line up with the generated prepared-statement
 * setters. main does this for one table named on the command line and prints the result.
 */
package com.norvimex.fwk.util.file4690.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class EntityReferenceMaker {
    /**
     * Class name prefix. connectDB replaces it with the table's logical name or, when that is null
     * or blank, with the table name. Every generated type name is this prefix plus a suffix such
     * as "EntityReference" or "Entity".
     */
    String classNameString = "";
    /**
     * Physical table name, spliced unchanged into each query connectDB runs and into the select
     * text of the generated class.
     */
    String tableString = "";
    /**
     * FieldEntity list for the primary key columns, in result-set column order. It is empty by
     * default, and when empty the equals, hashCode and toString generators return an empty string.
     */
    Vector vector = new Vector();
    /**
     * Filled by connectDB with physical column name to logical name, using the physical name when
     * the logical one is null. Each key field's alias is looked up here.
     */
    Hashtable fieldHashtable = new Hashtable();

    /**
     * Assembles the whole class: package, header comment and imports, then fields, constructor,
     * setters, getters and the remaining methods in a fixed order, each part carrying its own
     * trailing line breaks. The header's creation date is the current time, so two calls give
     * different text.
     */
    public String getClassString() {
        return new StringBuffer().append("package ").append(Maker.packageString).append("; \r\n").append("/** \r\n").append(" * Creation date: ").append(new Date()).append(" \r\n")
            .append(" * @author: Juan Perez \r\n").append(" */ \r\n")
            .append("import java.sql.PreparedStatement; \r\n").append("import java.sql.SQLException; \r\n")
            .append("import java.sql.Timestamp; \r\n").append("import java.sql.ResultSet; \r\n")
            .append("import java.text.SimpleDateFormat; \r\n").append("import java.util.*;  \r\n")
            .append("import ar.com.synthesis.file.*; \r\n").append("import ar.com.synthesis.xml.*;  \r\n")
            .append("import ar.com.synthesis.sql.*;  \r\n").append("import ar.com.synthesis.util.*; \r\n")
            .append("import ar.com.synthesis.entity.EntityReference; \r\n")
            .append("import ar.com.synthesis.entity.Entity; \r\n").append("   \r\n").append("public class ")
            .append(classNameString).append("EntityReference extends EntityReference {  \r\n").append("   \r\n")
            .append(this.generateField()).append(this.generateConstructor()).append(this.generateSetter()).append(this.generateGetter())
            .append(this.methodEquals()).append(this.methodHashCode()).append(this.methodgetEntityFactory())
            .append(this.methodSetSelectPreparedStatement()).append(this.methodGetSelectString()).append(this.methodGetStatementString())
            .append(this.methodSetSelectFromResultSet()).append(this.methodToString()).append("   \r\n").append("}  \r\n")
            .toString();
    }

    /**
     * Emits one protected field per key column, typed by javaString and named by the lowercased
     * alias, initialized to the text EntityMaker.getReturnType returns for that field, then a
     * blank line.
     */
    public String generateField() {
        String _string = "";
        for (int _iIndex = 0; _iIndex < vector.size(); _iIndex++) {
            FieldEntity _fieldEntity = (FieldEntity)vector.elementAt(_iIndex);
            _string = new StringBuffer().append(_string).append("\tprotected ").append(_fieldEntity.javaString).append("   ")
                .append(EntityMaker.toLowerCase(_fieldEntity.aliasString)).append(" = ").append(EntityMaker.getReturnType(_fieldEntity)).append(";\r\n")
                .toString();
        }
        _string = new StringBuffer().append(_string).append("\r\n").toString();
        return _string;
    }

    /**
     * Emits one getter per field, named "get" plus the proper-cased alias and returning the
     * lowercased-alias field that generateField declared.
     */
    public String generateGetter() {
        String _string = "";
        for (int _iIndex = 0; _iIndex < vector.size(); _iIndex++) {
            FieldEntity _fieldEntity = (FieldEntity)vector.elementAt(_iIndex);
            _string = new StringBuffer().append(_string).append("\tpublic ").append(_fieldEntity.javaString).append(" get")
                .append(EntityMaker.toProperCase(_fieldEntity.aliasString)).append("() {\r\n").toString();
            _string = new StringBuffer().append(_string).append("\t\t return ").append(EntityMaker.toLowerCase(_fieldEntity.aliasString)).append(";\r\n")
                .toString();
            _string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
        }
        _string = new StringBuffer().append(_string).append("\r\n").toString();
        return _string;
    }

    /**
     * The setter parameter is the field name with a leading underscore, so the generated
     * assignment needs no "this." to tell the two apart.
     */
    public String generateSetter() {
        String _string = "";
        for (int _iIndex = 0; _iIndex < vector.size(); _iIndex++) {
            FieldEntity _fieldEntity = (FieldEntity)vector.elementAt(_iIndex);
            _string = new StringBuffer().append(_string).append("\tpublic void set").append(EntityMaker.toProperCase(_fieldEntity.aliasString))
                .append("(").append(_fieldEntity.javaString).append(" _").append(EntityMaker.toLowerCase(_fieldEntity.aliasString)).append(") {\r\n")
                .toString();
            _string = new StringBuffer().append(_string).append("\t\t").append(EntityMaker.toLowerCase(_fieldEntity.aliasString)).append(" = _").append(EntityMaker.toLowerCase(_fieldEntity.aliasString)).append(";\r\n")
                .toString();
            _string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
        }
        _string = new StringBuffer().append(_string).append("\r\n").toString();
        return _string;
    }

    public String generateConstructor() {
        return new StringBuffer().append("\tpublic ").append(classNameString).append("EntityReference(){ \r\n").append(" \t} \r\n")
            .append(" \r\n").toString();
    }

    /**
     * Returns call text such as "getX()", where X is the proper-cased alias of the field at that
     * vector index. It is used wherever generated code reads a key value.
     */
    public String methodGet(int _iIndex) {
        FieldEntity _fieldEntity = (FieldEntity)vector.elementAt(_iIndex);
        return new StringBuffer().append("get").append(EntityMaker.toProperCase(_fieldEntity.aliasString)).append("()").toString();
    }

    /**
     * Like methodGet, but places _argumentString as the single argument, giving text such as
     * "setX(expr)".
     */
    public String methodSet(int _iIndex, String _argumentString) {
        FieldEntity _fieldEntity = (FieldEntity)vector.elementAt(_iIndex);
        return new StringBuffer().append("set").append(EntityMaker.toProperCase(_fieldEntity.aliasString)).append("(").append(_argumentString)
            .append(")").toString();
    }

    /**
     * The generated equals compares every key field with EntityUtilities.equals, joined by &&. The
     * cast sits inside the try, so a wrong-type argument fails there and a null argument fails on
     * its first getter call. Either way the catch swallows it and the method returns false.
     */
    public String methodEquals() {
        if (vector.size() == 0) {
            return "";
        } else {
            String _classNameString = new StringBuffer().append(classNameString).append("EntityReference").toString();
            String _string = "\tpublic boolean equals(Object _object) {\r\n";
            _string = new StringBuffer().append(_string).append("\t\ttry {\r\n").toString();
            // The generated local variable is the lowercased class name with an underscore prefix,
            // and it is referenced again in each comparison below.
            _string = new StringBuffer().append(_string).append("\t\t\t").append(_classNameString).append(" _").append(EntityMaker.toLowerCase(_classNameString))
                .append(" = (").append(_classNameString).append(") _object; \r\n").toString();
            _string = new StringBuffer().append(_string).append("\t\t\tif ( ").toString();
            for (int _iIndex = 0; _iIndex < vector.size(); _iIndex++) {
                if (_iIndex != 0) {
                    _string = new StringBuffer().append(_string).append("\t\t\t\t").toString();
                }
                _string = new StringBuffer().append(_string).append("EntityUtilities.equals(").append(methodGet(_iIndex)).append(", _")
                    .append(EntityMaker.toLowerCase(_classNameString)).append(".").append(methodGet(_iIndex)).append(") && \r\n")
                    .toString();
            }
            // Each condition ends with ") && \r\n". Cutting the last five characters drops "&&
            // \r\n" and keeps the getter's closing parenthesis and a space before ") {" closes the
            // if.
            _string = _string.substring(0, _string.length() - 5);
            _string = new StringBuffer().append(_string).append(") {\r\n").toString();
            _string = new StringBuffer().append(_string).append("\t\t\t\t return true;\r\n").toString();
            _string = new StringBuffer().append(_string).append("\t\t\t}\r\n").toString();
            _string = new StringBuffer().append(_string).append("\t\t\r\n").toString();
            _string = new StringBuffer().append(_string).append("\t\t}\r\n").toString();
            _string = new StringBuffer().append(_string).append("\t\tcatch(Exception _exception) {\r\n").toString();
            _string = new StringBuffer().append(_string).append("\t\t}\r\n").toString();
            _string = new StringBuffer().append(_string).append("\t\treturn false;\r\n").toString();
            _string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
            return _string;
        }
    }

    /**
     * The generated hashCode sums EntityUtilities.hashCode over each key getter, in the same field
     * order equals uses.
     */
    public String methodHashCode() {
        if (vector.size() == 0) {
            return "";
        }
        String _string = "\tpublic int hashCode() {\r\n";
        _string = new StringBuffer().append(_string).append("\t\t return ").toString();
        for (int _iIndex = 0; _iIndex < vector.size(); _iIndex++) {
            _string = new StringBuffer().append(_string).append("EntityUtilities.hashCode(").append(methodGet(_iIndex)).append(") + ")
                .toString();
        }
        // Each term ends with ") + ", so dropping two characters removes "+ " and leaves a space
        // before the semicolon. For fields A and B the result is "return
        // EntityUtilities.hashCode(getA()) + EntityUtilities.hashCode(getB()) ;".
        _string = new StringBuffer().append(_string.substring(0, _string.length() - 2)).append(";\r\n").toString();
        _string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
        return _string;
    }

    /**
     * The generated factory pairs the reference with its entity class, named prefix plus "Entity".
     */
    public String methodgetEntityFactory() {
        String _string = "\tpublic Entity getEntityFactory() {\r\n";
        _string = new StringBuffer().append(_string).append("\t\treturn new ").append(classNameString).append("Entity();\r\n").toString();
        _string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
        return _string;
    }

    /**
     * Binds each key value to the placeholders of getSelectString. _iCount starts at 1 because
     * JDBC parameter indexes are 1-based, and since both methods walk vector in the same order,
     * parameter n matches the nth "= ?".
     */
    public String methodSetSelectPreparedStatement() {
        String _string = "\tprotected void setSelectPreparedStatement(PreparedStatement _preparedStatement) throws SQLException { \r\n";
        int _iCount = 1;
        for (int _iIndex = 0; _iIndex < vector.size(); _iIndex++) {
            FieldEntity _fieldEntity = (FieldEntity)vector.elementAt(_iIndex);
            String _parameterString = methodGet(_iIndex);
            String _preparedStirng = "";
            // Wrapper and date values are converted before binding. An "ID" field becomes
            // getX().getValue(), and a java.util.Date field becomes new
            // Timestamp(getX().getTime()). Other types pass the getter result directly.
            if (_fieldEntity.javaString.equals("ID") || _fieldEntity.javaString.equals("IntWrapper")) {
                _parameterString = new StringBuffer().append(_parameterString).append(".getValue()").toString();
            } else if (_fieldEntity.javaString.equals("ShortWrapper")) {
                _parameterString = new StringBuffer().append(_parameterString).append(".getShortValue()").toString();
            } else if (_fieldEntity.javaString.equals("FloatWrapper")) {
                _parameterString = new StringBuffer().append(_parameterString).append(".getFloatValue()").toString();
            } else if (_fieldEntity.javaString.equals("java.util.Date")) {
                _parameterString = new StringBuffer().append("new Timestamp(").append(_parameterString).append(".getTime())").toString();
            }
            // The setter name is "set" plus typeString, the same suffix
            // methodSetSelectFromResultSet uses for its getter.
            _preparedStirng = new StringBuffer().append("\t\t_preparedStatement.set").append(_fieldEntity.typeString).append("(").append(_iCount)
                .append(", ").append(_parameterString).append("); \r\n").toString();
            // A null check is added only for columns whose metadata nullability is 1
            // (columnNullable) and whose FieldEntity has bObject set. It calls setNull with the
            // column's java.sql.Types code; other columns bind directly.
            if ((_fieldEntity.iNull == 1) && (_fieldEntity.bObject)) {
                _string = new StringBuffer().append(_string).append("\t\tif (").append(methodGet(_iIndex)).append("== null) {\r\n")
                    .toString();
                _string = new StringBuffer().append(_string).append("\t\t\t_preparedStatement.setNull(").append(_iCount).append(", ")
                    .append(_fieldEntity.iType).append(");").toString();
                _string = new StringBuffer().append(_string).append("\t\t}\r\n").toString();
                _string = new StringBuffer().append(_string).append("\t\telse {\r\n").toString();
                _string = new StringBuffer().append(_string).append("\t").append(_preparedStirng).toString();
                _string = new StringBuffer().append(_string).append("\t\t}\r\n").toString();
            } else {
                _string = new StringBuffer().append(_string).append(_preparedStirng).toString();
            }
            _iCount++;
        }
        _string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
        return _string;
    }

    /**
     * Builds the key query with one "column = ? and " per field. For columns A and B it yields
     * "select * from T where A = ? and B = ? " inside the generated string literal.
     */
    public String methodGetSelectString() {
        String _string = "\tpublic String getSelectString() { \r\n";
        _string = new StringBuffer().append(_string).append(" \t\treturn \"select * from ").append(tableString).append(" where ").toString();
        for (int _iIndex = 0; _iIndex < vector.size(); _iIndex++) {
            FieldEntity _fieldEntity = (FieldEntity)vector.elementAt(_iIndex);
            _string = new StringBuffer().append(_string).append(_fieldEntity.nameString).append(" = ? and ").toString();
        }
        // Cutting four characters removes the trailing "and ", which relies on at least one column
        // having been appended.
        _string = new StringBuffer().append(_string.substring(0, _string.length() - 4)).append("\";\r\n").toString();
        _string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
        return _string;
    }

    /**
     * Builds the same key query with values inlined instead of placeholders, choosing the literal
     * form by Java type. Integer and short wrappers appear unquoted via getStringValue, dates go
     * through simpleDateFormat and are quoted, and strings are quoted. Float wrappers appear
     * unquoted, booleans become 1 or 0, and anything else is quoted as its string form.
     */
    public String methodGetStatementString() {
        String _string = "\tpublic String getStatementString() { \r\n";
        _string = new StringBuffer().append(_string).append(" \t\treturn \"select * from ").append(tableString).append(" where ").toString();
        for (int _iIndex = 0; _iIndex < vector.size(); _iIndex++) {
            FieldEntity _fieldEntity = (FieldEntity)vector.elementAt(_iIndex);
            String _parameterString = methodGet(_iIndex);
            if (_fieldEntity.javaString.equals("ID") || _fieldEntity.javaString.equals("IntWrapper")
                || _fieldEntity.javaString.equals("ShortWrapper")) {
                _parameterString = new StringBuffer().append(_parameterString).append(".getStringValue()").toString();
                _string = new StringBuffer().append(_string).append(_fieldEntity.nameString).append(" = \" + ").append(_parameterString)
                    .append(" + \" and ").toString();
            } else if (_fieldEntity.javaString.equals("java.util.Date")) {
                _parameterString = new StringBuffer().append("simpleDateFormat.format(").append(_parameterString).append(")").toString();
                _string = new StringBuffer().append(_string).append(_fieldEntity.nameString).append(" = '\" + ").append(_parameterString)
                    .append(" + \"' and ").toString();
            } else if (_fieldEntity.javaString.equals("String")) {
                // Single quotes inside the value are doubled, so a value O'Neil is emitted as
                // 'O''Neil' in the SQL text.
                _string = new StringBuffer().append(_string).append(_fieldEntity.nameString).append(" = '\" + (").append(_parameterString)
                    .append(" == null ? null : ").append(_parameterString).append(".replace(\"'\", \"''\")) + \"' and ").toString();
            } else if (_fieldEntity.javaString.equals("FloatWrapper")) {
                _string = new StringBuffer().append(_string).append(_fieldEntity.nameString).append(" = \" + ").append(_parameterString)
                    .append(".getFloatValue() + \" and ").toString();
            } else if (_fieldEntity.javaString.equals("boolean")) {
                _string = new StringBuffer().append(_string).append(_fieldEntity.nameString).append(" = \" + (").append(_parameterString)
                    .append(" ? 1 : 0) + \" and ").toString();
            } else {
                _string = new StringBuffer().append(_string).append(_fieldEntity.nameString).append(" = '\" + ").append(_parameterString)
                    .append(" + \"' and ").toString();
            }
        }
        // As in methodGetSelectString, the four-character cut drops the trailing "and " and leaves
        // a space before the closing quote.
        _string = new StringBuffer().append(_string.substring(0, _string.length() - 4)).append("\";\r\n").toString();
        _string = new StringBuffer().append(_string).append("\t}  \r\n\r\n").toString();
        return _string;
    }

    /**
     * The generated loader first calls the base class's setSelectFromResultSet, then sets each key
     * field from the column found by physical name. ID, IntWrapper, ShortWrapper and FloatWrapper
     * fields are read through EntityUtilities.get plus the type name, for example
     * EntityUtilities.getID(_resultSet, index). Other fields use the ResultSet getter named by
     * typeString.
     */
    public String methodSetSelectFromResultSet() {
        String _string = "\tpublic void setSelectFromResultSet(ResultSet _resultSet) throws SQLException, NotFoundException{ \r\n";
        _string = new StringBuffer().append(_string).append("\t\tsuper.setSelectFromResultSet(_resultSet); \r\n").toString();
        for (int _iIndex = 0; _iIndex < vector.size(); _iIndex++) {
            FieldEntity _fieldEntity = (FieldEntity)vector.elementAt(_iIndex);
            String _parameterString = new StringBuffer().append("_resultSet.get").append(_fieldEntity.typeString).append("(").append("_resultSet.findColumn(\"").append(_fieldEntity.nameString).append("\")")
                .append(")").toString();
            if (_fieldEntity.javaString.equals("ID") || _fieldEntity.javaString.equals("IntWrapper")
                || _fieldEntity.javaString.equals("ShortWrapper") || _fieldEntity.javaString.equals("FloatWrapper")) {
                _parameterString = new StringBuffer().append("EntityUtilities.get").append(_fieldEntity.javaString).append("(_resultSet ,").append("_resultSet.findColumn(\"").append(_fieldEntity.nameString).append("\")")
                    .append(")").toString();
            }
            // Each value is assigned through the generated setter built by methodSet, not by
            // writing the field directly.
            _string = new StringBuffer().append(_string).append("\t\t").append(methodSet(_iIndex, _parameterString)).append(";\r\n")
                .toString();
        }
        _string = new StringBuffer().append(_string).append("\t}\r\n\r\n").toString();
        return _string;
    }

    /**
     * Opens a connection to Maker.urlString and runs four queries on one statement: primary key
     * column names via sp_pkeys, the logical field name map, an empty select whose metadata gives
     * column types, and the logical table name. Only columns listed as primary keys become
     * FieldEntity objects. The connection is closed in the finally block even when a query throws.
     * A missing driver class is only reported to standard error, and getConnection is still
     * attempted.
     */
    public Vector connectDB() throws Exception {
        String url = Maker.urlString;
        Vector _stringVector = new Vector();
        try {
            Class.forName("com.internetcds.jdbc.tds.Driver");
        } catch (ClassNotFoundException e) {
            System.err.print("ClassNotFoundException: ");
            System.err.println(e.getMessage());
        }
        Connection _connection = DriverManager.getConnection(url, "sa", "");
        try {
        Statement _statement = _connection.createStatement();
        ResultSet _resultSet1 = _statement.executeQuery(new StringBuffer().append("EXEC sp_pkeys @table_name = N'").append(tableString)
            .append("'").toString());
        // COLUMN_NAME values are later matched against metadata column names by exact,
        // case-sensitive String equality, through Vector.contains.
        while (_resultSet1.next()) {
            _stringVector.addElement(_resultSet1.getString("COLUMN_NAME"));
        }
        _resultSet1.close();
        ResultSet _fieldResultSet = _statement.executeQuery(new StringBuffer()
            .append("select distinct NM_FLD, NM_FLD_LGC from co_doc_fld where nm_tbl = \"")
            .append(tableString).append("\";").toString());
        while (_fieldResultSet.next()) {
            String _fieldString = _fieldResultSet.getString("NM_FLD");
            String _logicalFieldString = _fieldResultSet.getString("NM_FLD_LGC");
            if (_logicalFieldString == null) {
                _logicalFieldString = _fieldString;
            }
            fieldHashtable.put(_fieldString, _logicalFieldString);
        }
        // Empty result, only the column metadata is read
        ResultSet _resultSet = _statement.executeQuery(new StringBuffer().append("select * from ").append(tableString).append(" where 1=2").toString());
        ResultSetMetaData _resultSetMetaData = _resultSet.getMetaData();
        int _iCount = _resultSetMetaData.getColumnCount();
        Vector _vector = new Vector();
        for (int _iIndex = 1; _iIndex <= _iCount; _iIndex++) {
            FieldEntity _fieldentity = new FieldEntity();
            _fieldentity.nameString = _resultSetMetaData.getColumnName(_iIndex);
            // Columns not returned by sp_pkeys are skipped entirely, so the returned vector holds
            // only key columns, in table column order.
            if (_stringVector.contains(_fieldentity.nameString)) {
                _fieldentity.iType = _resultSetMetaData.getColumnType(_iIndex);
                _fieldentity.typeString = EntityMaker.convert(_fieldentity.iType);
                _fieldentity.iNull = _resultSetMetaData.isNullable(_iIndex);
                _fieldentity.bIdentity = _resultSetMetaData.isAutoIncrement(_iIndex);
                // convertJavaType reads iType, so the type code must be set before this call.
                _fieldentity.javaString = convertJavaType(_fieldentity);
                EntityMaker.getReturnType(_fieldentity);
                // The alias is the logical name from fieldHashtable when present, and otherwise
                // the physical column name.
                String _fieldString = (String)this.fieldHashtable.get(_fieldentity.nameString);
                if (_fieldString != null) {
                    _fieldentity.aliasString = _fieldString;
                } else {
                    _fieldentity.aliasString = _fieldentity.nameString;
                }
                _fieldentity.bReadOnly = _resultSetMetaData.isReadOnly(_iIndex);
                _vector.addElement(_fieldentity);
            }
        }
        _resultSet.close();
        ResultSet _tableResultSet = _statement.executeQuery(new StringBuffer().append("select distinct* from co_doc_tbl where nm_tbl = \"").append(tableString)
            .append("\";").toString());
        // Only the first matching row is read. If there is none, or its NM_TBL_LGC is null or
        // blank, the table name itself becomes the class prefix.
        if (_tableResultSet.next()) {
            classNameString = _tableResultSet.getString("NM_TBL_LGC");
        }
        if ((classNameString == null) || (classNameString.trim().length() == 0)) {
            classNameString = tableString;
        }
        // The statement is closed here only on the normal path, while the finally block closes the
        // connection in every case.
        _statement.close();
        return _vector;
        } finally {
            _connection.close();
        }
    }

    /**
     * Maps a java.sql.Types code to the Java type name used in generated code. TINYINT and
     * SMALLINT both give ShortWrapper, every decimal and floating kind gives FloatWrapper, and
     * DATE and TIMESTAMP both give java.util.Date. Any unlisted code gives an empty string. The
     * returned name also selects branches in methodSetSelectPreparedStatement,
     * methodGetStatementString and methodSetSelectFromResultSet.
     */
    public String convertJavaType(FieldEntity _fieldEntity) {
        String _string = "";
        switch (_fieldEntity.iType) {
            case Types.BIT:
                _string = "boolean";
                break;
            case Types.TINYINT:
                _string = "ShortWrapper";
                break;
            case Types.BIGINT:
                _string = "BigDecimal";
                break;
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                _string = "String";
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                _string = "FloatWrapper";
                break;
            case Types.INTEGER:
                _string = "ID";
                break;
            case Types.SMALLINT:
                _string = "ShortWrapper";
                break;
            case Types.DATE:
                _string = "java.util.Date";
                break;
            case Types.TIME:
                _string = "Time";
                break;
            case Types.TIMESTAMP:
                _string = "java.util.Date";
                break;
            default:
                break;
        }
        return _string;
    }

    /**
     * The generated toString lists each key as alias = [value], joined by + and line breaks. For
     * fields A and B it produces text like "A = [1], B = [2], ", ending with a comma and a space.
     */
    public String methodToString() {
        if (vector.size() == 0) {
            return "";
        }
        String _entityString = new StringBuffer().append(classNameString).append("Entity").toString();
        String _string = "\tpublic String toString () {\r\n";
        _string = new StringBuffer().append(_string).append("\t\t  return ").toString();
        for (int _iIndex = 0; _iIndex < vector.size(); _iIndex++) {
            FieldEntity _fieldEntity = (FieldEntity)vector.elementAt(_iIndex);
            if (_iIndex != 0) {
                _string = new StringBuffer().append(_string).append(" + \r\n\t\t\t").toString();
            }
            _string = new StringBuffer().append(_string).append(" \"").append(_fieldEntity.aliasString).append(" = [\" + ")
                .append(methodGet(_iIndex)).append("+ \"], \" ").toString();
        }
        _string = new StringBuffer().append(_string).append(";\r\n\t}\r\n ").toString();
        return _string;
    }

    /**
     * Expects the table name as the first argument. It fetches the table's key fields (which also
     * sets classNameString), stores them in vector, and prints the generated class to standard
     * output.
     */
    public static void main(String[] _aArgumentString) throws Exception {
        String _pathString = "..\\arts\\entity\\";
        EntityReferenceMaker _entityReferenceMaker = new EntityReferenceMaker();
        _entityReferenceMaker.tableString = _aArgumentString[0];
        _entityReferenceMaker.vector = _entityReferenceMaker.connectDB();
        System.out.println(_entityReferenceMaker.getClassString());
    }
}
