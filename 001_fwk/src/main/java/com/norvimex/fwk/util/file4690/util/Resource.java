package com.norvimex.fwk.util.file4690.util;

import com.norvimex.fwk.util.file4690.xml.NodeUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Contiene la informaci&oacute;n  del archivo de configuraci&oacute;n
 *
 */
public class Resource implements Serializable {
    /** El nombre del archivo de recursos */
    protected String fileString = "";
    /** Archivo abierto en modo lectura */
    protected BufferedReader bufferedReader = null;
    /** Tabla con los valores de los parametros */
    protected Hashtable hashtable = new Hashtable();
    /** Nombre del proceso que se esta cargando */
    protected String processNameString = "";
    /** Nombre del proceso definido */
    protected String processString = "";

    // Campos especiales
    public static final String PROPERTIES = "properties";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    /**
     * Id of the process node whose properties are loaded first and act as defaults for every
     * process.
     */
    public static final String GLOBAL = "GLOBAL";

    /**
     * These hold only the key and value lists of the last properties element read; hashtable keeps
     * every pair.
     */
    protected ComparableVector keyVector = null;
    protected ComparableVector valuesVector = null;

    /**
     * Recibe el nombre del archivo para inicializar parametros
     */
    public Resource(String _string, String _processNameString)  throws Exception {
        // Loads the file at once. Subclasses that need the parsed Document pass false to the other
        // constructor instead.
        this(_string, _processNameString, true);
    }

    /**
     * Recibe el nombre del archivo para inicializar parametros
     */
    public Resource(String _string, String _processNameString, boolean _bInit)  throws Exception {
        fileString = _string;
        processString = _processNameString;

        // With false nothing is read here, so the caller can run initResource itself and keep the
        // Document it returns.
        if (_bInit) {
            initResource();
        }
    }

    /**
     * Inicializa los par&aacute;metros de configuraci&oacute;n incluyendo los
     * globales y los del proceso definido
     * Setea el nombre del process a global para poder construir los parametros globales
     * Despues vuelve a colocar el nombre del proceso para cargar los parametros
     * del proceso para los recursos del proceso
     */
    public Document initResource() throws Exception {
        // Create InputSource object from file data.
        InputSource _inputSource = new InputSource(
                                     new FileInputStream( fileString ) );
        // Create a JAXP document builder factory object.
        DocumentBuilderFactory _documentBuilderFactory =
                                            DocumentBuilderFactory.newInstance();
        // No se resuelven entidades externas
        _documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        _documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        // Get a JAXP document builder instance.
        Document _document =
            _documentBuilderFactory.newDocumentBuilder().parse(_inputSource);

        // Inicializamos los parametros globales
        processNameString = GLOBAL;
        // GLOBAL is loaded first so that a process property with the same key list replaces the
        // global one, since put overwrites. If the process is itself GLOBAL, the same entries are
        // written twice.
        setConfiguration(_document);

        // processNameString stays on the process name after this, and that is the node
        // setChildConfiguration in subclasses looks up.
        processNameString = processString;

        setConfiguration(_document);        
        return _document;
    }

    /**
     * Adds one hashtable entry per properties element under the node whose id is
     * processNameString. The key is the texts of its key elements and the value is the texts of
     * its value elements. A later element with the same key list replaces an earlier one.
     */
    public void setConfiguration(Document _document)  throws IOException {
        // Buscamos el valor del process dentro del xml
        Node _processNode = NodeUtils.findChildByID(_document, processNameString, true);
        
        // A process missing from the file is not an error; nothing is added.
        if (_processNode == null) {
            return;
        }
        
        // Leemos la lista de propiedades
        NodeList _nodeList =
            NodeUtils.getElementsByTagName(_processNode, PROPERTIES);
        int iLength = _nodeList.getLength();

        for (int _iIndex = 0; _iIndex < iLength; _iIndex++) {
            // Obtenemos las propiedades
            Node _propertieNode = _nodeList.item(_iIndex);

            // Obtenemos las llaves de la propiedad
            NodeList _nodeListKey =
                NodeUtils.getElementsByTagName(_propertieNode, KEY);

            keyVector = new ComparableVector();
            for (int _iIndex2 = 0; _iIndex2 < _nodeListKey.getLength();
                          _iIndex2++) {
                Node _keyNode = _nodeListKey.item(_iIndex2);
                keyVector.addElement(NodeUtils.getTextValue(_keyNode));
            }

            NodeList _nodeListValue =
                NodeUtils.getElementsByTagName(_propertieNode, VALUE);

            // A properties element with no value elements stores an empty list, which getProperty
            // reports as not found.
            valuesVector = new ComparableVector();

            for (int _iIndex2 = 0; _iIndex2 < _nodeListValue.getLength();
                          _iIndex2++) {

                Node _valueNode = _nodeListValue.item(_iIndex2);
                valuesVector.addElement(NodeUtils.getTextValue(_valueNode));
            }
            hashtable.put(keyVector, valuesVector);
        }        
    }

    /**
     * Inicializa la informaci&oacute;n  adicional en cada uno de los hijos
     *
     */
    public void setChildConfiguration(Document _document) throws Exception {
    }

    /**
     * Devuelve el valor de la propiedad definida en el componente indicado
     *
     */
    public ComparableVector getProperty(ComparableVector _keyVector) throws NotFoundException {
        // The lookup goes through ComparableVector's equals and hashCode, so callers must build
        // the key from the same texts the file lists.
        ComparableVector _vector = (ComparableVector)hashtable.get(_keyVector);

        // Absent keys and keys with no values both raise NotFoundException; null is never
        // returned.
        if (_vector == null || _vector.size() == 0) {
            throw new NotFoundException("No se encontro la propiedad "+_keyVector);
        }

        return _vector;
    }

    /**
     * Devuelve el valor de la propiedad definida en el componente indicado
     *
     */
    public String getProperty(String _keyString) throws NotFoundException {
        // Single-key shorthand: the key list is just [_keyString].
        ComparableVector _keyVector = new ComparableVector();
        _keyVector.addElement(_keyString);

        Vector _vector = getProperty(_keyVector);

        // A key with two or more values is rejected too, since one String cannot carry them.
        if (_vector == null || _vector.size() != 1) {
            throw new NotFoundException("No se encontro la propiedad "+_keyVector);
        }

        return (String)_vector.elementAt(0);
    }

    /**
     * Valida que el valor este definido dentro de los valores
     * de la propiedad, de otra manera manda una excepci&oacute;n 
     *
     */
    public void validProperty(String _keyString, String _valueString) throws NotFoundException, NotValidException {
        ComparableVector _keyComparableVector = new ComparableVector();
        _keyComparableVector.addElement(_keyString);
        
        validProperty(_keyComparableVector, _valueString);
    }

    /**
     * Valida que el valor este definido dentro de los valores
     * de la propiedad, de otra manera manda una excepci&oacute;n 
     *
     */
    public void validProperty(ComparableVector _keyComparableVector, String _valueString) throws NotFoundException, NotValidException {
        Vector _vector = getProperty(_keyComparableVector);
        
        if (_vector == null) {
            throw new NotFoundException("No se encontro las propiedades "+_keyComparableVector);
        }
        
        // Vector.contains compares with equals, so the match is exact and case-sensitive.
        if (!_vector.contains(_valueString)) {
            throw new NotValidException("El valor: "+_valueString+" es invalido ");            
        }
    }

    /**
     * Valida que el valor este definido dentro de los valores
     * de la propiedad, de otra manera manda una excepci&oacute;n 
     *
     */
    public void validProperty(String _firstKeyString, String _secondKeyString, String _valueString) throws NotFoundException, NotValidException {
        // The key list holds two entries in the order given and must match the keys of one
        // properties element.
        ComparableVector _keyComparableVector = new ComparableVector();
        _keyComparableVector.addElement(_firstKeyString);
        _keyComparableVector.addElement(_secondKeyString);
        
        validProperty(_keyComparableVector, _valueString);
    }
    
    /**
     * Devuelve el nombre del archivo de recursos
     *
     */
    public String getFileName() {
        return fileString;
    }

    /**
     * Obtiene la propiedad solicitada y si no existe obtiene
     * el valor por omision
     *
     */
    public String getProperty(String _string, String _defaultString) {
        // Falls back to _defaultString when the key is absent, has no values, or has more than one
        // value.
        String _propiedadString = null;

        try {
            _propiedadString = getProperty(_string);
        } catch (NotFoundException _notFoundException) {
            // Se ignora la excepcion por que se asume el
            // valor por omision
            _propiedadString = _defaultString;
        }
        
        return _propiedadString;
    }

    /**
     * Three-entry key list in the order given; the properties element must list its keys the same
     * way.
     */
    public Vector getResourceVector(String _concepto, String _tipoDoc, String _letraDoc) throws NotFoundException {
        ComparableVector _keyVector = new ComparableVector();
        _keyVector.addElement(_concepto);
        _keyVector.addElement(_tipoDoc);
        _keyVector.addElement(_letraDoc);

        return getProperty(_keyVector);
    }

    public Vector getResourceVector(String _concepto) throws NotFoundException {
        ComparableVector _keyVector = new ComparableVector();
        _keyVector.addElement(_concepto);

        return getProperty(_keyVector);
    }

    /**
     * Two-entry key list in the order given.
     */
    public Vector getResourcePagosVector(String _medioPago, String _tipoTrx) throws NotFoundException {
        ComparableVector _keyVector = new ComparableVector();
        _keyVector.addElement(_medioPago);
        _keyVector.addElement(_tipoTrx);

        return getProperty(_keyVector);
    }

    public static void main (String[] _aArgumentString) throws Exception {
        // args[0] is the configuration file path; the UPLOAD properties are loaded over the GLOBAL
        // ones.
        Resource _resource = new Resource (_aArgumentString[0], "UPLOAD");

        ComparableVector _keyVector = new ComparableVector();
        ComparableVector _valueVector = new ComparableVector();        
            
        _keyVector.addElement("PROCESS");
        

        // Throws NotFoundException when no property has the single key PROCESS.
        _valueVector = _resource.getProperty(_keyVector);

        for (int _i = 0; _i < _valueVector.size(); _i++) {
            System.out.println("valor"+_i+": "+_valueVector.elementAt(_i));
        }
    }
}
