/*
 * Reads and creates event types through the inherited persistence layer, in the same way as the
 * category lookup. A primary-key find yields one EventType or null, a name find yields the raw
 * list of matches, and create delegates to the base class.
 */
package com.norvimex.fwk.management.event.dao;

import com.norvimex.fwk.management.ManagementException;
import com.norvimex.fwk.management.event.impl.EventType;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventTypeDAO extends BaseDAO implements Serializable {

  private static final long serialVersionUID = 8689315225015977766L;

  /*
   * (non-Javadoc)
   * 
   * @see com.norvimex.fwk.persistence.dao.impl.BaseDAO#findByPrimaryKey(java.lang.Object)
   */
  public Object findByPrimaryKey(Object key) throws ManagementException {
    try {
      List eventTypeList = (List) super.findByPrimaryKey(key);
      // Any result count other than exactly one, whether zero or duplicates, yields null rather
      // than an exception.
      if (eventTypeList.size() != 1) {
        return null;
      }
      EventType eventType = (EventType) eventTypeList.get(0);
      return eventType;
    }
    catch (PersistenceException pEx) {
      throw new ManagementException(pEx);
    }
  }

  /**
   * Método que localiza os tipos de evento pelo nome.
   */
  public Object findByName(String name) throws ManagementException {
    String queryString = "from EventType e where e.name = ?";
    List parameters = new ArrayList();
    parameters.add(name);
    try {
      // Unlike findByPrimaryKey, the whole list is returned, and it may be empty or hold several
      // types with the same name.
      List select = (List) getPersistenceManager().select(queryString, parameters);
      return select;
    }
    catch (PersistenceException pEx) {
      throw new ManagementException(pEx);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.norvimex.fwk.persistence.dao.impl.BaseDAO#create(java.lang.Object)
   */
  public void create(Object entity) throws ManagementException {
    try {
      super.create(entity);
    }
    catch (ManagementException mEx) {
      // The base class's exception is wrapped in a new one, so callers see the original as its
      // cause.
      throw new ManagementException(mEx);
    }
  }

}
