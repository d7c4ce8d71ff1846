package com.norvimex.fwk.persistence.dao;

import com.norvimex.fwk.persistence.PersistenceException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

/**
 * This component's classes and interfaces are used in different types of persistence implementations, all along
 * Synthesis' applications.  <PRE>
 * Bussiness Desc:
 * To encapsulate a common interface to be used by every DAO implementation in order to access to the common core methods.
 * This is the encapsulation of the Data Access Object Pattern.
 *</PRE>
 */
public interface IPlanningDAO extends IDAO{

    /**
     * This method is used to select the jobs state of execution from the database.
     * @return Collection
     * @throws PersistenceException
     */
    public Collection findAllPlanningProcesses() throws PersistenceException;

    /**
     * Unlike the rest of the interface this reports JDBC errors as SQLException, not
     * PersistenceException, and returns an open cursor that the caller has to close.
     */
    public ResultSet findAllJobsProperties() throws SQLException;
}
