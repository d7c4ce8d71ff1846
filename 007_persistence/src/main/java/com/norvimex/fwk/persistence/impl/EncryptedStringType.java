/*
 * Stores string column values encrypted. set encrypts the bound String with a DESede encrypter
 * before writing it to the statement, and get decrypts the column text when a row is read.
 */
package com.norvimex.fwk.persistence.impl;

import com.norvimex.fwk.util.encode.DES;
import com.norvimex.fwk.util.encode.DESEncryptUtility;
import com.norvimex.fwk.util.encode.EncryptionAlgorithmsException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.type.StringType;

public class EncryptedStringType extends StringType {

	private static final long serialVersionUID = -1180596913344287695L;

	public String getName() {
		return "EncryptedString";
	}

	public void set(PreparedStatement statement, Object value, int index)
			throws SQLException {
		try {
			DESEncryptUtility desEncryptUtility = DESEncryptUtility
					.getInstance();
			// get builds its encrypter from the same key string and algorithm, which is what lets
			// values written here be read back. Changing either one in only one place makes the
			// stored rows unreadable.
			DES des = desEncryptUtility.getEncrypter(
					"CHANGE_ME_24_CHAR_SECRET", "DESede");
			statement.setString(index, des.encrypt((String) value));
		} catch (EncryptionAlgorithmsException e) {
			throw new SQLException("Data encrypting error");
		}
	}

	public Object get(ResultSet resultSet, String columnName)
			throws SQLException {

		try {
			DESEncryptUtility desEncryptUtility = DESEncryptUtility
					.getInstance();
			DES des = desEncryptUtility.getEncrypter(
					"CHANGE_ME_24_CHAR_SECRET", "DESede");
			return des.decrypt(resultSet.getString(columnName));

		} catch (Exception e) {
			throw new SQLException("Data decrypting error");
		}

	}

}
