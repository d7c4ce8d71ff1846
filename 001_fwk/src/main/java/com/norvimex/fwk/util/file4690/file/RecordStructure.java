package com.norvimex.fwk.util.file4690.file;

import com.norvimex.fwk.util.file4690.xml.NodeUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Describes the fields of a record, built from an XML description.
 */
public class RecordStructure {
	/**
	 * vector holds the fields in position order. hashMap maps each field name to its index in
	 * vector, and addField, addFieldAt and removeFieldAt keep the two in step.
	 */
	protected Vector vector = new Vector();
	protected Vector structureVector = new Vector();
	protected Hashtable hashMap = new Hashtable();
	protected Hashtable hashtable = new Hashtable();
	/**
	 * iRecordSize can change when a structure field switches. iDefaultSize keeps the described
	 * size and is restored when a sub-structure gives none.
	 */
	protected int iRecordSize = 0;
	protected int iDefaultSize = 0;
	protected int iKeySize = 0;
	protected char cDelimiter = ' ';
	protected boolean bWithCondition = false;
	protected int iStructure = 0;
	protected Types types = null;
	/* XML tag names */
	public static final String DELIMITER = "delimiter";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String POSITION = "position";
	public static final String FIELD = "field";
	public static final String FILE = "file";
	public static final String ID = "id";
	public static final String MESSAGE = "message";
	public static final String OFFSET = "offset";
	public static final String KEYLENGTH = "keylength";
	public static final String RECORDLENGTH = "recordlength";
	public static final String LENGTH = "length";
	public static final String STRUCTURE = "structure";
	public static final String CONDITION = "condition";
	public static final String COUNT = "count";
	public static final String DEFAULT = "default";
	public static final String FILLER = "filler";
	public static final String JUSTIFY = "justify";
	public static final String DESCRIPTION = "description";
	/**
	 * Constructor for RecordStructure.
	 */
	public RecordStructure(char _cDelimiter) {
		this.cDelimiter = _cDelimiter;
	}
	/**
	 * Constructor for RecordStructure.
	 * @param _iRecordSize indicate size of the record
	 */
	public RecordStructure(int _iRecordSize, int _iKeySize) {
		this.iRecordSize = _iRecordSize;
		this.iDefaultSize = _iRecordSize;
		this.iKeySize = _iKeySize;
	}
	/**
	 * Constructor for RecordStructure.
	 * @param _iRecordSize indicate size of the record
	 */
	public RecordStructure(int _iRecordSize) {
		this.iRecordSize = _iRecordSize;
		this.iDefaultSize = _iRecordSize;
	}

	/**
	 * RecordStructure
	 * Constructor indicate if the field is condition
	 * @param _bWithCondition boolean value if this field is condition.
	 */
	public RecordStructure( boolean _bWithCondition ){
		this.bWithCondition = _bWithCondition;
	}
	/**
	 * Add a fields in the structure of record. 
	 * @param _field a object field
	 */
	public void addField(Field _field) {
		vector.addElement(_field);
		// indexOf returns the first equal element. If a name is added twice, the later put wins,
		// so the name resolves to the last field added.
		hashMap.put(_field.getName(), new Integer(vector.indexOf(_field)));
	}
	/**
	 * Add a field a structure of record based in this index(position.)
	 * @param _iIndex position of field
	 * @param _field a object field
	 */
	public void addFieldAt(int _iIndex, Field _field) {
		// This replaces the element at that slot. An index at or past the end falls back to
		// appending, so with 5 fields an index of 9 lands at 5.
		try {
			Field _oldField = (Field) vector.elementAt(_iIndex);
			vector.setElementAt(_field, _iIndex);
			Object _oldObject = hashMap.get(_oldField.getName());
			if (_oldObject != null && ((Integer) _oldObject).intValue() == _iIndex) {
				hashMap.remove(_oldField.getName());
			}
			hashMap.put(_field.getName(), new Integer(vector.indexOf(_field)));
		} catch (ArrayIndexOutOfBoundsException _arrayIndexOutOfBoundsException) {
			this.addField(_field);
		}
	}
	/**
	 * Remove a field a structure of record. 
	 * @param _iIndex position of field
	 */
	public void removeFieldAt(int _iIndex) {
		// Later fields shift down by one. The name entry is dropped only if it still points at
		// this index, so a name that was re-added elsewhere keeps its mapping. An out-of-range
		// index is ignored.
		try {
			Field _field = (Field) vector.elementAt(_iIndex);
			vector.removeElementAt(_iIndex);
			
			if ( hashMap.get(_field.getName())!= null && ((Integer)hashMap.get(_field.getName())).intValue()==_iIndex ){
				hashMap.remove(_field.getName());
			}
			for (int _iPos = _iIndex; _iPos < vector.size(); _iPos++) {
				String _nameString = ((Field) vector.elementAt(_iPos)).getName();
				Object _object = hashMap.get(_nameString);
				if (_object != null && ((Integer) _object).intValue() == _iPos + 1) {
					hashMap.put(_nameString, new Integer(_iPos));
				}
			}
			_field=null;
		} catch (ArrayIndexOutOfBoundsException _arrayIndexOutOfBoundsException) {}
	}

	/**
	 * Returns a delimiter position
	 * @return char delimiter
	 */
	public char getDelimiter() {
		return cDelimiter;
	}
	/**
	 * Returns a type of field
	 * @return Types types
	 */
	public Types getType(){
		return this.types;
	}
	/**
	 * Returns a field based in position in record
	 * @param _iIndex field position 
	 * @return Field
	 */
	public Field getField(int _iIndex) {
		return (Field) vector.elementAt(_iIndex);
	}
	/**
	 * Returns a field based in name
	 * @param _string name of field to find field
	 * @return Field field
	 */
	public Field getField(String _string) throws RecordException {
		int _iFieldCount = this.getFieldPosition(_string);
		return (Field) vector.elementAt(_iFieldCount);
	}
	/**
	 * Returns a field length based in position in record
	 * @param _iIndex field position
	 * @return int field length
	 */
	public int getFieldLength(int _iIndex) throws RecordException {
		return ((Field) vector.elementAt(_iIndex)).getLength();
	}
	/**
	 * Returns a field name based in position in record
	 * @param _iIndex field position
	 * @return String name of field
	 */
	public String getFieldName(int _iIndex) throws RecordException {
		return ((Field) vector.elementAt(_iIndex)).getName();
	}
	/**
	 * Returns a field offset based in position in record
	 * @param _iIndex field position
	 * @return int field offset
	 */
	public int getFieldOffset(int _iIndex) throws RecordException {
		return ((Field) vector.elementAt(_iIndex)).getOffset();
	}
	/**
	 * Return position in record structure of field.
	 * @param _string field name
	 * @return int field position 
	 */
	public int getFieldPosition(String _string) throws RecordException {
		// An unknown name throws RecordException. A null name throws NullPointerException from
		// Hashtable.
		Object _object = hashMap.get(_string);
		if (_object == null) {
			throw new RecordException("El campo solicitado es invalido");
		}
		return ((Integer) _object).intValue();
	}
	/**
	 * Returns a typo type of field
	 * @param _iIndex field position
	 * @return Types field type
	 */
	public Types getFieldType(int _iIndex) throws RecordException {
		return ((Field) vector.elementAt(_iIndex)).getType();
	}

	/**
	 * Returns a hash list
	 * @return Hashtable hash list
	 */
	public Hashtable getHashTable() {
		// This returns the live map, so changes affect name lookup.
		return hashMap;
	}
	/**
	 * Returns a size key
	 * @return int key size
	 */
	public int getKeySize() {
		return iKeySize;
	}
	/**
	 * Returns a fields length
	 * @return int fields length
	 */
	public int getLength() {
		return vector.size();
	}
	
	/**
	 * Returns a record size
	 * @return int record size
	 */
	public int getRecordSize() {
		return iRecordSize;
	}
	
	public int getDefaultSize(){
		return this.iDefaultSize;
	}
	/**
	 * Returns a vector with the fields
	 * @return Vector vector of fields
	 */
	public Vector getVector() {
		// This returns the live field list used by getField and getLength.
		return vector;
	}
	/**
	 * Assigns delimiter position
	 * @param _cDelimiter char delimiter
	 */
	public void setDelimiter(char _cDelimiter) {
		this.cDelimiter = _cDelimiter;
	}
	/**
	 * Assigns a key size.
	 * @param _iKeySize int key size
	 */
	public void setKeySize(int _iKeySize) {
		this.iKeySize = _iKeySize;
	}
	/**
	 * Assigns a record size 
	 * @param _iRecordSize int record size
	 */
	public void setRecordSize(int _iRecordSize) {
		this.iRecordSize = _iRecordSize;
	}
	
	public void setDefaultSize(int _iRecordSize ){
		this.iDefaultSize=_iRecordSize;
	}
	/**
	 * @param _document
	 * @param _nameString
	 * @return RecordStructure
	 * @throws Exception
	 */
	public static synchronized RecordStructure createDynamicStructure(
		Document _document,
		String _nameString)
		throws Exception {
			
		// Looks up the description node by _nameString and builds its fields.
		Node _node =  NodeUtils.findChildByID(_document, _nameString, true);
		return createFieldStructure(_node);
		
	}
	
	/**
	 * @param _vector
	 * @return Vector
	 * @throws ClassNotFoundException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public static Vector createStructure(Vector _vector)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		
		// Each node becomes a Structure made of its condition text and its nested fields.
		// recordlength is optional, and offset and length are applied only when both are present.
		// Non-numeric text throws NumberFormatException.
		Node _structureNode = null;
				
		int _iLength = _vector.size();
		Vector _returnVector = new Vector(_iLength);
			
		for ( int _iIndex = 0; _iIndex < _iLength; _iIndex++ ) {
			_structureNode = (Node) _vector.elementAt( _iIndex );
			String _conditionString = NodeUtils.getTextValue( _structureNode, CONDITION );
			String _recordLengthString = NodeUtils.getTextValue( _structureNode, RECORDLENGTH );
			String _lengthString = NodeUtils.getTextValue( _structureNode, LENGTH );
			String _offsetString = NodeUtils.getTextValue( _structureNode, OFFSET );

			RecordStructure _recordStructure = createFieldStructure(_structureNode);
			Structure _structure = new Structure(_conditionString,_recordStructure);
			if(_recordLengthString!=null){
				_structure.setRecordLength(Integer.valueOf(_recordLengthString));
			}
			if(_offsetString!=null && _lengthString!=null ){
				_structure.setLength(Integer.valueOf(_lengthString));
				_structure.setOffset(Integer.valueOf(_offsetString));
			}
			_returnVector.addElement(_structure);
		} 
		return _returnVector;	
	}
	
	/**
	 * @param _node
	 * @return RecordStructure
	 */
	public static synchronized RecordStructure createFieldStructure(Node _node)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException{
			
        //Retrieve Field Structure Attributes
		RecordStructure _recordStructure = new RecordStructure(false);
		
		// Only the first character of the delimiter is used. recordlength sets both the current
		// and the default size. Missing values leave 0 and a space.
		String _delimiterString = NodeUtils.getTextValue( _node, DELIMITER);
		String _recordLengthString = NodeUtils.getTextValue( _node, RECORDLENGTH);
		String _keyLengthString = NodeUtils.getTextValue( _node, KEYLENGTH );
		
		if (_delimiterString != null) {
			_recordStructure.cDelimiter = _delimiterString.charAt( 0 );
		}
		if (_recordLengthString != null) {
			_recordStructure.setRecordSize( Integer.valueOf( _recordLengthString ) );
			_recordStructure.setDefaultSize(_recordStructure.getRecordSize());
		}
		if (_keyLengthString != null) {
			_recordStructure.iKeySize = Integer.valueOf( _keyLengthString );
		}
		
		//Retrieve Fields
		Vector _vector = NodeUtils.getChilds(  _node, FIELD);

		//For Each field populate object
		int iLength = _vector.size();
		for ( int _iIndex = 0; _iIndex < iLength; _iIndex++ ) {
			Node _fieldNode = (Node) _vector.elementAt( _iIndex );
		
			String _typeString = null;
			String _nameString = null;
			Types _types = null;
			
			_typeString = NodeUtils.getTextValue( _fieldNode, TYPE);
			_nameString = NodeUtils.getTextValue( _fieldNode, NAME );

			// The type text is a class name created reflectively. The class needs an accessible
			// no-argument constructor, or this throws.
			_types = (Types) Class.forName( _typeString ).newInstance();
			String _positionString = NodeUtils.getTextValue(_fieldNode, POSITION);
			String _offsetString = NodeUtils.getTextValue(_fieldNode, OFFSET);
			String _lengthString = NodeUtils.getTextValue(_fieldNode, LENGTH);
			String _countString = NodeUtils.getTextValue(_fieldNode, COUNT);
			// assert defaults to "F" and is used only for the position-only field.
			String assertField = NodeUtils.getTextValue(_fieldNode,"assert");
			if (assertField==null){
				assertField = "F";
			}
			int _iFieldPosition = 0;
			Vector _structureVector = NodeUtils.getChilds( _fieldNode, STRUCTURE );
			// There are four field shapes. Offset and length without structures. Offset and length
			// with structures, which needs count. Structures with position and count. Position
			// alone. A missing count or position throws NumberFormatException.
			if(_offsetString!=null && _lengthString!=null && _structureVector==null){
				int _iFieldLength = Integer.valueOf(_lengthString).intValue();
				int _iFieldOffset = Integer.valueOf(_offsetString).intValue();
				Field _field = new Field(_types,_nameString,_iFieldOffset,_iFieldLength);
				_recordStructure.setFieldAtributes(_field, _fieldNode);
				_recordStructure.addField(_field);
			}else if( _offsetString!=null && _lengthString!=null  && _structureVector!=null){
				int _iFieldLength = Integer.valueOf(_lengthString).intValue();
				int _iFieldOffset = Integer.valueOf(_offsetString).intValue();
				int _iCount =  Integer.valueOf(_countString).intValue();
				Field _field = new Field(_types,_nameString,_iFieldOffset, _iFieldLength,_iCount,createStructure(_structureVector));
				_recordStructure.setFieldAtributes(_field, _fieldNode);
				_recordStructure.addField(_field);
			}else if( _structureVector!=null && _structureVector.size()!=0 ){
				_iFieldPosition = Integer .valueOf(_positionString).intValue();
				int _iCount =  Integer.valueOf(_countString).intValue();
				Field _field = new Field( _types, _nameString, _iFieldPosition, _iCount, createStructure(_structureVector) );
				_recordStructure.setFieldAtributes(_field, _fieldNode);
				_recordStructure.addField(_field);
			}else{
				_iFieldPosition = Integer.valueOf( _positionString ).intValue();
				Field _field = new Field( _types, _nameString, _iFieldPosition,assertField);
		
				_recordStructure.setFieldAtributes(_field, _fieldNode);
				_recordStructure.addField(_field);
			}
		} 
		return _recordStructure;
	} 

	public String toString(){

	 
		int _iLength = this.vector.size(); 	
			 
   	    // Each field is printed on its own line between two marker lines.
   	    String _string =  "\n\t -- RecordStructure  -- ";
	 		   	    
   	    for (int _iIndex=0; _iIndex<_iLength; _iIndex++){
   	    	_string += "\n\t\t" + ((Field)this.vector.elementAt(_iIndex));
   	    }
	    _string += "\n\t -- RecordStructure  -- ";
  	    return _string;
	}
	/**
	 * @param _field
	 * @param _node
	 */
	public void setFieldAtributes(Field _field, Node _node){
		
		String _fillerString = null;
		String _justifyString = null;
		String _descriptionString = null;
		Vector _defaultVector = null;
    	Node _defaultNode = null;
		String _defaultString = null;
		
		_fillerString = NodeUtils.getTextValue(_node, FILLER);
		_justifyString = NodeUtils.getTextValue(_node, JUSTIFY);
		_descriptionString = NodeUtils.getTextValue(_node, DESCRIPTION);
		
		if (_fillerString != null){
			// Only the first character of the filler text is used.
			_field.setFiller(_fillerString.charAt(0));
		}
		if (_justifyString != null) {
			_field.setJustifyString(_justifyString);
		}
		if (_descriptionString != null) {
			_field.setDescription(_descriptionString);
		}
		
		// Defaults are kept in document order, and a default's position here is the index
		// Record.setDefaults takes. Entries with null text are skipped, which shifts the later
		// ones down.
		_defaultVector = NodeUtils.getChilds( _node, DEFAULT );
		if (_defaultVector == null) {
			return;
		}
		int iLength = _defaultVector.size();
		for (int _iIndex = 0; _iIndex < iLength; _iIndex++) {
			_defaultNode = (Node) _defaultVector.elementAt( _iIndex );
			_defaultString = NodeUtils.getTextValue( _defaultNode );
		
			if (_defaultString != null) {
				_field.addDefault(_defaultString);
			}
		} 
	}
	
	public static synchronized List convertTrxToList( byte[] originalTrx) {
		List result = new ArrayList();
		byte[] workingCopyTrx = new byte[originalTrx.length];
		System.arraycopy(originalTrx, 0, workingCopyTrx, 0, workingCopyTrx.length);
 
		int lengthTransaction = workingCopyTrx.length;
		int startPosition = 0;
		int endPosition = 0;
		int lastPosition =0;
		int totalStrings = 1;

		return result;
	}
}
