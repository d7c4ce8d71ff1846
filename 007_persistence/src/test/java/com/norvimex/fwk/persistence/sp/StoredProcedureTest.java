/*
 * Runs two HSQLDB procedures through the framework's stored-procedure classes, with parameters
 * described by FieldParameter entries that tie bean properties to datatypes and positions. Each
 * test gets a connection to in-memory database p4. Before each test, table sp_item is created with
 * three rows, along with the procedures items_from and add_qty; after each test, everything is
 * dropped and the connection closed. One test collects result-set rows as Bean objects, one reads
 * an OUT parameter into a Bean, and one expects StoredProcedureException for a missing input or an
 * unknown datatype name.
 */
package com.norvimex.fwk.persistence.sp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.norvimex.fwk.persistence.sp.config.FieldParameter;
import com.norvimex.fwk.persistence.sp.impl.BaseStoredProcedure;
import com.norvimex.fwk.persistence.sp.impl.CallableStoredProcedure;
import com.norvimex.fwk.persistence.sp.impl.OracleSPStatementGenerator;
import com.norvimex.fwk.persistence.sp.impl.SQLServerSPStatementGenerator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Stored procedures on HSQLDB, through BaseStoredProcedure and CallableStoredProcedure. */
class StoredProcedureTest {

	/** Input and output bean of the procedures. */
	public static class Bean {
		/**
		 * These property names are the map values used by field(): minQty feeds items_from, a and
		 * b feed add_qty, total receives its OUT value, and name and qty receive result-set
		 * columns.
		 */
		private Integer minQty;
		private Integer a;
		private Integer b;
		private Integer total;
		private String name;
		private Integer qty;

		public Integer getMinQty() { return minQty; }
		public void setMinQty(Integer minQty) { this.minQty = minQty; }
		public Integer getA() { return a; }
		public void setA(Integer a) { this.a = a; }
		public Integer getB() { return b; }
		public void setB(Integer b) { this.b = b; }
		public Integer getTotal() { return total; }
		public void setTotal(Integer total) { this.total = total; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Integer getQty() { return qty; }
		public void setQty(Integer qty) { this.qty = qty; }
	}

	/**
	 * Opened afresh before each test and closed after it.
	 */
	private Connection connection;

	@BeforeEach
	void createProcedures() throws Exception {
		connection = DriverManager.getConnection("jdbc:hsqldb:mem:p4", "SA", "");
		Statement statement = connection.createStatement();
		statement.execute("CREATE TABLE sp_item (name VARCHAR(20), qty INT)");
		statement.execute("INSERT INTO sp_item VALUES ('nut', 1), ('bolt', 5), ('gear', 9)");
		statement.execute("CREATE PROCEDURE items_from(IN minqty INT) READS SQL DATA DYNAMIC RESULT SETS 1 "
				+ "BEGIN ATOMIC DECLARE result CURSOR WITH RETURN FOR "
				+ "SELECT name, qty FROM sp_item WHERE qty >= minqty ORDER BY name; OPEN result; END");
		statement.execute("CREATE PROCEDURE add_qty(IN a INT, IN b INT, OUT total INT) "
				+ "BEGIN ATOMIC SET total = a + b; END");
		statement.close();
	}

	@AfterEach
	void dropDatabase() throws Exception {
		// Dropping the schema removes the table and both procedures, so the next test's setup can
		// create them again in the same named in-memory database.
		connection.createStatement().execute("DROP SCHEMA PUBLIC CASCADE");
		connection.close();
	}

	/**
	 * map names the Bean property. datatype names the type by a short name or, as one test shows,
	 * by a class name. The position is passed as a string because setIndex takes one.
	 */
	private static FieldParameter field(String map, String datatype, int index) {
		FieldParameter fieldParameter = new FieldParameter();
		fieldParameter.setMap(map);
		fieldParameter.setDatatype(datatype);
		fieldParameter.setIndex(String.valueOf(index));
		return fieldParameter;
	}

	@Test
	void resultSetRowsGoToOneRowObjectEach() {
		BaseStoredProcedure procedure = new BaseStoredProcedure();
		procedure.setName("items_from");
		procedure.setStatementGenerator(new SQLServerSPStatementGenerator());
		procedure.setConfiguredInputParameters(Arrays.asList(field("minQty", "Integer", 1)));
		procedure.setConfiguredOutputParameters(Arrays.asList(field("name", "String", 2), field("qty", "Integer", 3)));
		procedure.setOutputRowObject(new Bean());
		Bean input = new Bean();
		input.setMinQty(Integer.valueOf(5));

		// callStatement fills this list with one Bean per result-set row, copied from the
		// configured row object.
		List rows = new ArrayList();
		procedure.callStatement(connection, input, rows);

		// With minQty 5, only bolt (5) and gear (9) pass qty >= 5, and ORDER BY name puts bolt
		// first, so two rows come back.
		assertEquals(2, rows.size());
		assertEquals("bolt", ((Bean) rows.get(0)).getName());
		assertEquals(Integer.valueOf(9), ((Bean) rows.get(1)).getQty());
	}

	@Test
	void outParametersGoToTheOutputBean() {
		CallableStoredProcedure procedure = new CallableStoredProcedure();
		procedure.setName("add_qty");
		procedure.setStatementGenerator(new OracleSPStatementGenerator());
		procedure.setConfiguredInputParameters(Arrays.asList(field("a", "Integer", 1),
				field("b", "com.norvimex.fwk.persistence.sp.types.IntegerType", 2)));
		procedure.setConfiguredOutputParameters(Arrays.asList(field("total", "Integer", 3)));
		Bean input = new Bean();
		input.setA(Integer.valueOf(2));
		input.setB(Integer.valueOf(40));
		Bean output = new Bean();

		// The procedure computes 2 + 40, and the configured OUT parameter at position 3 writes it
		// into output.total.
		procedure.callStatement(connection, input, output);

		assertEquals(Integer.valueOf(42), output.getTotal());
	}

	@Test
	void missingInputOrUnknownDatatypeFailsTheCall() {
		CallableStoredProcedure procedure = new CallableStoredProcedure();
		procedure.setName("add_qty");
		procedure.setStatementGenerator(new OracleSPStatementGenerator());
		procedure.setConfiguredInputParameters(Arrays.asList(field("a", "Integer", 1), field("b", "Integer", 2)));
		procedure.setConfiguredOutputParameters(Arrays.asList(field("total", "NoSuch", 3)));
		Bean input = new Bean();
		input.setA(Integer.valueOf(2));
		// The first call runs with b still unset.
		assertThrows(StoredProcedureException.class, () -> procedure.callStatement(connection, input, new Bean()));
		input.setB(Integer.valueOf(3));
		// Both inputs are now set, leaving the unknown output datatype NoSuch as the part that
		// fails.
		assertThrows(StoredProcedureException.class, () -> procedure.callStatement(connection, input, new Bean()));
	}
}
