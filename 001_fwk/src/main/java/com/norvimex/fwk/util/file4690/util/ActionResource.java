/*
 * Collects the action definitions of one process from an XML document into an ordered list of
 * name, class and runtime flag. The constructor stores the file and process name in Resource, gets
 * the Document from initResource and passes it to setChildConfiguration. That method runs two
 * XPath queries, one for process elements and one for resourcemanager elements whose id equals
 * processNameString, and appends each matching action in document order. Process actions always
 * come before resourcemanager actions, and getAction reads them back by that index.
 */
package com.norvimex.fwk.util.file4690.util;

import java.util.Vector;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class ActionResource extends Resource {
	protected Vector actionVector = new Vector();

	public ActionResource(final String _fileString, final String _actionString) throws Exception {
		super(_fileString, _actionString, false);
		final Document _document = initResource();
		setChildConfiguration(_document);
	}

	public void setChildConfiguration(final Document _document) throws Exception {
		// The process name goes straight inside the quoted id predicate, so only an exact id match
		// selects actions.
		NodeIterator _nodeIterator = XPathAPI.selectNodeIterator(_document, new StringBuffer().append("/arts/process[@id=\"")
				.append(processNameString).append("\"]/action").toString());
		if (actionVector == null)
			actionVector = new Vector();
		Node _node;
		while ((_node = _nodeIterator.nextNode()) != null) {
			final ActionHolder _actionHolder = new ActionHolder();
			final Element _element = (Element) _node;
			_actionHolder.nameString = _element.getAttribute("name");
			_actionHolder.classString = _element.getAttribute("class");
			// The runtime flag stays true unless the attribute is exactly "false"; a missing
			// attribute gives an empty string, which keeps it true.
			if ("false".equals(_element.getAttribute("runtime")))
				_actionHolder.bRunTime = false;
			actionVector.addElement(_actionHolder);
		}

		// Reuses the same iterator variable for the second query, whose actions are appended after
		// all process actions.
		_nodeIterator = XPathAPI.selectNodeIterator(_document,
				new StringBuffer().append("/arts/resourcemanager[@id=\"").append(processNameString).append("\"]/action").toString());
		if (actionVector == null)
			actionVector = new Vector();
		Node _resourceNode;
		while ((_resourceNode = _nodeIterator.nextNode()) != null) {
			final ActionHolder _actionHolder = new ActionHolder();
			final Element _element = (Element) _resourceNode;
			_actionHolder.nameString = _element.getAttribute("name");
			_actionHolder.classString = _element.getAttribute("class");
			if ("false".equals(_element.getAttribute("runtime")))
				_actionHolder.bRunTime = false;
			actionVector.addElement(_actionHolder);
		}

	}

	public static void main(final String[] _aArgumentString) throws Exception {
		// Prints each action's name and class for a sample process, reading from a path relative
		// to the working directory.
		final ActionResource _actionResource = new ActionResource("..\\arts\\arts.xml", "CONTROLTRANSACTIONALPROCESS");
		for (int _iIndex = 0; _iIndex < _actionResource.getActionCount(); _iIndex++) {
			final ActionHolder _actionHolder = _actionResource.getAction(_iIndex);
			System.out.println(new StringBuffer().append("name").append(_actionHolder.getActionName()).append(" class ")
					.append(_actionHolder.getClassString()).toString());
		}
	}

	public int getActionCount() {
		return actionVector.size();
	}

	/**
	 * Metodo para obtener la accion de la posicion dada
	 * 
	 * @param _iIndex The position of the object
	 * 
	 * @return el objeto de la posicion dada <code>_iIndex</code>
	 */
	public ActionHolder getAction(final int _iIndex) {
		return (ActionHolder) actionVector.elementAt(_iIndex);
	}

	public class ActionHolder {

		String nameString = "";
		String classString = "";
		boolean bRunTime = true;

		/**
		 * Metodo para obtener el nombre de la accion
		 * 
		 * @return <code>nameString</code>
		 */
		public String getActionName() {
			return nameString;
		}

		/**
		 * Metodo para obtener la clase de la accion
		 * 
		 * @return <code>classString</code>
		 */
		public String getClassString() {
			return classString;
		}

		public boolean isRunTime() {
			return bRunTime;
		}
	}
}
