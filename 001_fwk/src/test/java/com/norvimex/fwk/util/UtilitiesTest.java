/*
 * Exercises the framework utility classes one test at a time: message XML building, SQL query
 * assembly, a blocking queue, bean copying and serialization, a tree, XML and Base64 helpers, time
 * ranges, timeout holders, string and number conversion, packed decimal digits, IntDate parsing
 * and the system monitor's logging. Each test builds its inputs inline and asserts on the results.
 * The queue and monitor tests involve other threads and bound every wait with a timeout or a loop
 * limit, so a broken class fails the test instead of hanging it.
 */
package com.norvimex.fwk.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.norvimex.fwk.util.file4690.xml.IntDate;
import com.norvimex.fwk.util.io.Pack;
import com.norvimex.fwk.util.math.FloatUtilities;
import com.norvimex.fwk.util.math.IntegerUtilities;
import com.norvimex.fwk.util.object.BeanUtilities;
import com.norvimex.fwk.util.object.ObjectUtils;
import com.norvimex.fwk.util.queue.impl.Queue;
import com.norvimex.fwk.util.string.StringUtilities;
import com.norvimex.fwk.util.time.DateTimeUtils;
import com.norvimex.fwk.util.time.InvalidTimeExpressionException;
import com.norvimex.fwk.util.time.TimeOutHolder;
import com.norvimex.fwk.util.time.TimeoutListener;
import com.norvimex.fwk.util.xml.XmlUtilities;

class UtilitiesTest {

    /**
     * A minimal bean with a getter and setter per property, used both as the source object and as
     * the target class of BeanUtilities.convert.
     */
    public static class Bean {
        private String name;
        private int size;
        public String getName() { return name; }
        public void setName(String _name) { name = _name; }
        public int getSize() { return size; }
        public void setSize(int _size) { size = _size; }
    }

    @Test
    void messageBuilderWritesTheMessageXml() throws Exception {
        // The builder calls open and close in nested pairs (messages, body, message, record), and
        // the bytes are parsed back. The field name becomes an attribute name on the field element
        // ("TERMINAL"), and the record type goes into the record's TYPE attribute.
        MessageBuilder _builder = new MessageBuilder().beginMessages().createHeader("").beginBody().beginMessage()
                .createRecord("01").createField("TERMINAL", "0013").endRecord().endMessage().endBody().endMessages();
        Document _document = XmlUtilities.parse(_builder.toArrayByte());
        assertEquals("messages", _document.getDocumentElement().getTagName());
        assertEquals("0013", ((org.w3c.dom.Element) _document.getElementsByTagName("field").item(0)).getAttribute("TERMINAL"));
        assertEquals("01", ((org.w3c.dom.Element) _document.getElementsByTagName("record").item(0)).getAttribute("TYPE"));
    }

    @Test
    void sqlQueryUtilsBuildsAParameterisedQuery() {
        Map<String, Object> _equal = new LinkedHashMap<>();
        _equal.put("code", "A1");
        Map<String, Object> _like = Collections.singletonMap("name", "sur");
        List<Object> _parameters = new ArrayList<>();
        // Expected mapping, traced from the result: the first map gives "s.code = ?" with "A1",
        // the size map gives "s.size >= ?" with 3, and the like map gives "s.name like ?" with
        // "sur" wrapped as "%sur%". The empty maps add no clause, and the list of names adds the
        // order by. The values land in _parameters in clause order, and the double spaces are part
        // of the expected text.
        String _query = SQLQueryUtils.makeFullQuery("Store", "s", "select s", _equal, Collections.emptyMap(),
                Collections.singletonMap("size", 3), Collections.emptyMap(), _like, _parameters,
                Collections.emptyList(), List.of("name")).toString();
        assertEquals("select s from Store s where  s.code = ? and  s.size >= ? and  s.name like ? order by s.name", _query);
        assertEquals(List.of("A1", 3, "%sur%"), _parameters);
    }

    @Test
    void queueHandsObjectsOnInOrderAndPopWaitsForAPush() throws Exception {
        Queue _queue = new Queue();
        _queue.push("a");
        _queue.push("b");
        assertEquals("a", _queue.peek());
        assertEquals("a", _queue.pop());
        assertEquals(1, _queue.getSize());
        _queue.clear();
        assertTrue(_queue.isEmpty());
        // pop on an empty queue blocks, so it runs on another thread. The sleep lets it start
        // waiting before the push, and get with a timeout fails the test rather than hanging if
        // pop never wakes.
        CompletableFuture<Object> _popped = CompletableFuture.supplyAsync(_queue::pop);
        Thread.sleep(100);
        _queue.push("c");
        assertEquals("c", _popped.get(5, TimeUnit.SECONDS));
        // one push reaches a waiting pop, also when a peek waits too
        ExecutorService _threads = Executors.newCachedThreadPool();
        // A cached pool creates threads as they are needed, so the blocked peek and the blocked
        // pop each get their own thread.
        CompletableFuture<Object> _peeked = CompletableFuture.supplyAsync(_queue::peek, _threads);
        Thread.sleep(100);
        _popped = CompletableFuture.supplyAsync(_queue::pop, _threads);
        Thread.sleep(100);
        _queue.push("d");
        // The first push must reach the pop even though the peek began waiting earlier. "e" is
        // then pushed only so the still-waiting peek can return; its value is not checked, only
        // that it ends within 5 seconds.
        assertEquals("d", _popped.get(5, TimeUnit.SECONDS));
        _queue.push("e");
        _peeked.get(5, TimeUnit.SECONDS);
        _threads.shutdown();
    }

    @Test
    void beansAndObjectsAreCopiedAndSerialized() throws Exception {
        Bean _bean = new Bean();
        _bean.setName("uno");
        _bean.setSize(7);
        // Each property of the new instance is checked against the source bean.
        Bean _copy = (Bean) BeanUtilities.convert(_bean, Bean.class);
        assertEquals("uno", _copy.getName());
        assertEquals(7, _copy.getSize());
        ArrayList<String> _list = new ArrayList<>(List.of("x", "y"));
        // An ArrayList is Serializable, so the bytes deserialize to an equal list.
        assertEquals(_list, ObjectUtils.deserializeObject(ObjectUtils.serializeObject(_list)));
    }

    @Test
    void naryTreeGivesThePathFromTheRoot() {
        NAryTree _root = new NAryTree();
        NAryTree _child = new NAryTree();
        NAryTree _leaf = new NAryTree();
        _root.addChild(_child);
        _child.addChild(_leaf);
        // The traversal path runs from the root down and ends with the node itself, while
        // getAncestors stops at its parent.
        assertEquals(List.of(_root, _child, _leaf), _leaf.getTraversalPath());
        assertEquals(List.of(_root, _child), _leaf.getAncestors());
        assertTrue(_leaf.isLeaf());
        assertSame(_leaf, _root.getNChild(0).getNChild(0));
    }

    @Test
    void xmlIsSerializedParsedAndBase64Encoded() throws Exception {
        Document _document = XmlUtilities.parse("<a><b>1</b></a>".getBytes());
        assertTrue(XmlUtilities.serializeDocumentAsString(_document).contains("<b>1</b>"));
        assertEquals("a", XmlUtilities.parse(XmlUtilities.serializeDocumentAsByteArray(_document)).getDocumentElement().getTagName());
        byte[] _bytes = new byte[100];
        for (int i = 0; i < _bytes.length; i++) _bytes[i] = (byte) i;
        String _base64 = XmlUtilities.encodeBase64(_bytes);
        // 100 bytes make 136 Base64 characters, enough for the encoder to break the text into
        // lines; decodeBase64 must accept the line breaks and return the same bytes.
        assertTrue(_base64.contains("\n"));
        assertArrayEquals(_bytes, XmlUtilities.decodeBase64(_base64));
        assertTrue(XmlUtilities.compressDocument(_document).length > 0);
    }

    @Test
    void timeRangesAcrossMidnightAndBadExpressions() throws Exception {
        // When the start is later than the end (22:00 to 02:00) the range wraps past midnight, so
        // both 01:00 and 23:15 fall inside it. "10" has no minutes and is rejected with an
        // exception.
        assertTrue(DateTimeUtils.validateTimeRange("10:30", "09:00", "11:00"));
        assertFalse(DateTimeUtils.validateTimeRange("11:01", "09:00", "11:00"));
        assertTrue(DateTimeUtils.validateTimeRange("01:00", "22:00", "02:00"));
        assertTrue(DateTimeUtils.validateTimeRange("23:15", "22:00", "02:00"));
        assertThrows(InvalidTimeExpressionException.class, () -> DateTimeUtils.validateTimeRange("10", "09:00", "11:00"));
        // A fixed noon time. The last-minute date must come after it, and noon must lie between
        // the first-minute and last-minute dates built from it.
        Calendar _calendar = new GregorianCalendar(2024, Calendar.MARCH, 5, 12, 0);
        Date _last = DateTimeUtils.getLastMinuteDate(_calendar.getTime());
        assertTrue(_last.after(_calendar.getTime()));
        assertTrue(DateTimeUtils.inTimeRange(_calendar.getTime(), DateTimeUtils.getFirstMinuteDate(_calendar.getTime()), _last));
    }

    @Test
    void timeOutHoldersAreEqualByTheirListener() {
        // TimeoutListener's single method returns the timeout, so a lambda supplies 5. Two holders
        // sharing the listener compare equal, and comparing with a String gives false rather than
        // an exception.
        TimeoutListener _listener = () -> 5;
        TimeOutHolder _one = new TimeOutHolder();
        _one.setTimeoutListener(_listener);
        TimeOutHolder _two = new TimeOutHolder();
        _two.setTimeoutListener(_listener);
        assertEquals(_one, _two);
        assertEquals(5, _one.getTimeout());
        assertNotEquals(_one, "other");
    }

    @Test
    void stringsAndNumbersAreConverted() {
        // With the trim flag true, the spaces around each token are removed; stringify joins with
        // the separator and adds none at the ends.
        assertArrayEquals(new String[] {"a", "b"}, StringUtilities.tokenize(" a ; b ", ";", true));
        assertEquals("a;b", StringUtilities.stringify(new String[] {"a", "b"}, ";"));
        assertTrue(StringUtilities.isAllDigits("0123"));
        // The prefix picks the radix: "0x21" is hex, giving 33, and a leading zero makes "010"
        // octal, giving 8.
        assertEquals(33, IntegerUtilities.parseInt("0x21"));
        assertEquals(8, IntegerUtilities.parseInt("010"));
        // hex above 0x7FFFFFFF, as toHexaString writes negative ints
        assertEquals(0xAAAAAAAA, IntegerUtilities.parseInt("0xAAAAAAAA"));
        // toHexaString(-1) must parse back to -1, which needs the above-0x7FFFFFFF case.
        assertEquals(-1, IntegerUtilities.parseInt(IntegerUtilities.toHexaString(-1)));
        byte[] _bytes = new byte[4];
        // The int is written low byte first: 0x01020304 becomes 04 03 02 01, and getBytesAsInt
        // reads the four bytes back in the same order.
        IntegerUtilities.toArrayByte(_bytes, 0, 0x01020304);
        assertArrayEquals(new byte[] {4, 3, 2, 1}, _bytes);
        assertEquals(0x01020304, IntegerUtilities.getBytesAsInt(_bytes, 0, 4));
        // A whole double prints without a fractional part.
        assertEquals("3", FloatUtilities.toString(3.0));
        assertEquals("3.5", FloatUtilities.toString(3.5));
    }

    @Test
    void ioPackPacksDigitsTwoPerByte() {
        // Two decimal digits go into each byte: "1234" becomes 0x12 0x34. With an odd count, 123
        // gets an F nibble in front (F1 23). Reading 00 12 34 gives 1234 because the zero byte
        // adds only leading zeros.
        Pack _pack = new Pack("1234");
        assertArrayEquals(new byte[] {0x12, 0x34}, _pack.writeValue());
        assertArrayEquals(new byte[] {(byte) 0xF1, 0x23}, new Pack(123).writeValue());
        Pack _read = new Pack();
        _read.setValue(new byte[] {0x00, 0x12, 0x34});
        assertEquals(1234, _read.getValue());
        Pack _changed = new Pack(5);
        _changed.setStringValue("7");
        assertEquals(7, _changed.getValue());
    }

    @Test
    void intDateReadsHour12AsNoon() throws Exception {
        // The hour "12" must come out as 12 in the 24-hour field, not as 0.
        Calendar _calendar = Calendar.getInstance();
        _calendar.setTime(IntDate.getDate("2024", "02", "15", "12", "30"));
        assertEquals(12, _calendar.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    void systemMonitorLogsThreadsAndMemory() throws Exception {
        // The appender collects the monitor's log messages. The list is copy-on-write because the
        // monitor thread adds lines while the test thread reads them.
        List<String> _lines = new CopyOnWriteArrayList<>();
        Logger.getLogger("PromoSystemMonitor").addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent _event) { _lines.add(String.valueOf(_event.getMessage())); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
        SystemMonitor _monitor = new SystemMonitor();
        _monitor.setDaemon(true);
        _monitor.setLogFrequencyTime(60000);
        _monitor.start();
        // The loop waits at most 50 × 100 ms = 5 seconds for two lines, so it expects output long
        // before the 60000 frequency elapses. On failure the assertion message prints all captured
        // lines.
        for (int i = 0; i < 50 && _lines.size() < 2; i++) Thread.sleep(100);
        _monitor.interrupt();
        String _log = String.join("\n", _lines);
        assertTrue(_log.contains("Active Threads") && _log.contains("MaxMemoryAvailableToJVM"), _log);
    }
}
