package com.norvimex.fwk.util.file4690.xml;

import com.norvimex.fwk.util.file4690.util.NotFoundException;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static helpers for XPath access to an XML DOM.
 */
public class XPath {

    /**
     * parses _pathString XPath syntax and returns target Node reference. Throws
     * TransformerException if syntax error on path.
     *
     * @param _node
     *            DOM Node reference
     * @param _pathString
     *            XPath path
     *
     * @return Node reference
     *
     * @exception TransformerException
     *                is thrown if some error exists in path
     */
    static public Node getNode(Node _node, String _pathString) throws TransformerException
    {
        // Returns the first match in document order, or null when the path selects nothing.
        return XPathAPI.selectSingleNode(_node, _pathString);
    } // getNode(Node, String): Node

    /**
     * parses _pathString XPath syntax and returns target Node reference (if
     * found). Returns target text value IF the text is within the last XPath
     * node, or if the target Node is not the last XPath node, then the first
     * text node of the target Node is used as the target value.
     *
     * @param _node
     *            DOM Node reference
     * @param _pathString
     *            XPath path
     *
     * @return text value
     *
     * @exception TransformerException
     *                is thrown if some error exists in path
     * @exception NotFoundException
     *                is thrown if XPath not found
     */
    static public String getTextValue(Node _node, String _pathString) throws TransformerException, NotFoundException
    {
        // Only a missing node becomes NotFoundException. A node that has no text child yields null
        // instead.
        Node _valueNode = XPath.getNode(_node, _pathString);
        if (_valueNode == null)
        {
            throw new NotFoundException();
        }
        return NodeUtils.getTextValue(_valueNode);
    } // getTextValue(Node, String): String

    /**
     * Returns the text value for the given Node.
     * Can be used in conjunction with getNode(node, path) to return text value
     * for found node.
     *
     * @param _node
     *            Node object
     *
     * @return text value
     */
    static public String getTextValue(Node _node)
    {
        return NodeUtils.getTextValue(_node);
    } // getTextValue(Node): String

    /**
     * Returns the Node list associated with the XPath subquery of a Node
     * reference
     *
     * @param _node
     *            DOM Node reference
     * @param _pathString
     *            XPath path
     *
     * @return list of Node
     *
     * @exception TransformerException
     *                is thrown if some error exists in path
     */
    static public NodeList getNodeList(Node _node, String _pathString) throws TransformerException
    {
        return XPathAPI.selectNodeList(_node, _pathString);
    } // getNodeList(Node, String): NodeList

    /**
     * Same as getTextValue but returns a boolean value.
     *
     * @param _node
     *            DOM Node reference
     * @param _pathString
     *            XPath path
     *
     * @return target value
     *
     * @exception TransformerException
     *                is thrown if some error exists in path
     * @exception NotFoundException
     *                is thrown if XPath not found
     */
    static public boolean getBooleanValue(Node _node, String _pathString) throws TransformerException, NotFoundException
    {
        String _string = XPath.getTextValue(_node, _pathString);
        boolean _bValue = false;

        // True only for "true", in any letter case. Any other text, and null, gives false.
        _bValue = Boolean.valueOf(_string).booleanValue();
        return _bValue;
    } // getBooleanValue(Node, String): boolean

    /**
     * Same as getTextValue but returns a Int value.
     *
     * @param _node
     *            DOM Node reference
     * @param _pathString
     *            XPath path
     *
     * @return target value
     *
     * @exception TransformerException
     *                is thrown if some error exists in path
     * @exception NotFoundException
     *                is thrown if XPath not found
     */
    static public int getIntValue(Node _node, String _pathString) throws TransformerException, NotFoundException
    {
        String _string = XPath.getTextValue(_node, _pathString);
        int _iValue = 0;
        try
        {
            // Unparseable or null text throws NotFoundException, as does " 42" with a space.
            _iValue = Integer.parseInt(_string);
        }
        catch (NumberFormatException _numerFormatException)
        {
            throw new NotFoundException();
        }

        return _iValue;
    } // getIntValue(Node, String): Int

    /**
     * Returns the text value of the given Node as an Int value.
     *
     * @param _node
     *            DOM Node reference
     *
     * @return target value
     *
     * @exception NotFoundException
     *                is thrown if the text value is not a valid Int
     */
    static public int getIntValue(Node _node) throws TransformerException, NotFoundException
    {
        String _string = XPath.getTextValue(_node);
        int _iValue = 0;
        try
        {
            // As in the path version, bad or null text throws NotFoundException.
            _iValue = Integer.parseInt(_string);
        }
        catch (NumberFormatException _numerFormatException)
        {
            throw new NotFoundException();
        }

        return _iValue;
    } // getIntValue(Node): Int

    /**
     * Same as getTextValue but returns a Long value.
     *
     * @param _node
     *            DOM Node reference
     * @param _pathString
     *            XPath path
     *
     * @return target value
     *
     * @exception TransformerException
     *                is thrown if some error exists in path
     * @exception NotFoundException
     *                is thrown if XPath not found
     */
    static public long getLongValue(Node _node, String _pathString) throws TransformerException, NotFoundException
    {
        String _string = XPath.getTextValue(_node, _pathString);
        long _iValue = 0;
        try
        {
            // Unparseable or null text throws NotFoundException.
            _iValue = Long.parseLong(_string);
        }
        catch (NumberFormatException _numerFormatException)
        {
            throw new NotFoundException();
        }

        return _iValue;
    } // getLongValue(Node, String): long

    /**
     * Same as getTextValue but returns a Short value.
     *
     * @param _node
     *            DOM Node reference
     * @param _pathString
     *            XPath path
     *
     * @return target value
     *
     * @exception TransformerException
     *                is thrown if some error exists in path
     * @exception NotFoundException
     *                is thrown if XPath not found
     */
    static public short getShortValue(Node _node, String _pathString) throws TransformerException, NotFoundException
    {
        String _string = XPath.getTextValue(_node, _pathString);
        short _iValue = 0;
        try
        {
            // Values outside -32768..32767, such as "40000", fail to parse and throw
            // NotFoundException, as does any unparseable or null text.
            _iValue = Short.parseShort(_string);
        }
        catch (NumberFormatException _numerFormatException)
        {
            throw new NotFoundException();
        }

        return _iValue;
    } // getShortValue(Node, String): short

}//end XPath
