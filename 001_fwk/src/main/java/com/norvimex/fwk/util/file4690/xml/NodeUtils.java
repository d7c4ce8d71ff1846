package com.norvimex.fwk.util.file4690.xml;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static DOM lookup helpers. Every search is depth-first over child nodes, the first match wins,
 * and null means nothing matched.
 */
public class NodeUtils {

    /**
     * Finds the child Node with the specified
     * attribute name and value.
     *
     * @param _parentNode
     *            parent Node
     * @param _attributeString
     *            attribute to search for
     * @param _valueString
     *            value to search for
     * @param _bRecurse
     *            recursively search down the tree or child levels or not
     *
     * @return child node or <b>null</b> if not found
     */
    public static Node findChildByAttribute(Node _parentNode, String _attributeString, String _valueString, boolean _bRecurse)
    {
        NodeList _childrenNodeList = _parentNode.getChildNodes();

        int _iLength = _childrenNodeList.getLength();
        Node _node = null;
        for (int _iIndex = 0; _iIndex < _iLength; ++_iIndex)
        {
            _node = _childrenNodeList.item(_iIndex);
            int _iThisType = _node.getNodeType();
            // Non-element children have no attribute map, so getAttribute gives null for them and
            // they are skipped.
            String _valueNodeString = getAttribute (_node, _attributeString);
            // _valueString is only dereferenced once some child carries the attribute, so a null
            // value fails with NullPointerException there.
            if(_valueNodeString != null)
                if (_valueString.equals(_valueNodeString))
                {
                    return _node;
                }


            // The parent itself is never tested. A match deep inside an earlier child wins over a
            // later sibling.
            if (_iThisType == Node.ELEMENT_NODE && _bRecurse)
            {
                _node = findChildByAttribute(_node, _attributeString, _valueString, _bRecurse);
                if (_node != null)
                {
                    return _node;
                }
            }

        }

        return null;
    } // findChildByAttribute(Node, String, String, boolean): Node

     /**
     * Finds the child Node with the specified ID.
     *
     * @param _node
     *            parent Node
     * @param _valueString
     *            value to search for
     * @param _bRecurse
     *            recursively search down the tree or child levels or not
     *
     * @return child node or <b>null</b> if not found
     */
    public static Node findChildByID(Node _node, String _valueString, boolean _bRecurse)
    {
          // Matches an attribute literally named "id", whatever type a DTD gives it.
          return findChildByAttribute(_node, "id", _valueString, _bRecurse);
    }

    /**
     * search for XML nodes of a specific type in the tree
     * typical type search is Node.TEXT_NODE
     *
     * @param _parentNode
     *            parent node
     * @param _iType
     *            type to search for
     * @param _bRecurse
     *            whether to recurse the tree
     *
     * @return child node or <b>null</b> if none
     */
    public static Node findChildByType(Node _parentNode, int _iType, boolean _bRecurse)
    {
        NodeList _childrenNodeList = _parentNode.getChildNodes();

        int len = _childrenNodeList.getLength();
        Node _node = null;
        for (int i = 0; i < len; ++i)
        {
            _node = _childrenNodeList.item(i);
            int _iThisType = _node.getNodeType();
            // The type test comes before the recursion, so an element found here is returned
            // without searching below it.
            if (_iType == _iThisType)
            {
                return _node;
            }

            if (_iThisType == Node.ELEMENT_NODE && _bRecurse)
            {
                _node = findChildByType(_node, _iType, _bRecurse);
                if (_node != null)
                {
                    return _node;
                }
            }

        }

        return null;
    } // findChildByType(Node, int, boolean): Node

    public static String getAttribute (Node node, String _attributeString)
    {
        // look up the named attribute, if the node has attributes at all
        NamedNodeMap attributes = node.getAttributes();
        // getAttributes returns null for nodes other than elements.
        if (attributes != null && attributes.getNamedItem(_attributeString) != null)
        {
            return attributes.getNamedItem(_attributeString).getNodeValue();
        }
        return null;
    }


    /**
     * Searches for child Node with given Name, one level deep only
     *
     * @param _parentNode
     *            parent Node
     * @param _nameString
     *            XML node Name
     *
     * @return child node or <b>null</b> if not found
     */
    public static Node getChild(Node _parentNode, String _nameString)
    {
        // non-recursive search
        return getChild(_parentNode, _nameString, false);
    } // getChild(Node, String): Node

    /**
     * Searches child nodes for Node with given name, optionally recursing the
     * entire tree
     *
     * @param _parentNode
     *            parent Node
     * @param _nameString
     *            node name
     * @param _bRecurse
     *            recursively search down the tree or child levels or not
     *
     * @return child node or <b>null</b> if not found
     */
    public static Node getChild(Node _parentNode, String _nameString, boolean _bRecurse)
    {
        NodeList _childrenNodeList = _parentNode.getChildNodes();

        int _iLength = _childrenNodeList.getLength();
        Node _node = null;
        for (int _iIndex = 0; _iIndex < _iLength; ++_iIndex)
        {
            _node = _childrenNodeList.item(_iIndex);
            String _thisnameString = _node.getNodeName();
            // getNodeName is the qualified name, so a prefixed "x:item" does not match "item".
            if (_nameString.equals(_thisnameString))
            {
                return _node;
            }

            int _iType = _node.getNodeType();
            if (_iType == Node.ELEMENT_NODE && _bRecurse)
            {
                _node = getChild(_node, _nameString, _bRecurse);
                if (_node != null)
                {
                    return _node;
                }
            }

        }

        return null;
    } // getChild(Node, String, boolean): Node

    /**
     * Searches for all child Nodes with given Name, one level deep only
     *
     * @param _parentNode
     *            parent Node
     * @param _nameString
     *            name of child nodes to return
     *
     * @return vector of nodes or <b>null</b> if not found
     */
    public static Vector getChilds(Node _parentNode, String _nameString)
    {
        NodeList _childrenNodeList = _parentNode.getChildNodes();
        // Stays null when no child matches, so callers get null rather than an empty Vector and
        // must check for it.
        Vector _vector = null;

        int _iLength = _childrenNodeList.getLength();
        Node _node = null;
        for (int _iIndex = 0; _iIndex < _iLength; ++_iIndex)
        {
            _node = _childrenNodeList.item(_iIndex);
            String _thisnameString = _node.getNodeName();
            if (_nameString.equals(_thisnameString))
            {
                if (_vector == null)
                {
                    _vector = new Vector();
                }
                _vector.addElement(_node);
            }

        }

        return _vector;
    } // getChilds(Node, String): Vector

    /*
     * Helper method returning the list of elements with a given tag name
     */
    public static NodeList getElementsByTagName(Node _parentNode, String _string) {

        // The cast throws ClassCastException when the node is not an Element, for example a
        // Document. Unlike getChild, this search covers all descendants.
        Element element = (Element)_parentNode;
        NodeList nodeList = element.getElementsByTagName(_string);
        return nodeList;

    } // end getElementsByTagName(Node, String): NodeList


    /*
     * Returns the first element with the given tag name whose named child
     * holds the given text value, or null if none matches.
     */
    public static Node getNodeByValue(Node _parentNode, String _string, String _childString, String _valueString)
    {
        Node _returnNode = null;

        Element element = (Element)_parentNode;
        NodeList _nodeList = element.getElementsByTagName(_string);

        int _iLength = _nodeList.getLength();
        for (int _iIndex = 0; _iIndex < _iLength; ++_iIndex)
        {
            _returnNode = _nodeList.item(_iIndex);
            // getTextValue gives null for a missing child, so that candidate simply fails the
            // equals test. A null _valueString throws on the first candidate.
            if(_valueString.equals(NodeUtils.getTextValue(_returnNode, _childString)))
                return _returnNode;
        }
        return null;
    } // getNodeByValue(Node, String, String, String): Node




    /**
     * returns the text value stored in the Node
     *
     * @param _node
     *            XML node
     *
     * @return text value stored in the given Node
     */
    public static String getTextValue(Node _node)
    {
        if (_node == null)
        {
            return null;
        }
        // A text or CDATA node is its own value and is returned as is.
        if (_node.getNodeType() == Node.TEXT_NODE
            ||
            _node.getNodeType() == Node.CDATA_SECTION_NODE)
            return _node.getNodeValue();

        // Only direct children are searched, and only the first text node counts: for
        // <a>x<b/>y</a> this returns "x". A text child, even whitespace only, is preferred over a
        // CDATA section that comes before it.
        Node _childNode = findChildByType(_node, Node.TEXT_NODE, false);
        if (_childNode == null)
        {
            _childNode = findChildByType(_node, Node.CDATA_SECTION_NODE, false);
            if (_childNode == null)
            {
                return null;
            }
        }

        return _childNode.getNodeValue();
    } // getTextValue(Node): String

    /**
     * finds the given named child node and returns the text value
     *
     * @param _node
     * @param _string
     *            name of child XML node
     *
     * @return text value
     */
    public static String getTextValue(Node _node, String _string)
    {
        // Non-recursive lookup. A missing child gives null, not an exception.
        return getTextValue(getChild(_node, _string));
    } // getTextValue(Node, String): String



    /**
     * Replaces the &amp;lt;, &amp;gt; and &amp;amp; XML predefined
     * representations by their characters.
     *
     * @param _string
     *            String to de-normalize.
     *
     * @return de-normalized String.
     */

    private static String deNormalize(String _string)
    {
        StringBuffer _resultStringBuffer = new StringBuffer();
        System.out.println(_string);
        // A null string is treated as empty and gives "".
        int _iLength = (_string != null) ? _string.length() : 0;
        for (int _iIndex = 0; _iIndex < _iLength; ++_iIndex)
        {
            char _char = _string.charAt(_iIndex);
            if (_char == '&')
            {
                StringBuffer _stringBuffer = new StringBuffer();
                char _cNextChar = _string.charAt(++_iIndex);
                while (_cNextChar != ';' && _iIndex < _iLength)
                {
                    System.out.print("_cNextChar"+_cNextChar);
                    _stringBuffer.append(_cNextChar);
                   _cNextChar = _string.charAt(++_iIndex);
                }
                String _characterString = _stringBuffer.toString();
                System.out.println("_characterString"+_characterString);
                if (_characterString.equals("lt"))
                {
                    _characterString = "<";
                } // if
                else if (_characterString.equals("gt"))
                {
                    _characterString = ">";
                } // if
                else if (_characterString.equals("amp"))
                {
                    _characterString = "&";
                } // if
                else
                {
                    // Names other than lt, gt and amp, such as quot or numeric references, are
                    // written back unchanged with their & and ;.
                    _characterString = "&" + _characterString + ";";
                } // if
                _resultStringBuffer.append(_characterString);
            } // if
            else
            {
                _resultStringBuffer.append(_char);
            } //else
        } // for

        return _resultStringBuffer.toString();
    } // deNormalize(String): String


} // class NodeUtils
