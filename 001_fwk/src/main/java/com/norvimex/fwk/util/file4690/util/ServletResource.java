/*
 * Loads one servlet definition from the XML configuration into a tree of holders: the servlet, its
 * filters, each filter's fields and each field's options. The constructor skips the automatic load
 * in Resource and calls initResource once to read the global and named properties. It then hands
 * the parsed document to setChildConfiguration, which walks down through setFilterConfiguration,
 * setFieldConfiguration and setOptionConfiguration. Filters are looked up by name, while fields
 * and options are looked up by position in document order.
 */
package com.norvimex.fwk.util.file4690.util;

import com.norvimex.fwk.util.file4690.xml.NodeUtils;

import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServletResource extends Resource {
    /**
     * Maps the servlet element's id attribute to its ServletHolder; getServlet returns null for an
     * id that was not loaded.
     */
    protected Hashtable servletHashtable = new Hashtable();

    /**
     * Recibe el nombre del archivo para inicializar parametros
     */
    public ServletResource(String _string, String _servletString) throws Exception {
        // Passing false stops Resource from loading on its own, so the file is parsed once, by the
        // call below.
        super(_string, _servletString, false);
        
        // This call leaves processNameString at the servlet name, which setChildConfiguration
        // needs to find the servlet element.
        Document _document = initResource();
        
        setChildConfiguration(_document);        
    }


    /**
     * Carga la configuraci&oacute;n del servlet definido en el proceso
     * junto con sus filtros
     */
    public void setChildConfiguration(Document _document) throws Exception {
        // Buscamos el valor del process dentro del xml
        Node _node = NodeUtils.findChildByID(_document, processNameString, true);
        
        // When the id is unknown, servletHashtable stays empty and getServlet returns null for
        // every name.
        if (_node == null) {
            return;
        }

        ServletHolder _servletHolder = new ServletHolder();
        // The node found is cast to Element to read its attributes, so a node of another kind
        // would throw ClassCastException.
        Element _element = ((Element) _node);
        // DOM getAttribute returns an empty string for a missing attribute, so the name and
        // process name are never null.
        _servletHolder.nameString = _element.getAttribute("id");
        _servletHolder.processNameString = _element.getAttribute("processname");
        
        setFilterConfiguration(_servletHolder, _node);
                
        // The entry is keyed by the id read above, so a repeated call for the same element
        // replaces the earlier holder.
        servletHashtable.put(_servletHolder.nameString, _servletHolder);    
    }

    /**
     * Carga la configuraci&oacute;n de los filtros del servlet
     */
    public void setFilterConfiguration(ServletHolder _servletHolder, Node _node) throws Exception {
        NodeList _nodeList =
            NodeUtils.getElementsByTagName(_node, "filter");
        
        for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++) {
            Node _filterNode = _nodeList.item(_iIndex);
            
            FilterHolder _filterHolder = new FilterHolder();
            _filterHolder.nameString = NodeUtils.getAttribute(_filterNode, "name");
            _filterHolder.reportNameString = NodeUtils.getAttribute(_filterNode, "reportname");
            _filterHolder.titleString = NodeUtils.getAttribute(_filterNode, "title");
            _filterHolder.submitString = NodeUtils.getAttribute(_filterNode, "submit");
            _filterHolder.titleSubmitString = NodeUtils.getAttribute(_filterNode, "titlesubmit");
            _filterHolder.urlString = NodeUtils.getAttribute(_filterNode, "url");
            
            setFieldConfiguration(_filterHolder, _filterNode);            
            
            // Filters are keyed by name, so a later filter with the same name replaces the earlier
            // one. Hashtable.put throws NullPointerException if the name lookup yields null.
            _servletHolder.filterHashtable.put(_filterHolder.nameString, _filterHolder);
        }
    }

    /**
     * Carga la configuraci&oacute;n de los campos del filtro
     */
    public void setFieldConfiguration(FilterHolder _filterHolder, Node _node) throws Exception {
        NodeList _nodeList =
            NodeUtils.getElementsByTagName(_node, "fieldfilter");
        
        for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++) {
            Node _fieldNode = _nodeList.item(_iIndex);
            
            FieldHolder _fieldHolder = new FieldHolder();
            _fieldHolder.nameString = NodeUtils.getAttribute(_fieldNode, "name");
            _fieldHolder.descriptionString = NodeUtils.getAttribute(_fieldNode, "description");

            // name and description come from attributes, while class, method, type, format and
            // query come through the two-argument getTextValue, keyed by those names.
            _fieldHolder.classString = NodeUtils.getTextValue(_fieldNode, "class");
            _fieldHolder.methodString = NodeUtils.getTextValue(_fieldNode, "method");
            _fieldHolder.typeString = NodeUtils.getTextValue(_fieldNode, "type");
            _fieldHolder.formatString = NodeUtils.getTextValue(_fieldNode, "format");
            _fieldHolder.queryString = NodeUtils.getTextValue(_fieldNode, "query");

            setOptionConfiguration(_fieldHolder, _fieldNode);
            // Fields are appended in document order, so getFieldHolder(0) is the first fieldfilter
            // element.
            _filterHolder.fieldVector.addElement(_fieldHolder);
        }
    }

    /**
     * Carga las opciones del campo
     */
    public void setOptionConfiguration(FieldHolder _fieldHolder, Node _node) throws Exception {
        NodeList _nodeList =
            NodeUtils.getElementsByTagName(_node, "option");
        
        for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++) {
            Node _optionNode = _nodeList.item(_iIndex);
            
            OptionHolder _optionHolder = new OptionHolder();
            _optionHolder.keyString = NodeUtils.getAttribute(_optionNode, "key");
            _optionHolder.valueString = NodeUtils.getAttribute(_optionNode, "value");
            // Options keep document order and keys are not checked, so two options with the same
            // key both remain.
            _fieldHolder.optionVector.addElement(_optionHolder);
        }
    }
    
    public ServletHolder getServlet(String _string) {
        return (ServletHolder)servletHashtable.get(_string);
    }

    /**
     * Holds the servlet element; its filters are reachable only by name through getFilter, which
     * returns null for an unknown name.
     */
    public class ServletHolder {
        String nameString = "";
        String processNameString = "";
        Vector vector = new Vector();
        Hashtable filterHashtable = new Hashtable();

        public String getServletName() {
            return nameString;            
        }

        public String getProcessNameString() {
            return processNameString;            
        }

        public FilterHolder getFilter(String _string) {
            return (FilterHolder)filterHashtable.get(_string);
        }
    }

    /**
     * Holds one filter element's attributes plus its fields in document order; getServletsName
     * returns the filter's own name attribute.
     */
    public class FilterHolder {
        String nameString = "";
        String reportNameString = "";
        String titleString = "";
        String submitString = "";
        String urlString = "";
        String titleSubmitString = "";

        Vector fieldVector = new Vector();

        public String getServletsName() {
            return nameString;            
        }        

        public String getReportNameString() {
            return reportNameString;
        }

        public String getTitleString() {
            return titleString;
        }

        public String getSubmitString() {
            return submitString;
        }

        public String getTitleSubmitString() {
            return titleSubmitString;
        }

        public String getUrlString() {
            return urlString;
        }

        public int getFieldHolderCount() {
            return fieldVector.size();
        }
        
        public FieldHolder getFieldHolder(int _iIndex) {
            return (FieldHolder)fieldVector.elementAt(_iIndex);
        }        
    }        

    /**
     * Holds one fieldfilter element: name and description from attributes, the rest from
     * getTextValue, and its options read by index.
     */
    public class FieldHolder {
        String nameString = "";
        String descriptionString = "";

        String formatString = "";

        String classString = "";
        String methodString = "";
        String typeString = "";
        String queryString = "";
        
        Vector optionVector = new Vector();

        public String getNameString() {
            return nameString;
        }

        public String getDescriptionString() {
            return descriptionString;
        }
        
        public String getClassString() {
            return classString;
        }
        
        public String getMethodString() {
            return methodString;
        }

        public String getTypeString() {
            return typeString;
        }

        public String getQueryString() {
            return queryString;
        }
        
        public String getFormatString() {
            return formatString;
        }
        
        public int getOptionHolderCount() {
            return optionVector.size();
        }
        
        public OptionHolder getOptionHolder(int _iIndex) {
            return (OptionHolder)optionVector.elementAt(_iIndex);
        }
    }
    
    /**
     * Holds the key and value attributes of one option element.
     */
    public class OptionHolder {
        String keyString = "";
        
        String valueString = "";
        
        public String getKeyString() {
            return keyString;
        }
        
        public String getValueString() {
            return valueString;
        }        
    }
}
