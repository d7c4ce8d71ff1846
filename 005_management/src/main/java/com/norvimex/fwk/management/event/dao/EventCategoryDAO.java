/*
 * Looks up event categories through the inherited persistence layer. A primary-key lookup returns
 * one EventCategory or null, and a name lookup runs a positional-parameter query and returns the
 * raw result list. Persistence failures are rethrown wrapped in ManagementException.
 */
package com.norvimex.fwk.management.event.dao;

import com.norvimex.fwk.management.ManagementException;
import com.norvimex.fwk.management.event.impl.EventCategory;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventCategoryDAO extends BaseDAO implements Serializable {

  private static final long serialVersionUID = -4174504143719953311L;

  /*
   * (non-Javadoc)
   * 
   * @see com.norvimex.fwk.persistence.dao.impl.BaseDAO#findByPrimaryKey(java.lang.Object)
   */
  public Object findByPrimaryKey(Object key) throws ManagementException {
    try {
      List eventCategories = (List) super.findByPrimaryKey(key);
      // Null is returned both when nothing matches and when more than one row comes back, so
      // callers cannot tell the two cases apart.
      if (eventCategories.size() != 1) {
        return null;
      }
      EventCategory eventCategory = (EventCategory) eventCategories.get(0);
      return eventCategory;
    }
    catch (PersistenceException pEx) {
      throw new ManagementException(pEx);
    }
  }

  /**
   * Método que localiza as categorias de evento pelo nome.
   */
  public Object findByName(String name) throws ManagementException {
    String queryString = "from EventCategory e where e.name = ?";
    List parameters = new ArrayList();
    // The single element binds to the one ? placeholder in the query.
    parameters.add(name);
    try {
      List select = (List) getPersistenceManager().select(queryString, parameters);
      return select;
    }
    catch (PersistenceException pEx) {
      throw new ManagementException(pEx);
    }
  }
}
