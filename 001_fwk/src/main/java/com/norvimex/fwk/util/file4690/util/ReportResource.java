/*
 * Loads one named report definition from an XML resource. The constructor passes the path and
 * report name to Resource, gets the parsed document from initResource, and configures the report
 * from the node matching processNameString. That node supplies the query, the record structure and
 * the parameter, rule and header lists. Each list holds small holder objects whose fields are
 * copied from child element text, and callers read them by count and index.
 */
package com.norvimex.fwk.util.file4690.util;

import com.norvimex.fwk.util.file4690.file.RecordStructure;
import com.norvimex.fwk.util.file4690.xml.NodeUtils;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportResource extends Resource
{
    /**
     * Child element name whose text is the report's query.
     */
    public static final String QUERY = "query";

    // PROPERTIES
    protected String queryString = null;
    protected String entityCollection = null;
    /**
     * Built from the report node by RecordStructure.createFieldStructure; it stays null when no
     * report node is found.
     */
    protected RecordStructure recordStructure = null;

    // propiedades del reporte
    protected Vector parameterVector = new Vector();
    protected Vector ruleVector = new Vector();
    protected Vector headerVector = new Vector();

    /**
    * Recibe la ruta del recurso xml y el nombre del reporte
    * @param _pathString
    * @param _reportNameString
    */
    public ReportResource(String _pathString, String _reportNameString) throws Exception
    {
        super(_pathString, _reportNameString, false);
        // The document must exist before setChildConfiguration, so initResource runs right after
        // the superclass constructor.
        Document _document = initResource();
        setChildConfiguration(_document);
    }

    
    /**
    * Inicializa los objetos del Report
    */
    public void setChildConfiguration(Document _document) throws Exception
    {
        // When no node matches, the method returns before touching any field, so query and
        // recordStructure keep their current values and the lists keep their current contents.
        Node _processNode = NodeUtils.findChildByID(_document, processNameString, true);

        if (_processNode == null)
        {
            return;
        }


        // Fresh vectors make a second call replace the lists instead of appending to the earlier
        // entries.
        parameterVector = new Vector();
        ruleVector = new Vector();
        headerVector = new Vector();

        queryString = NodeUtils.getTextValue(_processNode, QUERY);
        recordStructure = RecordStructure.createFieldStructure(_processNode);

        // Each of these reads its own tag and appends to its own vector, so they do not depend on
        // one another's order.
        setParameter(_processNode);
        setRule(_processNode);
        setHeader(_processNode);
    }

    
    /**
     * Creates one HeaderHolder per header element under the node, in document order, holding the
     * header's own text and the text of its method child; getHeader(0) is therefore the first
     * header.
     */
    public void setHeader(Node _node)
    {
        NodeList _nodeList = NodeUtils.getElementsByTagName(_node, "header");

        for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++)
        {
            Node _headerNode = _nodeList.item(_iIndex);

            String _headerString = NodeUtils.getTextValue(_headerNode);
            String _methodString = NodeUtils.getTextValue(_headerNode, "method");

            HeaderHolder _headerHolder = new HeaderHolder();

            _headerHolder.headerString = _headerString;
            _headerHolder.methodString = _methodString;

            headerVector.addElement(_headerHolder);
        }
    }

    /**
     * Creates one RuleHolder per rule element and copies seven child texts into it. For a child
     * missing from the XML, the holder gets whatever NodeUtils.getTextValue returns instead of its
     * empty-string default.
     */
    public void setRule(Node _node)
    {
        NodeList _nodeList = NodeUtils.getElementsByTagName(_node, "rule");

        for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++)
        {
            Node _parameterNode = _nodeList.item(_iIndex);

            String _columnString = NodeUtils.getTextValue(_parameterNode, "column");
            String _calculateString = NodeUtils.getTextValue(_parameterNode, "calculate");
            String _printString = NodeUtils.getTextValue(_parameterNode, "print");
            String _sumString = NodeUtils.getTextValue(_parameterNode, "sum");
            String _formatString = NodeUtils.getTextValue(_parameterNode, "format");
            String _dateFormatString = NodeUtils.getTextValue(_parameterNode, "dateformat");
            String _printResultString = NodeUtils.getTextValue(_parameterNode, "printresult");

            RuleHolder _ruleHolder = new RuleHolder();

            _ruleHolder.columnString = _columnString;
            _ruleHolder.calculateString = _calculateString;
            _ruleHolder.printString = _printString;
            _ruleHolder.sumString = _sumString;
            _ruleHolder.formatString = _formatString;
            _ruleHolder.dateFormatString = _dateFormatString;
            _ruleHolder.printResultString = _printResultString;

            ruleVector.addElement(_ruleHolder);
        }
    }

    /**
     * Creates one ParameterHolder per parameter element, holding the class, method and type child
     * texts, in document order.
     */
    public void setParameter(Node _node)
    {
        NodeList _nodeList = NodeUtils.getElementsByTagName(_node, "parameter");

        for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++)
        {
            Node _parameterNode = _nodeList.item(_iIndex);

            String _classString = NodeUtils.getTextValue(_parameterNode, "class");

            String _methodString = NodeUtils.getTextValue(_parameterNode, "method");
            String _typeString = NodeUtils.getTextValue(_parameterNode, "type");

            ParameterHolder _parameterHolder = new ParameterHolder();

            _parameterHolder.classString = _classString;
            _parameterHolder.methodString = _methodString;
            _parameterHolder.typeString = _typeString;

            parameterVector.addElement(_parameterHolder);
        }
    }

    public String getEntityCollection()
    {
        return entityCollection;
    }

    public String getQuery()
    {
        return queryString;
    }

    public RecordStructure getRecordStructure()
    {
        return recordStructure;
    }


    /**
     * Loads a fixed report from a relative path and prints its query and record structure.
     */
    public static void main(String[] _aArgumentString) throws Exception
    {
        ReportResource _reportResource = new ReportResource("..\\arts\\report.xml", "REPORTSECCIONES");

        System.out.println("Query " + _reportResource.getQuery());
        System.out.println("RecordStructure " + _reportResource.getRecordStructure());
    }

    /**
     * Counts reflect the last successful configuration. The index getters below use
     * Vector.elementAt, which throws ArrayIndexOutOfBoundsException outside the range 0 to
     * count-1.
     */
    public int getParameterCount()
    {
        return parameterVector.size();
    }

    public int getRuleCount()
    {
        return ruleVector.size();
    }

    public int getHeaderCount()
    {
        return headerVector.size();
    }

    public ParameterHolder getParameter(int _iIndex)
    {
        return (ParameterHolder) parameterVector.elementAt(_iIndex);
    }

    public RuleHolder getRule(int _iIndex)
    {
        return (RuleHolder) ruleVector.elementAt(_iIndex);
    }

    public HeaderHolder getHeader(int _iIndex)
    {
        return (HeaderHolder) headerVector.elementAt(_iIndex);
    }

    /**
     * Inner (non-static) class, so each holder belongs to a ReportResource instance; its
     * package-private fields are filled by setParameter.
     */
    public class ParameterHolder
    {
        String classString = "";
        String methodString = "";
        String typeString = "";

        public String getClassString()
        {
            return classString;
        }

        public String getMethodString()
        {
            return methodString;
        }

        public String getTypeString()
        {
            return typeString;
        }
    }

    /**
     * Inner (non-static) class filled by setHeader with a header's text and its method name.
     */
    public class HeaderHolder
    {
        String headerString = "";
        String methodString = "";

        public String getHeaderString()
        {
            return headerString;
        }

        public String getMethodString()
        {
            return methodString;
        }
    }

    /**
     * Inner (non-static) class filled by setRule; every field starts as an empty string until a
     * rule element supplies it.
     */
    public class RuleHolder
    {
        String columnString = "";
        String calculateString = "";
        String printString = "";
        String sumString = "";
        String formatString = "";
        String dateFormatString = "";
        String printResultString = "";

        public String getColumnString()
        {
            return columnString;
        }

        public String getCalculateString()
        {
            return calculateString;
        }

        public String getPrintString()
        {
            return printString;
        }

        public String getPrintResultString()
        {
            return printResultString;
        }

        public String getSumString()
        {
            return sumString;
        }

        public String getFormatString()
        {
            return formatString;
        }

        public String getDateFormatString()
        {
            return dateFormatString;
        }
    }
}
