package com.norvimex.fwk.util.string;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * <p><code>StringUtilities</code> defines
 * general purpose string handling methods.
 *
 */
public class StringUtilities {

  /**
   * Tokens are not trimmed. Each character of _delim is a delimiter, and runs of them yield no
   * empty tokens, so "a,,b" with "," gives two entries.
   */
  public static String[] tokenize(String _string, String _delim) {
    return tokenize(_string, _delim, false);
  }

  public static String[] tokenize(String _string, String _delim, boolean _trim) {

   StringTokenizer _stringTokenizer = new StringTokenizer(_string, _delim);

   // countTokens sizes the array exactly, so the loop fills every slot.
   String _aString[] = new String[_stringTokenizer.countTokens()];
   int _idx = 0;
   while (_stringTokenizer.hasMoreTokens()) {
     if (_trim) {
       _aString[_idx++] = _stringTokenizer.nextToken().trim();
     }
     else {
        _aString[_idx++] = _stringTokenizer.nextToken();
     }
   }

   return _aString;
 }

  /**
   * Same splitting as tokenize, but returns the tokens as a list in their original order.
   */
  public static Collection tokenizeAsCollection(String _string, String _delim, boolean _trim) {

    StringTokenizer _stringTokenizer = new StringTokenizer(_string, _delim);
    Collection _collection = new ArrayList();
    while (_stringTokenizer.hasMoreTokens()) {
      if (_trim) {
        _collection.add(_stringTokenizer.nextToken().trim());
      }
      else {
        _collection.add(_stringTokenizer.nextToken());
      }
    }

    return _collection;
  }

 /**
  * <p>Convert a string to handle single quotes.  Some DBs will bark
  * on strings containing single quotes.  This method
  * doubles up all single quotes in an SQL string.
  *
  * @param _string the string to be escaped.
  *
  * @return the escaped string.
  */
 public static String escape(String _string) {

   if (_string == null) {
     return _string;
   }

   // Returns the same instance when there is no quote to double.
   if (_string.indexOf('\'') < 0) {
     return  _string;
   }

   final int _iLen = _string.length();
   // The capacity starts at the input length and grows by one per quote. For example, it's becomes
   // it''s.
   StringBuffer _stringBuffer  = new StringBuffer(_iLen);
   for (int _idx = 0; _idx < _iLen; _idx++) {
     char _char = _string.charAt(_idx);
     if(_char == '\'') {
         _stringBuffer.append('\'');
     }
     _stringBuffer.append(_char);
  }

  return  _stringBuffer.toString();
 }

 /**
  * <p>Returns <tt>true</tt> if every character of the string is a digit.
  *
  * @param _string the string to check.
  * @return <tt>true</tt> if the string contains only digits.
  */
 public static boolean isAllDigits(String _string) {

   // An empty string returns true. Character.isDigit accepts digits of any script, not only 0-9.
   for (int _indx = 0; _indx < _string.length(); _indx++) {
     char _char = _string.charAt(_indx);
     if (!Character.isDigit(_char)) {
      return false;
     }
   }
   return true;
 }

/**
 * <p>Combines the strings of the array into a single string,
 * inserting the delimiter between consecutive elements.
 *
 * @param _strings the strings to combine.
 * @param _delimiter the delimiter inserted between elements.
 * @return String
 */
  public static String stringify(String[] _strings, String _delimiter) {

    StringBuffer _stringBuffer = new StringBuffer();
    for (int _idx = 0; _idx < _strings.length; _idx++) {
      _stringBuffer.append(_strings[_idx]);
      // No delimiter follows the last element, so {"a","b","c"} with "," gives "a,b,c".
      if (_idx < _strings.length -1) {
        _stringBuffer.append(_delimiter);
      }
    }

    return _stringBuffer.toString();
  }


  public static String stringify(Collection _strings, String _delimiter) {

    StringBuffer _stringBuffer = new StringBuffer();
    Iterator _iter = _strings.iterator();
    while (_iter.hasNext()) {
      // Each element is converted with toString(), so a null element throws NullPointerException.
      _stringBuffer.append(_iter.next().toString());
      if (_iter.hasNext()) {
        _stringBuffer.append(_delimiter);
      }
    }

    return _stringBuffer.toString();
  }

  public static String firstCharToUpper(String _string) {

     // Only the first character changes: "abc" gives "Abc". An empty string throws
     // StringIndexOutOfBoundsException here.
     String _charToUpper = "" + _string.charAt(0);
     _charToUpper = _charToUpper.toUpperCase();

     return _charToUpper + _string.substring(1, _string.length());
  }
}
