package com.norvimex.fwk.retailmodel.dao;

import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.retailmodel.CodeAlreadyExistsException;
import com.norvimex.fwk.retailmodel.RetailObjectAlreadyExistException;
import com.norvimex.fwk.retailmodel.RetailObjectNotExistentException;
import com.norvimex.fwk.retailmodel.RetailmodelException;
import com.norvimex.fwk.retailmodel.impl.Company;
import com.norvimex.fwk.retailmodel.impl.Holding;
import com.norvimex.fwk.security.User;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

/**
 * DAO para handlear el CRUD de {@link com.norvimex.fwk.retailmodel.impl.Holding}.
 * 
 * @see com.norvimex.fwk.retailmodel.dao.RetailObjectDAO
 */
public final class HoldingDAO extends RetailObjectDAO {

  private CompanyDAO companyDAO;

  /**
   * Filtra y retorna en una <code>List</code> los holdings que cumplen la condición.
   * Si se pasan <code>null</code> como argumentos entonces retorna todos los holdings.
   * Si se pasan expresiones que no coinciden con ningún holding entonces se retorna una List vacía.
   * 
   * @param razonSocial es la razón social del holding
   * @param code es el código del holding
   * @param description es la descripción del holding
   * @return List con los holdings
   * @throws RetailmodelException si ocurre algún fallo en la capa de persistencia.
   */
  public List findHoldings( String razonSocial, String code, String description ) throws RetailmodelException {
    // Placeholders are bound in argList order (name, code, description), which matches the order
    // in which the clauses are appended below.
    List argList = new ArrayList( );
    // Records whether " where " has been written, so each later filter is joined with " and ".
    boolean whereSql = false;
    String razonSocialSql = null;
    String codeSql = null;
    String descriptionSql = null;

    // Blank and whitespace-only filters are skipped, and non-blank values are used untrimmed. Name
    // and description are upper-cased on both sides for case-insensitive matching, while code is
    // matched as given.
    if ( razonSocial != null && razonSocial.trim( ).length( ) > 0 ) {
      razonSocialSql = "UPPER(h.razonSocial) LIKE ?";
      razonSocial = "%" + razonSocial.toUpperCase( ) + "%";
      argList.add( razonSocial );
    }
    if ( code != null && code.trim( ).length( ) > 0 ) {
      code = "%" + code + "%";
      codeSql = "h.code LIKE ?";
      argList.add( code );
    }
    if ( description != null && description.trim( ).length( ) > 0 ) {
      descriptionSql = "UPPER(h.description) LIKE ?";
      description = "%" + description.toUpperCase( ) + "%";
      argList.add( description );
    }
    // Example: (null, "H1", "north") builds "from Holding h where h.code LIKE ? and
    // UPPER(h.description) LIKE ?" with arguments ["%H1%", "%NORTH%"]. With no filters, every
    // holding is returned.
    String hqlQuery = "from Holding h";

    if ( razonSocialSql != null ) {
      whereSql = true;
      hqlQuery = hqlQuery + " where " + razonSocialSql;
    }
    if ( codeSql != null ) {
      if ( whereSql ) {
        hqlQuery = hqlQuery + " and " + codeSql;
      } else {
        whereSql = true;
        hqlQuery = hqlQuery + " where " + codeSql;
      }
    }
    if ( descriptionSql != null ) {
      if ( whereSql ) {
        hqlQuery = hqlQuery + " and " + descriptionSql;
      } else {
        whereSql = true;
        hqlQuery = hqlQuery + " where " + descriptionSql;
      }
    }
    try {
      return ( List ) getPersistenceManager( ).select( hqlQuery, argList );
    } catch ( PersistenceException e ) {
      throw new RetailmodelException( e );
    }
  }


  /**
   * Persiste un holding.
   * 
   * @param o debe ser una instancia de Holding.
   * @throws RetailmodelException si ocurre algún error en la capa de persistencia.
   * @throws CodeAlreadyExistsException si ya existe un holding con ese código.
   */
  public void create( Object o, User user ) throws RetailmodelException, CodeAlreadyExistsException, 
  		RetailObjectAlreadyExistException {
    // Callers must pass a Holding and a non-null user, whose name goes into the audit register.
    Holding newHolding = ( Holding ) o;
    if ( !existCode( newHolding, false ) ) {
      try {
        List companies = newHolding.getCompanies( );

        // Asigno el holding a cada una de sus empresas.
        if ( companies != null ) {
          // Each company gets its holding set before super.create, so the company side of the link
          // is filled when saved.
          for ( int i = 0; i < companies.size( ); i++ ) {
            Company company = ( Company ) companies.get( i );
            company.setHolding( newHolding );
          }
        }
        super.create( o );
        // The audit text is built only after the save succeeds, so a failed save leaves no audit
        // entry.
        String description = "Holding '" + newHolding.getRazonSocial( ) + "' was created. ";
        List categories = newHolding.getCategories( );
        if ( categories != null && categories.size( ) > 0 ) {
          description = description + "Categories  " + getObjectNames( categories ) + " were assigned to Holding '"
              + newHolding.getRazonSocial( ) + "'. ";
        }
        if ( companies != null && companies.size( ) > 0 ) {
          description = description + "Companies  " + getObjectNames( companies ) + " were assigned to Holding ' "
              + newHolding.getRazonSocial( ) + "'. ";
        }
        addAuditRegister( user.getName( ), description );      

      } catch ( PersistenceException e ) {
        throw new RetailmodelException( e );
      }
    } else {
      throw new CodeAlreadyExistsException( "codeAlreadyExists" );
    }
  }


  /**
   * Actualiza los datos de un holding.
   * 
   * @param o debe ser una instancia de Holding
   * @throws RetailmodelException si ocurre algún error en la capa de persistencia.
   * @throws CodeAlreadyExistsException si existe un holding con el nuevo código.
   */
  public void update( Object o, User user ) throws RetailmodelException, CodeAlreadyExistsException, 
  		RetailObjectAlreadyExistException{
    Holding updatedHolding = ( Holding ) o;
    // The stored holding is loaded and its name kept first, because copyProperties below
    // overwrites razonSocial and the audit needs the old value.
    Holding holdingToUpdate = ( Holding ) findByPrimaryKey( updatedHolding.getId( ) );
    if ( holdingToUpdate == null ) {
      throw new RetailObjectNotExistentException( );
    }
    String nameToAudit = holdingToUpdate.getRazonSocial( );
    // With true, a match that is this same holding does not count as a duplicate.
    if ( !existCode( updatedHolding, true ) ) {
      List newCompanies = updatedHolding.getCompanies( );
      List companiesToUpdate = holdingToUpdate.getCompanies( );
      List newCategories = updatedHolding.getCategories( );
      List categoriesToUpdate = holdingToUpdate.getCategories( );

      // Busco los elementos borrados y asignados para la auditoría
      String deletedCompanies = getObjectNames( getDeletedObjects( newCompanies, companiesToUpdate ) );
      String assignedCompanies = getObjectNames( getAssignedObjects( newCompanies, companiesToUpdate ) );
      String deletedCategories = getObjectNames( getDeletedObjects( newCategories, categoriesToUpdate ) );
      String assignedCategories = getObjectNames( getAssignedObjects( newCategories, categoriesToUpdate ) );

      // Actualizo la lista persistente
      updatePersistentList( companiesToUpdate, newCompanies );
      holdingToUpdate.setCompanies( null );

      // Actualizo la lista persistente
      updatePersistentList( categoriesToUpdate, newCategories );
      holdingToUpdate.setCategories( null );

      try {
        // copyProperties also copies the incoming companies and categories. The loaded lists,
        // passed to updatePersistentList above, are restored right after, so those are the ones
        // saved.
        BeanUtils.copyProperties( holdingToUpdate, updatedHolding );
        holdingToUpdate.setCompanies( companiesToUpdate );
        holdingToUpdate.setCategories( categoriesToUpdate );
        super.update( holdingToUpdate );

        // Creo el string para auditoría
        String description = "Holding '" + nameToAudit + "' was updated. ";

        // A rename is audited under the old name, with the new one appended.
        if ( !nameToAudit.equals( updatedHolding.getRazonSocial( ) ) ) {
          description = description + "Name has changed from '" + nameToAudit + "' to '"
              + updatedHolding.getRazonSocial( ) + "'. ";
        }
        if ( assignedCompanies.length( ) > 0 ) {
          description = description + "Companies  " + assignedCompanies + " were assigned to Holding '"
              + holdingToUpdate.getRazonSocial( ) + "'. ";
        }
        if ( deletedCompanies.length( ) > 0 ) {
          description = description + "Companies  " + deletedCompanies + " were deleted from Holding '"
              + holdingToUpdate.getRazonSocial( ) + "'. ";
        }
        if ( assignedCategories.length( ) > 0 ) {
          description = description + "Categories  " + assignedCategories + " were assigned to Holding '"
              + holdingToUpdate.getRazonSocial( ) + "'. ";
        }
        if ( deletedCategories.length( ) > 0 ) {
          description = description + "Categories  " + deletedCategories + " were deleted from Holding '"
              + holdingToUpdate.getRazonSocial( ) + "'. ";
        }
        // Agrego registro a auditoría
        addAuditRegister( user.getName( ), description );

      } catch ( IllegalAccessException e ) {
        throw new RetailmodelException( e );
      } catch ( InvocationTargetException e ) {
        throw new RetailmodelException( e );
      } catch ( PersistenceException e ) {
        throw new RetailmodelException( e );
      }
    } else {
      throw new CodeAlreadyExistsException( "codeAlreadyExists" );
    }

  }


  /**
   * Borra un holding.
   * 
   * @param o debe ser una instancia de Holding.
   * @throws RetailmodelException si ocurre algún error en la capa de persistencia.
   * @throws RetailObjectNotExistentException si el holding no existe.
   */
  public void delete( Object o, User user ) throws RetailmodelException, RetailObjectNotExistentException {
    if ( o == null ) {
      throw new RetailObjectNotExistentException( );
    }
    Integer idHolding = ( ( Holding ) o ).getId( );
    // The holding is reloaded by id. A null argument and a missing row both end in
    // RetailObjectNotExistentException.
    Holding holding = ( Holding ) findByPrimaryKey( idHolding );
    if ( holding != null ) {
      try {
        super.delete( holding );
        // The audit uses the name on the caller's object, not the reloaded one.
        addAuditRegister( user.getName( ), "Holding '" + ( ( Holding ) o ).getRazonSocial( ) + "' was deleted." );
      } catch ( PersistenceException e ) {
        throw new RetailmodelException( e );
      }
    } else {
      throw new RetailObjectNotExistentException( );
    }
  }


  /**
   * Metodo no soportado.
   */
  public void create( Object o ) throws RetailmodelException {
    // Only the overloads that take a User, which write the audit register, are supported. These
    // plain ones always throw.
    throw new RetailmodelException( "This method is not supported." );

  }


  /**
   * Metodo no soportado.
   */
  public void update( Object o ) throws RetailmodelException {
    throw new RetailmodelException( "This method is not supported." );

  }


  /**
   * Metodo no soportado.
   */
  public void delete( Object o ) throws RetailmodelException {
    throw new RetailmodelException( "This method is not supported." );
  }


  public CompanyDAO getCompanyDAO( ) {
    return companyDAO;
  }


  public void setCompanyDAO( CompanyDAO companyDAO ) {
    this.companyDAO = companyDAO;
  }

}
