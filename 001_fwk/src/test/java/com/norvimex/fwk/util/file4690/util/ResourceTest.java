/*
 * Writes one arts.xml holding processes, a resource manager section, servers with caches, a
 * report, accounts and a servlet. Resource and each of its subclasses reads its own part, chosen
 * by id. The tests check property inheritance and validation, the values each holder exposes, and
 * the output of the plain-text and HTML print jobs for the report's rows.
 */
package com.norvimex.fwk.util.file4690.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvimex.fwk.util.file4690.file.DelimitedRecord;
import com.norvimex.fwk.util.file4690.file.Record;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * XML resources and report printing.
 */
class ResourceTest {

    @TempDir
    Path dir;

    /**
     * The keys markup is inserted as given, so one property can carry several key elements,
     * followed by one value element per value.
     */
    static String property(String keys, String... values) {
        StringBuilder builder = new StringBuilder("<properties>").append(keys);
        for (String value : values) {
            builder.append("<value>").append(value).append("</value>");
        }
        return builder.append("</properties>").toString();
    }

    /**
     * The report's PRINTER property points at a "printer" file in the temp directory, which the
     * plain-text print job writes to.
     */
    String config() throws Exception {
        String field = "<type>com.norvimex.fwk.util.file4690.file.StringType</type>";
        return Files.writeString(dir.resolve("arts.xml"), "<arts>"
            + "<process id=\"GLOBAL\">" + property("<key>LEVEL</key>", "1") + property("<key>SHOP</key>", "9")
            + "</process>"
            + "<process id=\"UPLOAD\">" + property("<key>PROCESS</key>", "A", "B") + property("<key>LEVEL</key>", "2")
            + property("<key>PAGO</key><key>VENTA</key>", "EF")
            + "<action name=\"a1\" class=\"C1\"/><action name=\"a2\" class=\"C2\" runtime=\"false\"/></process>"
            + "<resourcemanager id=\"UPLOAD\"><action name=\"r1\" class=\"R1\"/></resourcemanager>"
            + "<process id=\"RESOURCEMANAGER\">"
            + "<server name=\"s1\" class=\"S1\" status=\"true\" process=\"true\" runtime=\"false\" startprocess=\"true\">"
            + "<cache name=\"c1\" class=\"K1\" type=\"LRU\" size=\"10\" status=\"true\"/>"
            + "<cache name=\"c2\" size=\"x\" status=\"false\"/></server>"
            + "<server name=\"s2\" class=\"S2\" status=\"false\"/></process>"
            + "<report id=\"SECCIONES\">" + property("<key>PRINTER</key>", dir.resolve("printer").toString())
            + "<query>select code, name from section</query><delimiter>;</delimiter>"
            + "<field><name>CODE</name>" + field + "<position>1</position></field>"
            + "<field><name>NAME</name>" + field + "<position>2</position></field>"
            + "<parameter><class>java.lang.String</class><method>getCode</method><type>S</type></parameter>"
            + "<rule><column>2</column><sum>true</sum></rule><header>Seccion<method>getName</method></header></report>"
            + "<process id=\"ACCOUNTS\"><select name=\"s\" query=\"q1\" action=\"add\">"
            + "<parameter><class>C</class><method>m</method></parameter>"
            + "<evaluate position=\"3\"><key>k</key><value>v</value></evaluate></select>"
            + "<account code=\"100\" description=\"Caja\"><value>1</value>"
            + "<lookfor position=\"1\"><value>x</value><value>y</value></lookfor></account></process>"
            + "<servlet id=\"LIST\" processname=\"UPLOAD\"><filter name=\"f\" reportname=\"SECCIONES\" url=\"/u\">"
            + "<fieldfilter name=\"CODE\" description=\"Codigo\"><class>C</class><type>T</type>"
            + "<option key=\"1\" value=\"uno\"/></fieldfilter></filter></servlet>"
            + "</arts>").toString();
    }

    @Test
    void resourceLoadsProcessPropertiesOverTheGlobalOnes() throws Exception {
        Resource resource = new Resource(config(), "UPLOAD");

        // UPLOAD's LEVEL of 2 overrides GLOBAL's 1, and SHOP, defined only in GLOBAL, is still
        // found with 9.
        assertEquals("2", resource.getProperty("LEVEL"));
        assertEquals("9", resource.getProperty("SHOP"));
        assertEquals(Arrays.asList("A", "B"), resource.getResourceVector("PROCESS"));
        // getResourcePagosVector finds the property declared with both keys, PAGO and VENTA.
        assertEquals(Arrays.asList("EF"), resource.getResourcePagosVector("PAGO", "VENTA"));
        // For PROCESS, which holds two values, getProperty with a default returns the default.
        assertEquals("none", resource.getProperty("PROCESS", "none"));
        resource.validProperty("PROCESS", "B");
        // validProperty accepts a value listed for the property and throws NotValidException for
        // an unlisted one. A property that is absent with no default throws NotFoundException.
        assertThrows(NotValidException.class, () -> resource.validProperty("PROCESS", "C"));
        assertThrows(NotFoundException.class, () -> resource.getProperty("MISSING"));
    }

    @Test
    void resourceSubclassesReadTheirElements() throws Exception {
        String config = config();

        ServerResource servers = new ServerResource(config, "RESOURCEMANAGER");
        // Only s1 is counted, since s2 has status false. Likewise only cache c1 is counted, since
        // c2 has status false and a non-numeric size.
        assertEquals(1, servers.getServerCount());
        ServerResource.ServerHolder server = servers.getServer(0);
        assertEquals("S1", server.getClassString());
        assertTrue(server.isProcess() && server.isStartProcess() && !server.isRunTime());
        assertEquals(1, server.getCacheHolderCount());
        assertEquals(10, server.getCacheHolder(0).getSize());
        // getStatistics returns 5000 although the cache element sets no such attribute.
        assertEquals(5000, server.getCacheHolder(0).getStatistics());

        ActionResource actions = new ActionResource(config, "UPLOAD");
        // The count is 3 because the two UPLOAD actions come first and the resourcemanager action
        // with the same id, r1, follows at index 2.
        assertEquals(3, actions.getActionCount());
        assertEquals("C1", actions.getAction(0).getClassString());
        assertFalse(actions.getAction(1).isRunTime());
        assertEquals("r1", actions.getAction(2).getActionName());

        ReportResource report = new ReportResource(config, "SECCIONES");
        assertEquals("select code, name from section", report.getQuery());
        // The report's two delimited fields form its record structure.
        assertEquals(2, report.getRecordStructure().getLength());
        assertEquals("getCode", report.getParameter(0).getMethodString());
        assertEquals("true", report.getRule(0).getSumString());
        assertEquals("Seccion", report.getHeader(0).getHeaderString());
        assertEquals("getName", report.getHeader(0).getMethodString());

        AccountResource accounts = new AccountResource(config, "ACCOUNTS");
        AccountResource.SelectHolder select = accounts.getSelectHolder(0);
        assertEquals("q1", select.getQueryString());
        assertEquals("m", select.getParameter(0).getMethodString());
        assertEquals("k", select.getEvaluatePosition(3).getKeyString());
        // getEvaluateValue works in reverse: given the value "v", it returns the position 3
        // declared for it.
        assertEquals(3, select.getEvaluateValue("v"));
        AccountResource.AccountHolder account = accounts.getAccountHolder("100");
        assertEquals("Caja", account.getDescriptionString());
        // getLookFor(0) is the first lookfor element, and getLookFor(1) its second value.
        assertEquals("y", account.getLookFor(0).getLookFor(1));

        ServletResource servlets = new ServletResource(config, "LIST");
        // Servlets are looked up by id and filters by name; the field holder and option come back
        // in document order.
        ServletResource.FilterHolder filter = servlets.getServlet("LIST").getFilter("f");
        assertEquals("UPLOAD", servlets.getServlet("LIST").getProcessNameString());
        assertEquals("SECCIONES", filter.getReportNameString());
        assertEquals("Codigo", filter.getFieldHolder(0).getDescriptionString());
        assertEquals("uno", filter.getFieldHolder(0).getOptionHolder(0).getValueString());
    }

    Record row(ReportResource report, String line) throws Exception {
        // The line's bytes are set first, then the report's structure, whose positions split the
        // line on ';'.
        Record record = new DelimitedRecord(0);
        record.setBytes(line.getBytes());
        record.setStructure(report.getRecordStructure());
        return record;
    }

    @Test
    void printJobsPrintTheReportRows() throws Exception {
        ReportResource report = new ReportResource(config(), "SECCIONES");

        PrintJob plain = new PlainTextPrintJob(report);
        // A String prints as it is and a record prints as its delimited line, each on its own line
        // of the printer file. The job is closed before the file is read.
        plain.print("SECCIONES");
        plain.print(row(report, "01;Almacen"));
        plain.close();
        assertEquals("SECCIONES\n01;Almacen\n", Files.readString(dir.resolve("printer")));

        StringWriter html = new StringWriter();
        PrintJob job = new HTMLPrintJob(report, new PrintWriter(html, true));
        // The header row comes out as th cells and each data row as td cells. &, < and > in values
        // are escaped, and endPrint closes the table.
        job.startPrint();
        job.printHeader(row(report, "Codigo;Nombre"));
        job.print(row(report, "02;Frutas & <Verduras>"));
        job.endPrint();
        job.close();
        assertTrue(html.toString().endsWith("><tr><th >Codigo</th><th >Nombre</th></tr>"
            + "<tr ><td>02</td><td>Frutas &amp; &lt;Verduras&gt;</td></tr></table>"), html.toString());
    }
}
