/*
 * A List that keeps several ArrayLists in a HashMap keyed by name and forwards every List call to
 * the one selected by listName. Each forwarding method goes through getCurrentList, which creates
 * an empty ArrayList the first time a name is used. setListName must therefore be called before
 * any List method, and changing the name switches all later calls to another list while earlier
 * lists stay in the map. Iterators, sub-lists and arrays come straight from the selected list.
 */
package com.norvimex.fwk.persistence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements a List that keeps several named lists and delegates every operation to the list
 * selected by the current list name.  <PRE>
 * Bussiness Desc:
 * A list with a new, empty list created on demand for each list name.
 * </PRE>
 */
public class MappedList implements List
  {

    static final Logger logger = LoggerFactory.getLogger(MappedList.class);
    /**
     * Maps each list name to its ArrayList; entries are only added, never removed, by this class.
     */
    private HashMap lists = new HashMap();
    /**
     * Selects the target list; it stays null until setListName is called.
     */
    private String listName = null;

    /**
     * Counts only the current list. For example, 2 items under "a" and 3 under "b" give 3 while
     * the name is "b".
     */
    public int size()
      {
        return (getCurrentList().size());
      }

    public boolean isEmpty()
      {
        return (getCurrentList().isEmpty());
      }

    public boolean contains(Object _key)
      {
        return (getCurrentList().contains(_key));
      }

    public Iterator iterator()
      {
        return (getCurrentList().iterator());
      }

    public Object[] toArray()
      {
        return (getCurrentList().toArray());
      }

    public Object[] toArray(Object[] _keys)
      {
        return (getCurrentList().toArray(_keys));
      }

    public boolean add(Object _key)
      {
        return (getCurrentList().add(_key));
      }

    public boolean remove(Object _key)
      {
        return (getCurrentList().remove(_key));
      }

    public boolean containsAll(Collection _keys)
      {
        return (getCurrentList().containsAll(_keys));
      }

    public boolean addAll(Collection _keys)
      {
        return (getCurrentList().addAll(_keys));
      }

    public boolean addAll(int _index, Collection _keys)
      {
        return (getCurrentList().addAll(_index, _keys));
      }

    public boolean removeAll(Collection _keys)
      {
        return (getCurrentList().removeAll(_keys));
      }

    public boolean retainAll(Collection _keys)
      {
        return (getCurrentList().retainAll(_keys));
      }

    public void clear()
      {
        getCurrentList().clear();
      }

    public Object get(int _index)
      {
        return (getCurrentList().get(_index));
      }

    public Object set(int _index, Object _key)
      {
        return (getCurrentList().set(_index, _key));
      }

    public void add(int _index, Object _key)
    {
        getCurrentList().add(_index, _key);
    }

    public Object remove(int index)
        {
          return getCurrentList().remove(index);
        }

    public int indexOf(Object _key)
      {
        return (getCurrentList().indexOf(_key));
      }

    public int lastIndexOf(Object _key)
      {
        return (getCurrentList().lastIndexOf(_key));
      }

    public ListIterator listIterator()
      {
        return (getCurrentList().listIterator());
      }

    public ListIterator listIterator(int _index)
      {
        return (getCurrentList().listIterator(_index));
      }

    public List subList(int _fromIndex, int _toIndex)
      {
        return (getCurrentList().subList(_fromIndex, _toIndex));
      }

    /**
     * Looks the list up twice, once to test and once to return. This is the single place where
     * lists are created.
     */
    protected List getCurrentList()
      {
        if (lists.get(listName) == null)
          {
            // The log line is written before the null check, so a null name is logged and then
            // rejected.
            logger.info("Creating new List with name: " + listName);
            // Reached only when the map has no list under the null key. A null key placed through
            // setLists would be returned without an error.
            if (listName == null)
              {
                throw new RuntimeException("ListName is null");
              }
            // The list is stored before it is returned, so later calls with the same name see the
            // same list and the items added to it.
            lists.put(listName, new ArrayList());
          }

        return ((List)lists.get(listName));
      }

    public String getListName()
      {
        return listName;
      }

    /**
     * Does not create the list; that happens on the next List call.
     */
    public void setListName(String listName)
      {
        this.listName = listName;
      }

    /**
     * Returns the live map, so changes made through it affect this object.
     */
    public HashMap getLists()
      {
        return lists;
      }

    /**
     * Replaces every named list at once. The current name is then looked up in the new map.
     */
    public void setLists(HashMap lists)
      {
        this.lists = lists;
      }
  }
