package com.norvimex.fwk.retailmodel.dao;

import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.retailmodel.CodeAlreadyExistsException;
import com.norvimex.fwk.retailmodel.RetailObjectNotExistentException;
import com.norvimex.fwk.retailmodel.RetailObjectReferentialIntegrityException;
import com.norvimex.fwk.retailmodel.RetailmodelException;
import com.norvimex.fwk.retailmodel.impl.Company;
import com.norvimex.fwk.retailmodel.impl.Region;
import com.norvimex.fwk.security.User;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

/**
 * DAO para handlear el CRUD de {@link com.norvimex.fwk.retailmodel.impl.Company}.
 * 
 * @see com.norvimex.fwk.retailmodel.dao.RetailObjectDAO
 */
public final class CompanyDAO extends RetailObjectDAO {

  private RegionDAO regionDAO;


  /**
   * Filtra y retorna en una <code>List</code> las empresas que cumplen la condición.
   * Si se pasan <code>null</code> como argumentos entonces retorna todas las empresas.
   * Si se pasan expresiones que no coinciden con ninguna empresa entonces se retorna una List vacía.
   * 
   * @param razonSocial es la razón social de la empresa
   * @param code es el código de la empresa
   * @return List con las empresas
   * @throws RetailmodelException si ocurre algún fallo en la capa de persistencia.
   */
  public List findCompanies( String razonSocial, String code ) throws RetailmodelException {
    // Placeholder values go into argList in the same order the clauses are appended below (name,
    // then code). This is the order in which the ? markers are bound.
    List argList = new ArrayList( );
    String razonSocialSql = null;
    String codeSql = null;
    // Null, empty and whitespace-only filters are ignored. A non-blank value is used untrimmed, so
    // "acme " becomes the pattern "%ACME %".
    if ( razonSocial != null && razonSocial.trim( ).length( ) > 0 ) {
      // Name matching ignores case because both the column and the pattern are upper-cased. The
      // code filter below is matched as given, with no case folding.
      razonSocial = "%" + razonSocial.toUpperCase( ) + "%";
      razonSocialSql = "UPPER(c.razonSocial) LIKE ?";
      argList.add( razonSocial );
    }
    if ( code != null && code.trim( ).length( ) > 0 ) {
      code = "%" + code + "%";
      codeSql = "c.code LIKE ?";
      argList.add( code );
    }
    // Example: ("sa", "01") builds "from Company c where UPPER(c.razonSocial) LIKE ? and c.code
    // LIKE ?" with arguments ["%SA%", "%01%"]. With both filters blank, every company is returned.
    String hqlQuery = "from Company c";
    if ( razonSocialSql != null ) {
      hqlQuery = hqlQuery + " where " + razonSocialSql;
    }
    if ( codeSql != null ) {
      if ( razonSocialSql != null ) {
        hqlQuery = hqlQuery + " and " + codeSql;
      } else {
        hqlQuery = hqlQuery + " where " + codeSql;
      }
    }
    try {
      return ( List ) getPersistenceManager( ).select( hqlQuery, argList );
    } catch ( PersistenceException e ) {
      throw new RetailmodelException( e );
    }
  }


  /**
   * Filtra y retorna en una <code>Collection</code> los holdings asociados a una empresa.
   * 
   * @param companyId es el id de la empresa
   * @return Collection con los holdings
   * @throws RetailmodelException si ocurre algún fallo en la capa de persistencia.
   */
  public Collection findHoldingsByCompany( Integer companyId ) throws RetailmodelException {
    String hqlQuery = "select h from Holding h left join h.companies c where c.id = ?";
    List argList = new ArrayList( );
    argList.add( companyId );
    try {
      return ( List ) getPersistenceManager( ).select( hqlQuery, argList );
    } catch ( PersistenceException e ) {
      throw new RetailmodelException( e );
    }
  }

  
  /**
   * Retorna las regiones de la empresa con el id dado.
   */
  public Collection findRegionsByCompanyId( Integer companyId ) {
    // distinct lists each region of the company once.
    String hqlQuery = "select distinct elements(c.regions) from Company c where c.id = ?";
    List argList = new ArrayList( );
    argList.add( companyId );
    try {
      return ( List ) getPersistenceManager( ).select( hqlQuery, argList );
    } catch ( PersistenceException e ) {
      // This method has no throws clause yet throws RetailmodelException, so that exception is
      // unchecked.
      throw new RetailmodelException( e );
    }
  }

  /**
   * Persiste una empresa.
   * 
   * @param o debe ser una instancia de Company.
   * @throws RetailmodelException si ocurre algún error en la capa de persistencia.
   * @throws CodeAlreadyExistsException si ya existe una empresa con ese código.
   */
  public void create( Object o, User user ) throws RetailmodelException, CodeAlreadyExistsException {
    // Callers must pass a Company and a non-null user. The user's name is written to the audit
    // register.
    Company newCompany = ( Company ) o;

    // With false, any stored match counts as a duplicate.
    if ( !existCode( newCompany, false ) ) {
      try {

        // Each region gets its company reference before super.create, so the link is set when they
        // are saved.
        List regions = newCompany.getRegions( );
        if ( regions != null ) {
          for ( int i = 0; i < regions.size( ); i++ ) {
            Region region = ( Region ) regions.get( i );
            region.setCompany( newCompany );
          }
        }

        super.create( o );
        // The audit text is built only after super.create returns, so a failed save leaves no
        // audit entry.
        String description = "Company '" + newCompany.getRazonSocial( ) + "' was created. ";
        List categories = newCompany.getCategories( );
        if ( categories != null && categories.size( ) > 0 ) {
          description = description + "Categories  " + getObjectNames( categories ) + " were assigned to Company '"
              + newCompany.getRazonSocial( ) + "'. ";
        }
        if ( regions != null && regions.size( ) > 0 ) {
          description = description + "Regions  " + getObjectNames( regions ) + " were assigned to Company ' "
              + newCompany.getRazonSocial( ) + "'. ";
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
   * Actualiza los datos de una empresa.
   * 
   * @param o debe ser una instancia de Company
   * @throws RetailmodelException si ocurre algún error en la capa de persistencia.
   */
  public void update( Object o, User user ) throws RetailmodelException, CodeAlreadyExistsException {
    Company updatedCompany = ( Company ) o;
    // The stored company is loaded and its name kept first, because copyProperties below
    // overwrites razonSocial and the audit needs the old value.
    Company companyToUpdate = ( Company ) findByPrimaryKey( updatedCompany.getId( ) );
    if ( companyToUpdate == null ) {
      throw new RetailObjectNotExistentException( );
    }
    String nameToAudit = companyToUpdate.getRazonSocial( );
    // With true, a match that is this same company does not count as a duplicate.
    if ( !existCode( updatedCompany, true ) ) {
      List newRegions = updatedCompany.getRegions( );
      List regionsToUpdate = companyToUpdate.getRegions( );

      List newCategories = updatedCompany.getCategories( );
      List categoriesToUpdate = companyToUpdate.getCategories( );

      // Busco los elementos borrados y asignados para la auditoría
      String deletedRegions = getObjectNames( getDeletedObjects( newRegions, regionsToUpdate ) );
      String assignedRegions = getObjectNames( getAssignedObjects( newRegions, regionsToUpdate ) );
      String deletedCategories = getObjectNames( getDeletedObjects( newCategories, categoriesToUpdate ) );
      String assignedCategories = getObjectNames( getAssignedObjects( newCategories, categoriesToUpdate ) );

      // updatePersistentList receives the lists as loaded, so the diffs above are taken before
      // this call.
      updatePersistentList( regionsToUpdate, newRegions );
      companyToUpdate.setRegions( null );

      updatePersistentList( categoriesToUpdate, newCategories );
      companyToUpdate.setCategories( null );

      try {
        // copyProperties also copies the incoming regions and categories. The loaded lists, passed
        // to updatePersistentList above, are put back right after, so those are the ones saved.
        BeanUtils.copyProperties( companyToUpdate, updatedCompany );
        companyToUpdate.setRegions( regionsToUpdate );
        companyToUpdate.setCategories( categoriesToUpdate );
        super.update( companyToUpdate );

        // Creo el string para auditoría
        String description = "Company '" + nameToAudit + "' was updated. ";

        // A rename is logged under the old name, followed by a sentence giving the new one.
        if ( !nameToAudit.equals( updatedCompany.getRazonSocial( ) ) ) {
          description = description + "Name has changed from '" + nameToAudit + "' to '"
              + updatedCompany.getRazonSocial( ) + "'. ";
        }

        if ( assignedRegions.length( ) > 0 ) {
          description = description + "Regions  " + assignedRegions + " were assigned to Company '"
              + companyToUpdate.getRazonSocial( ) + "'. ";
        }
        if ( deletedRegions.length( ) > 0 ) {
          description = description + "Regions  " + deletedRegions + " were deleted from Company '"
              + companyToUpdate.getRazonSocial( ) + "'. ";
        }
        if ( assignedCategories.length( ) > 0 ) {
          description = description + "Categories  " + assignedCategories + " were assigned to Company '"
              + companyToUpdate.getRazonSocial( ) + "'. ";
        }
        if ( deletedCategories.length( ) > 0 ) {
          description = description + "Categories  " + deletedCategories + " were deleted from Company '"
              + companyToUpdate.getRazonSocial( ) + "'. ";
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
   * Borra una empresa.
   * 
   * @param o debe ser una instancia de Company.
   * @throws RetailmodelException si ocurre algún error en la capa de persistencia o el objeto no existe.
   * @throws RetailObjectReferentialIntegrityException si el objeto está asociado a un holding.
   */
  public void delete( Object o, User user ) throws RetailmodelException, RetailObjectNotExistentException,
      RetailObjectReferentialIntegrityException {
    if ( o == null ) {
      throw new RetailObjectNotExistentException( );
    }
    Integer companyId = ( ( Company ) o ).getId( );
    // The company is reloaded by id. A missing row ends in RetailObjectNotExistentException, the
    // same as a null argument.
    Company company = ( Company ) findByPrimaryKey( companyId );
    if ( company != null ) {
      // Obtengo todas los holdings que cuelgan de la empresa
      List holdingList = ( List ) findHoldingsByCompany( companyId );
      // Si hay holdings no se borra la empresa.
      if ( holdingList != null && !holdingList.isEmpty( ) ) {
        // Any linked holding blocks the delete. In that case nothing is removed or audited.
        throw new RetailObjectReferentialIntegrityException( );
      }
      try {
        super.delete( company );
        // The audit names the object passed by the caller, not the reloaded one.
        addAuditRegister( user.getName( ), "Company '" + ( ( Company ) o ).getRazonSocial( ) + "' was deleted." );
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


  public RegionDAO getRegionDAO( ) {
    return regionDAO;
  }


  public void setRegionDAO( RegionDAO regionDAO ) {
    this.regionDAO = regionDAO;
  }

}
