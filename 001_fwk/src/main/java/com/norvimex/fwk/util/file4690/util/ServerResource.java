/*
 * Reads the server list for one process out of the XML configuration file, on top of the global
 * and process properties that Resource loads. The constructor parses the file, which leaves
 * processNameString set to the process name. It then looks up the element with that id and turns
 * each enabled server element below it into a ServerHolder, and each enabled cache element below a
 * server into a CacheHolder. Callers walk the result by index with getServerCount and getServer.
 * The holders are filled during construction and expose only getters.
 */
package com.norvimex.fwk.util.file4690.util;

import com.norvimex.fwk.util.file4690.xml.NodeUtils;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contiene la informaci&oacute;n  del archivo de configuraci&oacute;n
 *
 */
public class ServerResource extends Resource {
    /**
     * Holds the servers in document order, but only those whose status is "true"; it stays empty
     * when the process id is not found.
     */
    protected Vector serverVector = new Vector();

    /**
     * Recibe el nombre del archivo para inicializar parametros
     */
    public ServerResource(String _string, String _serverString)
                   throws Exception {
        super(_string, _serverString);

        // initResource ends by setting processNameString back to the name passed in.
        // setChildConfiguration relies on that name to find the process element in the returned
        // document.
        Document _document = initResource();
        setChildConfiguration(_document);
    }

    /**
     * Carga la configuraci&oacute;n de los servidores definidos en el proceso
     */
    public void setChildConfiguration(Document _document) throws Exception {

        // Buscamos el valor del process dentro del xml
        Node _processNode = NodeUtils.findChildByID(_document,
                                                    processNameString, true);

        // When no element has this id, no servers are loaded and getServerCount returns 0.
        if (_processNode == null) {
            return;
        }

        // Cargamos la informacion del proceso
        loadServerConfiguration(_processNode);
    }

    /**
     * Carga la informaci&oacute;n  relativa al servidor que se va a procesar
     */
    protected void loadServerConfiguration(Node _processNode) {
        NodeList _nodeList = NodeUtils.getElementsByTagName(_processNode,
                                                            "server");

        for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++) {
            Node _node = _nodeList.item(_iIndex);
            
            String _nameString = NodeUtils.getAttribute(_node, "name");
            String _statusString = NodeUtils.getAttribute(_node, "status");

            // Only the exact lowercase value "true" enables a server; a missing attribute, "TRUE"
            // or "yes" skips the server together with all its caches.
            if (!"true".equals(_statusString)) {
                    continue;                
            }
            
            String _classString = NodeUtils.getAttribute(_node, "class");
            String _processString = NodeUtils.getAttribute(_node, "process");
            String _runtimeString = NodeUtils.getAttribute(_node, "runtime");
            String _startProcessString = NodeUtils.getAttribute(_node, "startprocess");


            ServerHolder _serverHolder = new ServerHolder();
            _serverHolder.nameString = _nameString;
            _serverHolder.classString = _classString;

            // Configuracion del proceso
            if ("true".equals(_processString)) {
                // The flags below are read only when process is exactly "true", so with
                // process="false" and runtime="false" bRunTime keeps its default of true.
                _serverHolder.bProcess = true;    
            
                // runtime defaults to true and only the exact value "false" turns it off;
                // startprocess works the other way and stays off unless it is "true".
                if ("false".equals(_runtimeString)) {
                    _serverHolder.bRunTime = false;
                }
                           
                if ("true".equals(_startProcessString)) {
                    _serverHolder.bStartProcess = true;
                }                        
            }
            
            // Carga la informacion de cache
            loadCacheConfiguration(_node, _serverHolder);
            
            serverVector.addElement(_serverHolder);
        }
    }

    /**
     * Carga la informaci&oacute;n  de cache relativa al servidor que se va a procesar
     */
    protected void loadCacheConfiguration(Node _cacheNode, ServerHolder _serverHolder) {
        NodeList _nodeList = NodeUtils.getElementsByTagName(_cacheNode, "cache");

        for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++) {
            Node _node = _nodeList.item(_iIndex);
            
            String _nameString = NodeUtils.getAttribute(_node, "name");
            String _statusString = NodeUtils.getAttribute(_node, "status");

            if (!"true".equals(_statusString)) {
                    continue;                
            }
            
            String _classString = NodeUtils.getAttribute(_node, "class");
            String _typeString = NodeUtils.getAttribute(_node, "type");
            // size is required: a value that Integer.parseInt cannot read throws
            // NumberFormatException, which escapes the ServerResource constructor.
            int _iSize = Integer.parseInt(NodeUtils.getAttribute(_node, "size"));
            String _statisticsString = NodeUtils.getAttribute(_node, "statistics");
            
            // This default is used when getAttribute returns null for statistics, and it matches
            // the field default in CacheHolder.
            int _iStatistics = 5000;
            
            if (_statisticsString != null) {
                _iStatistics = Integer.parseInt(_statisticsString);
            }
            
            CacheHolder _cacheHolder = new CacheHolder();
            _cacheHolder.nameString = _nameString;
            _cacheHolder.classString = _classString;
            _cacheHolder.typeString = _typeString;
            _cacheHolder.iSize = _iSize;
            _cacheHolder.iStatistics = _iStatistics;
            
            _serverHolder.cacheVector.addElement(_cacheHolder);
        }        
    }    
    
    public int getServerCount() {
        return serverVector.size();
    }
    
    /**
     * Indexes follow the load order; an index outside 0 to getServerCount()-1 makes
     * Vector.elementAt throw ArrayIndexOutOfBoundsException.
     */
    public ServerHolder getServer(int _iIndex) {
        return (ServerHolder)serverVector.elementAt(_iIndex);
    }
    
    /**
     * Holds the settings of one enabled cache element, filled in by loadCacheConfiguration and
     * read only through getters.
     */
    public class CacheHolder {
        String nameString = "";
        String classString = "";
        String typeString = "";
        int iSize = 0;
        int iStatistics = 5000;
        
        public String getCacheName() {
            return nameString;
        }
        
        public String getClassString() {
            return classString;
        }
        
        public int getSize() {
            return iSize;
        }
        
        public int getStatistics() {
            return iStatistics;
        }
        
        public String getTypeString() {
            return typeString;
        }
    }
    
    /**
     * Holds the settings of one enabled server element; bRunTime starts true and bStartProcess
     * starts false. Caches are kept in document order and read by index up to
     * getCacheHolderCount()-1.
     */
    public class ServerHolder {
        String nameString = "";
        String classString = "";
        boolean bProcess = false;
        
        boolean bRunTime = true;
        
        boolean bStartProcess = false;
        
        Vector cacheVector = new Vector();
        
        public String getServerName() {
            return nameString;
        }
        
        public String getClassString() {
            return classString;
        }
        
        public boolean isProcess() {
            return bProcess;
        }
        
        public boolean isRunTime() {
            return bRunTime;
        }
        
        public boolean isStartProcess() {
            return bStartProcess;
        }
        
        public CacheHolder getCacheHolder(int _iIndex) {
            return (CacheHolder)cacheVector.elementAt(_iIndex);
        }
        
        public int getCacheHolderCount() {
            return cacheVector.size();
        }        
    }
    
    /**
     * Loads the RESOURCEMANAGER process from a relative path with backslash separators and prints
     * each enabled server.
     */
    public static void main (String[] _aArgumentString)  throws Exception {
        ServerResource _serverResource =
            new ServerResource("..\\arts\\arts.xml", "RESOURCEMANAGER");

        for (int _iIndex = 0; _iIndex < _serverResource.getServerCount(); _iIndex++) {
            ServerHolder _serverHolder = _serverResource.getServer(_iIndex);
            System.out.println("name"+_serverHolder.getServerName()+" class "+
                    _serverHolder.getClassString()+ " process "+_serverHolder.isProcess());
        }
    }
}
