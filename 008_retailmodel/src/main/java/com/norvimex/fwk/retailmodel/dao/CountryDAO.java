package com.norvimex.fwk.retailmodel.dao;

import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.retailmodel.CodeAlreadyExistsException;
import com.norvimex.fwk.retailmodel.RetailObjectNotExistentException;
import com.norvimex.fwk.retailmodel.RetailObjectReferentialIntegrityException;
import com.norvimex.fwk.retailmodel.RetailmodelException;
import com.norvimex.fwk.retailmodel.impl.Country;
import com.norvimex.fwk.security.User;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

/**
 * DAO para handlear el CRUD de {@link com.norvimex.fwk.retailmodel.impl.Country}.
 * 
 * @see com.norvimex.fwk.retailmodel.dao.RetailModelDAO
 */
public class CountryDAO extends RetailModelDAO {

  /**
   * Retorna un objeto a partir de dado un Id.
   * 
   * @param obj es el Id del objeto.
   * @return Objeto con ese id
   */
  public Object findByPrimaryKey( Object obj ) throws RetailmodelException {
    // PersistenceException is wrapped so callers see only RetailmodelException.
    try {
      return super.findByPrimaryKey( obj );
    } catch ( PersistenceException e ) {
      throw new RetailmodelException( e );
    }
  }


  /**
   * Returns the first country whose name contains the text, ignoring case, or null when none
   * match. The query has no ORDER BY, so with several matches the database decides which one comes
   * first.
   */
  public Country findByName( String countryName ) {
    try {
      List select = findCountriesByName( countryName );
      boolean result = false;

      // Verifica que la lista no sea nula y tenga
      // por lo menos un país cargado.
      result = select != null && select.size( ) > 0;
      Country c = null;
      if ( result ) {
        c = ( Country ) select.get( 0 );
      }
      return c;

    } catch ( RetailmodelException ex ) {
      throw ex;
    }
  }


  public List findCountriesByName( String name ) {
    try {
      // name must not be null. Example: "arg" becomes "%ARG%", which is matched against the
      // upper-cased column.
      name = "%" + name.toUpperCase( ) + "%";
      List argList = new ArrayList( );
      argList.add( name );
      String hqlQuery = "FROM Country c WHERE UPPER(c.name) LIKE ?";
      List select = ( List ) getPersistenceManager( ).select( hqlQuery, argList );
      
      return select;

    } catch ( PersistenceException e ) {
      throw new RetailmodelException( e );
    }
  }


  /**
   * Persiste un país.
   * 
   * @param obj debe ser una instancia de Country
   * @throws RetailmodelException si ocurre algún error en la capa de persistencia.
   * @throws CodeAlreadyExistsException si ya existe un país con ese código.
   */
  public void create( Object obj, User user ) throws RetailmodelException, CodeAlreadyExistsException {
    Country newCountry = ( Country ) obj;
    // With false, any stored row with the same code counts as a duplicate.
    if ( !existCode( newCountry, false ) ) {
      try {
        super.create( obj );
        
        // Creo el string para auditoría
        String description = "Country '" + newCountry.getName( ) + "' was created. ";
        // Agrego registro a auditoría
        addAuditRegister( user.getName( ), description );
        
      } catch ( PersistenceException e ) {
        throw new RetailmodelException( e );
      }
    } else {
      throw new CodeAlreadyExistsException( "The Country already exists" );
    }
  }


  /**
   * Actualiza los datos de un país.
   * 
   * @param obj debe ser una instancia de Country
   * @throws RetailmodelException si ocurre algún error en la capa de persistencia.
   * @throws CodeAlreadyExistsException si existe un país con el nuevo código.
   */
  public void update( Object obj, User user ) throws RetailmodelException, CodeAlreadyExistsException {
    Country updatedCountry = ( Country ) obj;
    Country countryToUpdate = ( Country ) findByPrimaryKey( updatedCountry.getId( ) );
    if ( countryToUpdate == null ) {
      throw new RetailObjectNotExistentException( );
    }
    // The old name is kept before copyProperties overwrites it, so the audit can report a rename.
    String nameToAudit = countryToUpdate.getName( );
    if ( !existCode( updatedCountry, true ) ) {
      try {
        BeanUtils.copyProperties( countryToUpdate, updatedCountry );
        super.update( countryToUpdate );
        
        // Creo el string para auditoría
        String description = "Country '" + nameToAudit + "' was updated. ";

        if ( !nameToAudit.equals( updatedCountry.getName( ) ) ) {
          description = description + "Name has changed from '"+nameToAudit+"' to '"+updatedCountry.getName( )+"'. ";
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
   * Elimina un país.
   * 
   * @param obj debe ser una instancia de Country.
   * @throws RetailmodelException si ocurre algún error en la capa de persistencia.
   * @throws RetailObjectNotExistentException si el país no existe.
   * @throws RetailObjectReferentialIntegrityException si el país está asignado.
   */
  public void delete( Object obj, User user ) throws RetailmodelException, RetailObjectNotExistentException,
      RetailObjectReferentialIntegrityException {
    if ( obj == null ) {
      throw new RetailObjectNotExistentException( );
    }
    // The country is reloaded by id. A null argument and a missing row both end in
    // RetailObjectNotExistentException.
    Country country = ( Country ) findByPrimaryKey( ( ( Country ) obj ).getId( ) );
    if ( country != null ) {
      // An assigned country is never deleted. The name in the message comes from the caller's
      // object.
      if ( !isAssigned( country ) ) {
        try {
          super.delete( country );
          
          addAuditRegister( user.getName( ), "Country '" + ( ( Country ) obj ).getName( ) + "' was deleted." );
          
        } catch ( PersistenceException e ) {
          throw new RetailmodelException( e );
        }
      } else {
        throw new RetailObjectReferentialIntegrityException( "The assigned Country can't be deleted. Country name: "
            + ( ( Country ) obj ).getName( ) );
      }
    }else{
      throw new RetailObjectNotExistentException();
    }
  }

  /**
   * A country counts as existing when its code matches a stored row, whatever that row's name. Only
   * the first result is checked. On update, that result is ignored if it equals the given country,
   * so saving a country unchanged is allowed.
   */
  protected boolean existCode( Country country, boolean updateMethod ) throws RetailmodelException {
    boolean exist = false;
    String query = "from Country c where c.code = ?";
    List argList = new ArrayList( );
    argList.add( country.getCode( ) );
    try {
      List result = ( List ) getPersistenceManager( ).select( query, argList );
      if ( result != null && !result.isEmpty( ) ) {
        Country resultCountry = ( Country ) result.get( 0 );
        if ( updateMethod ) {
          exist = !( country.equals( resultCountry ) );
        } else {
          exist = true;
        }
      }

    } catch ( PersistenceException e ) {
      throw new RetailmodelException( e );
    }
    return exist;
  }


  /**
   * Metodo no soportado.
   */
  public void create( Object o ) throws RetailmodelException {
    // Only the overloads that take a User, which write the audit register, are supported.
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
}
