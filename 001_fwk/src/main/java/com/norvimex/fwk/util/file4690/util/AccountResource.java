/*
 * Reads one process's report configuration from an XML document into in-memory holders of selects
 * and accounts. The constructor passes the file and process name to Resource, gets the parsed
 * Document from initResource and hands it to setChildConfiguration. That method finds the node
 * whose ID equals processNameString, then fills selectVector through setSelects, with setParameter
 * and setEvaluate handling each select, and fills accountHastable through setAccount, with
 * setLookFor handling each account. The getters only read these collections, so callers see data
 * only after the constructor has finished.
 */
package com.norvimex.fwk.util.file4690.util;

import com.norvimex.fwk.util.file4690.xml.NodeUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountResource extends Resource implements Serializable {
	public static final String QUERY = "query";
	/**
	 * Holds the SelectHolder objects in the order their select elements were read; getSelectHolder
	 * indexes into it.
	 */
	protected Vector selectVector = new Vector();
	/**
	 * Maps each account code to its AccountHolder; a later account with the same code replaces the
	 * earlier one.
	 */
	protected Hashtable accountHastable = new Hashtable();

	/**
	 * The order matters: initResource must run after super has stored the file and process name,
	 * and setChildConfiguration needs the Document it returns.
	 */
	public AccountResource(final String _string, final String _reportNameString) throws Exception {
		super(_string, _reportNameString, false);
		final Document _document = initResource();
		setChildConfiguration(_document);
	}

	public void setChildConfiguration(final Document _document) throws Exception {
		// Obtener el Nodo
		final Node _processNode = NodeUtils.findChildByID(_document, processNameString, true);
		// If no node matches the process name, nothing is loaded and both collections stay empty.
		if (_processNode == null)
			return;
		// Recreates either collection when it is null so the setters below always have something
		// to add to.
		if (accountHastable == null)
			accountHastable = new Hashtable();
		if (selectVector == null)
			selectVector = new Vector();
		// query
		setSelects(_processNode);
		// Leer Account
		setAccount(_processNode);
	}

	/**
	 * Builds one AccountHolder per account element from its code and description attributes and
	 * its value text, adds its lookfor lists, and stores it under its code.
	 */
	public void setAccount(final Node _node) {
		final NodeList _nodeList = NodeUtils.getElementsByTagName(_node, "account");
		for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++) {
			final Node _accountsNode = _nodeList.item(_iIndex);
			final String _codeString = NodeUtils.getAttribute(_accountsNode, "code");
			final String _descriptionString = NodeUtils.getAttribute(_accountsNode, "description");
			final String _valueString = NodeUtils.getTextValue(_accountsNode, "value");
			final AccountHolder _accountHolder = new AccountHolder();
			_accountHolder.codeString = _codeString;
			_accountHolder.descriptionString = _descriptionString;
			_accountHolder.valueString = _valueString;
			setLookFor(_accountHolder, _accountsNode);
			accountHastable.put(_codeString, _accountHolder);
		}
	}

	/**
	 * Builds one SelectHolder per select element, fills its parameters and evaluate entries, and
	 * appends it, which keeps the document order for getSelectHolder.
	 */
	public void setSelects(final Node _node) {
		final NodeList _nodeList = NodeUtils.getElementsByTagName(_node, "select");
		for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++) {
			final Node _selectsNode = _nodeList.item(_iIndex);
			final String _queryString = NodeUtils.getAttribute(_selectsNode, "query");
			final String _nameString = NodeUtils.getAttribute(_selectsNode, "name");
			final String _actionString = NodeUtils.getAttribute(_selectsNode, "action");
			final SelectHolder _selectHolder = new SelectHolder();
			_selectHolder.queryString = _queryString;
			_selectHolder.nameString = _nameString;
			_selectHolder.actionString = _actionString;
			setParameter(_selectHolder, _selectsNode);
			setEvaluate(_selectHolder, _selectsNode);
			selectVector.addElement(_selectHolder);
		}

	}

	/**
	 * Appends one ParameterHolder per parameter element, taking the class, method and type from
	 * child text, so getParameter(0) is the first parameter read.
	 */
	public void setParameter(final SelectHolder _selectHolder, final Node _node) {
		final NodeList _nodeList = NodeUtils.getElementsByTagName(_node, "parameter");
		for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++) {
			final Node _parameterNode = _nodeList.item(_iIndex);
			final String _classString = NodeUtils.getTextValue(_parameterNode, "class");
			final String _methodString = NodeUtils.getTextValue(_parameterNode, "method");
			final String _typeString = NodeUtils.getTextValue(_parameterNode, "type");
			final ParameterHolder _parameterHolder = new ParameterHolder();
			_parameterHolder.classString = _classString;
			_parameterHolder.methodString = _methodString;
			_parameterHolder.typeString = _typeString;
			_selectHolder.parameterVector.addElement(_parameterHolder);
		}

	}

	/**
	 * Each lookfor element becomes one LookForHolder whose valueVector holds the text of its value
	 * elements in document order.
	 */
	public void setLookFor(final AccountHolder _accountHolder, final Node _node) {
		final NodeList _nodeList = NodeUtils.getElementsByTagName(_node, "lookfor");
		for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++) {
			final Node _lookforNode = _nodeList.item(_iIndex);
			final LookForHolder _lookForHolder = new LookForHolder();
			final NodeList _valueNodeList = NodeUtils.getElementsByTagName(_lookforNode, "value");
			NodeUtils.getAttribute(_lookforNode, "position");
			for (int _iValueIndex = 0; _iValueIndex < _valueNodeList.getLength(); _iValueIndex++) {
				final Node _valueNode = _valueNodeList.item(_iValueIndex);
				final String _valueString = NodeUtils.getTextValue(_valueNode);
				_lookForHolder.valueVector.addElement(_valueString);
			}
			_accountHolder.lookForVector.addElement(_lookForHolder);
		}
	}

	/**
	 * Indexes each evaluate entry three ways: in document order in evaluateVector, by position in
	 * evaluateHashtable and, when it has a value, from value to position in
	 * valueEvaluateHashtable.
	 */
	public void setEvaluate(final SelectHolder _selectHolder, final Node _node) {
		final NodeList _nodeList = NodeUtils.getElementsByTagName(_node, "evaluate");
		for (int _iIndex = 0; _iIndex < _nodeList.getLength(); _iIndex++) {
			final Node _evaluateNode = _nodeList.item(_iIndex);
			// A missing or non-numeric position attribute makes parseInt throw
			// NumberFormatException and stops the load.
			final int _iPosition = Integer.parseInt(NodeUtils.getAttribute(_evaluateNode, "position"));
			final String _keyString = NodeUtils.getTextValue(_evaluateNode, "key");
			final String _valueString = NodeUtils.getTextValue(_evaluateNode, "value");
			final EvaluateHolder _evaluateHolder = new EvaluateHolder();
			_evaluateHolder.iPosition = _iPosition;
			_evaluateHolder.keyString = _keyString;
			_evaluateHolder.valueString = _valueString;
			// Entries without a value text are left out of the reverse map but still land in the
			// other two collections.
			if (_valueString != null)
				_selectHolder.valueEvaluateHashtable.put(_valueString, new Integer(_iPosition));
			_selectHolder.evaluateVector.addElement(_evaluateHolder);
			// With duplicate positions the vector keeps every entry, while this table keeps only
			// the last.
			_selectHolder.evaluateHashtable.put(new Integer(_iPosition), _evaluateHolder);
		}
	}

	public int getSelectCount() {
		return selectVector.size();
	}

	public SelectHolder getSelectHolder(final int _iIndex) {
		return (SelectHolder) selectVector.elementAt(_iIndex);
	}

	public AccountHolder getAccountHolder(final String _string) {
		return (AccountHolder) accountHastable.get(_string);
	}

	/**
	 * Hashtable enumeration order is not the document order.
	 */
	public Enumeration getAccountsHolder() {
		return accountHastable.elements();
	}

	/**
	 * Loads a sample report file for a manual run; the relative path depends on the working
	 * directory.
	 */
	public static void main(final String[] _aArgumentString) throws Exception {
		new AccountResource("..\\arts\\report.xml", "REPORTSECCIONES");

	}

	public class AccountHolder implements Serializable {
		String codeString = "";
		String descriptionString = "";
		String valueString = "";
		/**
		 * A ComparableVector, so two accounts' lookfor lists compare equal element by element.
		 */
		Vector lookForVector = new ComparableVector();

		public String getCodeString() {
			return codeString;
		}

		public String getDescriptionString() {
			return descriptionString;
		}

		public String getValueString() {
			return valueString;
		}

		public int getLookForCount() {
			return lookForVector.size();
		}

		public LookForHolder getLookFor(final int _iIndex) {
			return (LookForHolder) lookForVector.elementAt(_iIndex);
		}
	}

	public class LookForHolder implements Serializable {
		Vector valueVector = new Vector();

		public String getLookFor(final int _iIndex) {
			return (String) valueVector.elementAt(_iIndex);
		}

		public int getLookForCount() {
			return valueVector.size();
		}
	}

	/**
	 * Carries one select's query, name and action plus its parameters and evaluate entries, filled
	 * by setParameter and setEvaluate.
	 */
	public class SelectHolder implements Serializable {
		String nameString = "";
		String queryString = "";
		String actionString = "";
		Vector parameterVector = new Vector();
		Vector evaluateVector = new Vector();
		Hashtable evaluateHashtable = new Hashtable();
		Hashtable valueEvaluateHashtable = new Hashtable();

		public String getQueryString() {
			return queryString;
		}

		public String getNameString() {
			return nameString;
		}

		public String getActionString() {
			return actionString;
		}

		public ParameterHolder getParameter(final int _iIndex) {
			return (ParameterHolder) parameterVector.elementAt(_iIndex);
		}

		public int getParameterCount() {
			return parameterVector.size();
		}

		public EvaluateHolder getEvaluateHolder(final int _iIndex) {
			return (EvaluateHolder) evaluateVector.elementAt(_iIndex);
		}

		public int getEvaluateCount() {
			return evaluateVector.size();
		}

		/**
		 * Looks up by the position attribute, not by list index; an unknown position returns null.
		 */
		public EvaluateHolder getEvaluatePosition(final int _iIndex) {
			return (EvaluateHolder) evaluateHashtable.get(new Integer(_iIndex));
		}

		/**
		 * A value never registered by setEvaluate gives null, and unboxing it throws
		 * NullPointerException.
		 */
		public int getEvaluateValue(final String _string) {
			return ((Integer) valueEvaluateHashtable.get(_string)).intValue();
		}
	}

	public class ParameterHolder implements Serializable {
		String classString = "";
		String methodString = "";
		String typeString = "";

		public String getClassString() {
			return classString;
		}

		public String getMethodString() {
			return methodString;
		}

		public String getTypeString() {
			return typeString;
		}

	}

	public class EvaluateHolder implements Serializable {
		String keyString = "";
		String valueString = "";
		int iPosition = 0;

		public int getPosition() {
			return iPosition;
		}

		public String getKeyString() {
			return keyString;
		}

		public String getValueString() {
			return valueString;
		}
	}
}
