package com.norvimex.fwk.util.file4690.file;

import com.norvimex.fwk.util.file4690.util.StringUtilities;

import java.util.Vector;

/**
 * Base for one fixed-layout record. It holds the raw bytes in aByte and reads or writes fields
 * through recordStructure. Subclasses decide how a field's bytes are cut from or written into the
 * buffer.
 */
public abstract class Record {
	protected byte[] aByte = null;
	protected int iSize = 0;
	protected RecordStructure recordStructure = null;
	protected String messageString = "";

	/**
	 * Allocates a zero-filled buffer of _iSize bytes through setSize.
	 */
	public Record(int _iSize) {
		this.setSize(_iSize);
	}

	/**
	 * The getters treat a null result or an ArrayIndexOutOfBoundsException from this method as "no
	 * value".
	 */
	public abstract byte[] getArrayByte(Field _field) throws RecordException;
	
	/**
	 * Returns the byte.
	 * @return byte[]
	 */
	public byte[] getByte() {
		// This is the live buffer, so writes to the returned array change the record.
		return aByte;
	}

	/**
	 * Returns the number of a field
	 * @param _iIndex indicate the number of the field
	 * @return long; 0 if the field has no value
	 */
	public long getLong(int _iIndex) throws RecordException {
		// A missing value and a stored zero both come back as 0.
		Types _types = null;
		_types = (Types) this.getValue(_iIndex);
		if (_types == null) {
			return 0;
		} else {
			return _types.getLongValue();
		}
	}
	/**
	 * Returns the number of the field.
	 * @param _string
	 * @return long, 0 if the field has no value
	 */
	public long getLong(String _string) throws RecordException {
		Types _types = null;
		_types = (Types) this.getValue(_string);
		if (_types == null) {
			return 0;
		} else {
			return _types.getLongValue();
		}
	}
	/**
	 * Returns the field number.
	 * @param _iIndex; the field number
	 * @return int, 0 if the field has no value
	 */
	public int getInt(int _iIndex) throws RecordException {
		Types _types = null;
		_types = (Types) this.getValue(_iIndex);
		if (_types == null) {
			return 0;
		} else {
			return _types.getValue();
		}
	}

	/**
	 * Returns the field number.
	 * @param _string; name of the field
	 * @return int
	 */
	public int getInt(String _string) throws RecordException {
		Types _types = null;
		_types = (Types) this.getValue(_string);
		if (_types == null) {
			return 0;
		} else {
			return _types.getValue();
		}
	}
	/**
	 * Returns the field like String.
	 * @param _iIndex = field number 
	 * @return String
	 */
	public String getString(int _iIndex) throws RecordException {
		return this.getStringValue(_iIndex);
	}
	/**
	 * Returns the field like String
	 * @param _string = name of the field
	 * @return String
	 */
	public String getString(String _string) throws RecordException {
		return (String) this.getStringValue(_string);
	}
	/**
	 * Returns the field like String
	 * @param _iIndex = field number
	 * @return String
	 */
	public String getStringValue(int _iIndex) throws RecordException {
		// The order matters here. The bytes are read first. For a structure field those bytes then
		// select the sub-structure before decoding, so a read can rewrite the following fields and
		// resize aByte.
		Field _field = recordStructure.getField(_iIndex);
		
		byte[] _aByte = null;
		try {
			_aByte = this.getArrayByte(_field);
		} catch (ArrayIndexOutOfBoundsException _arrayIndexOutOfBoundsException) {
			return null;
		}
		
		if (_aByte == null) {
			return null;
		}
		
		if (_field.isStructure()) {
			this.setCurrentStructure(_field, _iIndex, _aByte);
		}
		
		Types _type = _field.getType();
		return _type.setStringValue(_aByte);
	}
	/**
	 * Returns the field like String
	 * @param _string = name of the field
	 * @return Object
	 */
	public Object getStringValue(String _string) throws RecordException {
		// An unknown name throws RecordException from getFieldPosition.
		int _iFieldCount = recordStructure.getFieldPosition(_string);
		return this.getStringValue(_iFieldCount);
	}
	/**
	 * Returns the value of the field
	 * @param _iIndex = field number
	 * @return Object
	 */
	 public Object getValue(int _iIndex) throws RecordException {
		Field _field = recordStructure.getField(_iIndex);
		
		byte[] _aByte = null;
		try {
			_aByte = this.getArrayByte(_field);
		} catch (ArrayIndexOutOfBoundsException _arrayIndexOutOfBoundsException) {
			return null;
		}
		
		if (_aByte == null) {
			return null;
		}
		
		if (_field.isStructure()) {
			this.setCurrentStructure(_field, _iIndex, _aByte);
		}
		
		Types _type = _field.getType();
		return _type.setValue(_aByte);
	}
	/**
	 * Returns the value of the field
	 * @param _string = name of the field
	 * @return Object
	 */
	public Object getValue(String _string) throws RecordException {
		int _iFieldCount = recordStructure.getFieldPosition(_string);
		return this.getValue(_iFieldCount);
	}
	/**
	 * Writes the bytes of a field into the record.
	 * @param _field; field to write
	 * @param _aResultByte; bytes of the field value
	 */
	public abstract void setArrayByte( Field _field, byte[] _aResultByte )
		throws RecordException;
	/**
	 * Assigns the bytes of the record.
	 * @param _aByte byte[]
	 */
	public void setBytes(byte[] _aByte) throws RecordException {
		// The caller's array is kept as is, and iSize is left unchanged.
		this.aByte = _aByte;
	}
	/**
	 * Sets the record size and allocates a new array of bytes.
	 * @param _iSize integer value
	 */
	public void setSize(int _iSize) {
		// Any existing content is dropped and the new buffer is all zeros.
		this.iSize = _iSize;
		aByte = new byte[_iSize];
	}
	/**
	 * Returns a structure record.
	 * @return RecordStructure
	 */
	public RecordStructure getStructure() {
		return recordStructure;
	}

	/**
	 * Assigns a structure of record.
	 * @param _recordStructure RecordStructure
	 */
	public void setStructure(RecordStructure _recordStructure) {
		this.recordStructure = _recordStructure;
	}
	/**
	 * Assigns a value a field in the record based in a value of index.
	 * @param _iIndex field position.
	 * @param _valueTypes value 
	 */
	public void setValue(int _iIndex, Types _valueTypes)	throws RecordException {
		// The structure is switched before the value is written. This way the fields after a
		// structure field already match the new condition. Any failure becomes a RecordException
		// that carries the field index, and its cause is only printed.
		Field _field = null;

		try {
			/** Searching the field in the record structure */
			_field = recordStructure.getField(_iIndex);
			if (_field.isStructure()) {
				this.setCurrentStructure(_field, _iIndex, _valueTypes);
			}

			Types _types = _field.getType();
			/**
			 * Format the field with the options String, Long, long Format, Char
			 * Filler
			 */
			_types.format(_field, _valueTypes);
			/**
			 * Setting a fields data to the Record Structure. The fields data
			 * (_valueTypes) is translated to an array of byte
			 */
			this.setArrayByte(_field, _types.writeValue(_valueTypes));
		} catch (Exception _exception) {
			_exception.printStackTrace();
			throw new RecordException("Se produjo un error al grabar el registro "+_iIndex);
		}
	}
	/**
	 * Assigns a value a field in the record based in a field name.
	 * @param _string; name of the field
	 * @param _valueTypes; value to the fild 
	 */
	public void setValue(String _string, Types _valueTypes)
		throws RecordException {
		int _iFieldCount = recordStructure.getFieldPosition(_string);
		this.setValue(_iFieldCount, _valueTypes);
	}

	/**
	 * Assign a String value to a field in the record based in a a
	 * field index value.
	 * @param _iIndex field position
	 * @param _string String value
	 */
	public void setString(int _iIndex, String _string)
		throws RecordException {
		
		// Padding applies only to non-structure fields. Justify "R" goes through fillLeft, and
		// other fields go through fillRight only when isFiller is set. The value is then wrapped
		// in a new EBCType, Pack or StringType instead of the field's own type object.
		Field _field = recordStructure.getField(_iIndex);

		if (!_field.isStructure()) {
			if((_field.getJustifyString()!=null)&&(_field.getJustifyString().equals("R"))){
				_string = StringUtilities.fillLeft(_string,_field.getFiller(),_field.getLength());	
		  	}else{
		  		if(_field.isFiller()){
		  			_string = StringUtilities.fillRight(_string,_field.getFiller(), _field.getLength());
		  		}	
		  	}
		}
		Types _type = _field.getType();

		if (_type instanceof EBCType) {
			EBCType _ebcType = new EBCType();
			_ebcType.setStringValue(_string);
			this.setValue(_iIndex, _ebcType);
		} else if (_type instanceof Pack) {
			Pack _pack = new Pack();
			_pack.setStringValue(_string);
			this.setValue(_iIndex, _pack);
		} else {
			this.setValue(_iIndex, new StringType(_string));
		}

	}
	/**
	 * Assigns a string to a pack field based in field position
	 * @param _iIndex integer position fields
	 * @param _string String value to a field 
	 */
	public void setPack(int _iIndex, String _string) throws RecordException {
		this.setValue(_iIndex, new Pack(_string));
	}
	/**
	 * Assigns a string value to a pack field based in field name
	 * @param _string value of field name
	 * @param _valueString value field
	 */
	public void setPack(String _string, String _valueString)
		throws RecordException {
		this.setValue(_string, new Pack(_valueString));

	}
	/**
	 * Assigns a int value to a field through the field type
	 * @param _iIndex position fields
	 * @param _iValue value field
	 */
	public void setInt(int _iIndex, int _iValue) throws RecordException {
		// Unlike setString, this sets the value on the object returned by the field's getType and
		// passes that same object on.
		Field _field = recordStructure.getField(_iIndex);
		Types _types = _field.getType();
		_types.setValue( _iValue );
		this.setValue(_iIndex, _types);
	}
	/**
	 * Assigns a int value to a field through the field type
	 * @param _string field name
	 * @param _iValue field value
	 */
	public void setInt(String _string, int _iValue) throws RecordException {
		int _iFieldCount = recordStructure.getFieldPosition(_string);
		this.setInt(_iFieldCount, _iValue);
	}
	/**
	 * Assigns a defalt values to a field based in field position
	 * @param _nroDefault integer default field position value
	 */
	public void setDefaults( int _nroDefault ) throws RecordException {
		// With no filler, only fields that have a default at that position are written. All other
		// bytes stay as they were.
		this.setDefaults( _nroDefault, ' ', false );
	}
		
	/**
	 * Assigns a defalt values to a field based in field position
	 * @param _nroDefault integer default field position value
	 * @param _cDefoultFiller char to filler a string field value 
	 */
	public void setDefaults( int _nroDefault, char _cDefoultFiller )
		throws RecordException {
		// With a filler, every non-structure field is first padded with _cDefoultFiller. Defaults
		// are then written over it.
		this.setDefaults( _nroDefault, _cDefoultFiller, true );
	}
	/**
	 * Assigns a default value to field based in a default position of fields
	 * @param _iDefault position value
	 * @param _cDefoultFiller char to filler a field value
	 * @param _bSetFiller boolean to indicate if fields will be filled or not
	 */
	protected void setDefaults( int _iDefault, char _cDefoultFiller, 
					boolean _bSetFiller ) throws RecordException {
		// Structure fields are skipped, so no write here triggers a structure switch during the
		// loop. Any failure is rethrown as a RecordException with no message.
		Field _field = null;
		Vector _defaultsVector = null;
		String _string = "";
		
		try {
			for (int _iIndex = 0; _iIndex < recordStructure.getLength(); 
					_iIndex++) {
				_field = recordStructure.getField( _iIndex );
				if (_field.isStructure()) {
					continue;
				}
				if( _bSetFiller ){
					// _string is empty, so this pads an empty value to the field's length.
					this.setString(_iIndex, StringUtilities.fillLeft(_string,_cDefoultFiller, _field.getLength()));
				}
				_defaultsVector = _field.getDefault();
				// _iDefault selects one entry from each field's default list. Fields with fewer
				// entries keep their filler or their current value.
				if (_defaultsVector == null || _defaultsVector.size() <= _iDefault){
					continue;
				}
				this.setString(_iIndex, (String) _defaultsVector.elementAt(_iDefault));
				
			}
		} catch (Exception _exception) {
			_exception.printStackTrace();
			throw new RecordException();
		}
	}

	/**
	 * Assigns a value to field
	 * @param _string name of field
	 * @param _valueString value of field
	 */
	public void setString(String _string, String _valueString) throws RecordException{
		int _iFieldCount = recordStructure.getFieldPosition(_string);
		this.setString(_iFieldCount, _valueString);
	}

	public String toString() {
		// Decodes with the platform default charset.
		return (new String(aByte));
	}
	/**
	 * Returns the the default value of field
	 * @param _iIndex field position
	 * @return Vector 
	 */
	public Vector getDefault(int _iIndex) {
		return this.recordStructure.getField(_iIndex).getDefault();
	}
	/**
	 * Assigns a message string
	 * @param messageString message string value
	 */
	public void setMessageString(String messageString) {
		this.messageString = messageString;
	}
	/**
	 * Returns the message string value
	 * @return String messageString 
	 */
	public String getMessageString() {
		return this.messageString;
	}

	/**
	 * The last two buffer bytes are overwritten with CR LF, for example bytes 78 and 79 of an
	 * 80-byte record. A buffer shorter than 2 throws ArrayIndexOutOfBoundsException.
	 */
	public void setCRLF() {
		int _iLength = aByte.length;

		this.aByte[_iLength - 2] = (byte) '\r';
		this.aByte[_iLength - 1] = (byte) '\n';
	}
	/**
	 * The condition comes from the field's decoded current bytes. It must be set before the
	 * three-argument overload reads the field's structure.
	 */
	protected void setCurrentStructure(Field _field, int _iIndex,byte [] _aByte) throws RecordException {
		Types _type = _field.getType();
		_field.setCondition(_type.setStringValue(_aByte));
		this.setCurrentStructure( _field,  _iIndex );
		
	}

	/**
	 * The condition comes from the value about to be written, not from the buffer.
	 */
	protected void setCurrentStructure(Field _field, int _iIndex, Types _types) throws RecordException {
		_field.getType();
		_field.setCondition(_types.getStringValue());

		this.setCurrentStructure(_field, _iIndex);
	}
	
	/**
	 * Resizes the record to the selected structure and replaces the
	 * fields that follow the structure field with the structure's fields.
	 */
	protected void setCurrentStructure(Field _field, int _iIndex)
		throws RecordException {
		// This relies on setCondition having been called first, as both overloads above do.
		RecordStructure _recordStructure = _field.getRecordStructure();
		
		int _iCount = 0;
		byte[] aNewByte = null;
		
		// If the selected sub-structure has no size (0), the record returns to its default size.
		// If it has a nonzero size that differs from the current one, that size is adopted. In all
		// other cases the size is left as it is.
		if (recordStructure.getDefaultSize() != recordStructure.getRecordSize() && _recordStructure.getRecordSize()==0 ){
			recordStructure.setRecordSize(recordStructure.getDefaultSize());
			aNewByte = new byte[recordStructure.getDefaultSize()];
		}else if (_recordStructure.getRecordSize()!=0 && _recordStructure.getRecordSize()!=recordStructure.getRecordSize()){
			recordStructure.setRecordSize(_recordStructure.getRecordSize());
			aNewByte = new byte[_recordStructure.getRecordSize()];
		}
		
		// Growing keeps every old byte and zero-fills the tail, so 100 to 120 copies 100 bytes.
		// Shrinking truncates, so 120 to 100 keeps the first 100. If the new size equals the
		// buffer length, the buffer is kept.
		if (aNewByte != null) {
			int _iLengthByte = this.aByte.length;
			if(recordStructure.getRecordSize()>_iLengthByte){
				System.arraycopy(this.aByte, 0, aNewByte, 0, _iLengthByte);
				this.aByte = aNewByte;
			}else{
				if (recordStructure.getRecordSize() < _iLengthByte){
					System.arraycopy(this.aByte, 0, aNewByte, 0, aNewByte.length);
					this.aByte = aNewByte;
				}	
			}
		}

		// _iCount is an absolute upper index, not a count after _iIndex. With _iIndex 3 and count
		// 8, slots 4 to 7 are visited.
		_iCount = _field.getCount();

		int _iFieldCount = 0;

		// Slots are filled in order with the sub-structure's fields. Once those run out, the same
		// position is removed on each pass, because every removal shifts the later fields down by
		// one.
		for (int _iFieldIndex = _iIndex + 1; _iFieldIndex < _iCount;
			_iFieldIndex++) {
			if (_recordStructure.getLength() > _iFieldCount) {
				Field _currentField = _recordStructure.getField(_iFieldCount);
				recordStructure.addFieldAt(_iFieldIndex, _currentField);
				_iFieldCount++;
			} else {
				recordStructure.removeFieldAt(_iIndex + 1 + _iFieldCount);
			}
		}

	}
	

}
