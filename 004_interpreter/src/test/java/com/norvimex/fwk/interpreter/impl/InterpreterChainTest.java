/*
 * Checks that SimpleInterpreterManager chains built from object, XML and cipher interpreters
 * transform their input and restore it on the way back. Each test builds one or more managers with
 * the chain helper, passes a value to transform and compares the result with the original. The
 * last test expects InterpreterException in two cases: when neighbouring interpreters do not fit
 * together as the chain is built, and when an interpreter is given an input of the wrong type.
 */
package com.norvimex.fwk.interpreter.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import com.norvimex.fwk.interpreter.InterpreterException;
import com.norvimex.fwk.util.encode.DESEncryptUtility;

class InterpreterChainTest {

    /**
     * Interpreters run in argument order, as the two-stage chain below shows. initialize is called
     * before the manager is returned, so any error it reports comes out of this helper and not out
     * of transform.
     */
    static SimpleInterpreterManager chain(Object... _interpreters) throws InterpreterException {
        SimpleInterpreterManager _manager = new SimpleInterpreterManager();
        _manager.setInterpreters(Arrays.asList(_interpreters));
        _manager.initialize();
        return _manager;
    }

    @Test
    void objectChainSerializesAndRestoresAnObject() throws Exception {
        ArrayList<String> _list = new ArrayList<>(List.of("a", "b"));
        // A one-element chain returns the serializer's output, a byte array, which the next line
        // feeds to a separate deserializing chain.
        byte[] _bytes = (byte[]) chain(new SerializeObjectInterpreter()).transform(_list);
        assertEquals(_list, chain(new DeserializeObjectInterpreter()).transform(_bytes));
        // Same round trip in one chain: the serializer's bytes become the deserializer's input, so
        // the result equals the list by value.
        assertEquals(_list, chain(new SerializeObjectInterpreter(), new DeserializeObjectInterpreter()).transform(_list));
    }

    @Test
    void xmlChainSerializesAndParsesADocument() throws Exception {
        Document _document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        _document.appendChild(_document.createElement("message")).setTextContent("hola");
        DeserializeXMLInterpreter _deserialize = new DeserializeXMLInterpreter();
        // The deserializer is initialized on its own here; the helper only initializes the
        // manager.
        _deserialize.initialize();
        // Document to text and back: the element name and its text must both survive the round
        // trip.
        Document _result = (Document) chain(new SerializeXMLInterpreter(), _deserialize).transform(_document);
        assertEquals("message", _result.getDocumentElement().getTagName());
        assertEquals("hola", _result.getDocumentElement().getTextContent());
    }

    @Test
    void cipherChainEnciphersAndDeciphers() throws Exception {
        CipherMessageInterpreter _cipher = new CipherMessageInterpreter();
        // Both sides get the same utility, algorithm and password, because deciphering returns the
        // plain bytes only when these match the enciphering side.
        _cipher.setCipher(DESEncryptUtility.getInstance());
        _cipher.setAlgorithm("DESede");
        _cipher.setPassword("0123456789abcdefghijklmn");
        DecipherMessageInterpreter _decipher = new DecipherMessageInterpreter();
        _decipher.setDecipher(DESEncryptUtility.getInstance());
        _decipher.setAlgorithm("DESede");
        _decipher.setPassword("0123456789abcdefghijklmn");
        byte[] _cipherText = (byte[]) chain(_cipher).transform("mensaje".getBytes());
        assertNotEquals("mensaje", new String(_cipherText));
        assertEquals("mensaje", new String((byte[]) chain(_decipher).transform(_cipherText)));
    }

    @Test
    void chainRefusesMismatchedTypesAndWrongInput() {
        // The object serializer yields bytes, while the XML serializer is given a Document in the
        // test above, so building this chain fails.
        assertThrows(InterpreterException.class, () -> chain(new SerializeObjectInterpreter(), new SerializeXMLInterpreter()));
        // A String where a Document is expected is refused on a bare interpreter, without any
        // manager.
        assertThrows(InterpreterException.class, () -> new SerializeXMLInterpreter().transform("not a document"));
    }
}
