package com.norvimex.fwk.util.object;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectUtils {

	/**
	 * Convert and object into array bytes
	 * @param _object Object to be serialized
	 * @return Serialized object into array bytes
	 * @throws IOException
	 */
	public static byte[] serializeObject(Serializable _object) throws IOException {
		ByteArrayOutputStream _arrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream _objectOutputStream = new ObjectOutputStream(_arrayOutputStream);
		_objectOutputStream.writeObject(_object);
		return _arrayOutputStream.toByteArray();
	}
	
	/**
	 * Deserialize an object previously serialized into a byte array
	 * @param _serializedObject Object (in array byte format) to deserialize as an object
	 * @return Object from the byte array
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object deserializeObject(byte[] _serializedObject) throws IOException, ClassNotFoundException {
		ObjectInputStream _objectInputStream = new ObjectInputStream(new ByteArrayInputStream(_serializedObject));
		return _objectInputStream.readObject();
	}
	
	
}
