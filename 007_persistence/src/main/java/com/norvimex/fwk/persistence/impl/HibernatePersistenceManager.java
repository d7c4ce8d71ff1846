package com.norvimex.fwk.persistence.impl;

import com.norvimex.fwk.core.ComponentException;
import com.norvimex.fwk.persistence.IPersistenceManager;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.page.Page;
import com.norvimex.fwk.persistence.page.impl.Hibernate2Page;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.JDBCException;
import net.sf.hibernate.MappingException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.proxy.HibernateProxy;
import net.sf.hibernate.proxy.HibernateProxyHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements the persistence behaviour to allow the component
 * to persist Java data objects on a Hibernate persistent layer. 
 */
public class HibernatePersistenceManager implements IPersistenceManager
{ 
	/**
	 * Add logging capabilities to this class
	 */
	static final Logger logger = LoggerFactory.getLogger(HibernatePersistenceManager.class);    
	
    /**
     * Component's class loader
     */
    protected ClassLoader classLoader = null;                 

    /**
     * JNDI, file or Spring configuration
     */    
    protected int configurationType = 0;

    /**
     * This field indicates where the configuration is sourced from (file name or
     * session factory depending on the value of the "configurationType" field)
     */
    protected Object configurationSource;        

    /**
     * Specifies the configuration will be loaded from JNDI
     */
    public static final int CONFIGURATION_TYPE_JNDI = 1;    
    
    /**
     * Specifies the configuration will be loaded from a File
     */
    public static final int CONFIGURATION_TYPE_XML_FILE = 2;
    
    /**
     * Specifies the configuration will be loaded from a spring XML file
     */
    public static final int CONFIGURATION_TYPE_SPRING = 3;      

    /**
     * indicates if a rollback will be done in case there is an error
     * 
     */
    private boolean autoRollback = true;

    /**
     * indicates if a close will be done in case there is an error
     * 
     */
    private boolean autoClose = true;

    /**
     * Driver class
     */
    private String driverClass;
    
    /**
     * Default constructor
     */
    public HibernatePersistenceManager()
    {
    }

    /**
     * This field holds the reference to the Hibernate session factory.
     */
    private SessionFactory sessionFactory;

    /**
     * This field holds the reference to the current session. This session is
     *lazy inited so this may be null.
     */
    protected Session session;

    /**
     * This field holds the reference to the Hibernate transaction object. This
     * way, developers are able to commit or rollback the transaction.
     */
    protected Transaction transaction;


    /**
     * Begins a persistence transaction, opening a new session first if there
     * is none open.
     */
    public void begin() throws PersistenceException
    {
        // At this moment there is no session open, so we have to open a new
        // session.
        if (this.session == null)
        {
            // Both checks are needed: the first covers a manager that was never opened, the second
            // a session closed by close-on-error or by close().
            this.open();
        }

        // If Hibernate Session is closed, we must reopen it so we can begin
        // new transaction.
        if (!this.session.isOpen())
        {
            this.open();
        }

        
        this.checkSession();

        try
        {
            // Any earlier transaction reference is overwritten here without being committed or
            // rolled back.
            this.transaction = this.session.beginTransaction();
        }
        catch (HibernateException he)
        {
            this.manageHibernateException(he);
        }

    }

    public void close() throws PersistenceException
	{
		try
		{
			// If there is a transaction in progress we close it for data
			// integrity reasons. This should never happen. Log a warn message if
			// happens
			if (transaction != null && logger.isWarnEnabled() )
			{			
				logger.warn("Method close persistance called while a transaction was in progress.");
			}

			// If there is a session created and is open...close it.
			if (session != null && session.isOpen())
			{
				session.close();

			}
			
			// We nullify the transaction reference
			transaction = null;

			// We nullify the session reference
			session = null;
			
		}
		catch(HibernateException he)
		{
			throw new PersistenceException(he);
		}

	}
	
    public void clear() throws PersistenceException
    {
    // A null or already closed session is not an error here; nothing happens.
    try
    {
        if (session != null && session.isOpen())
        {
            // Clearing detaches every object from the session without flushing, so unflushed
            // changes are dropped.
            session.clear();
        }
    }
    catch (Exception he)
      {
    	throw new PersistenceException(he);
      }
    }    
    
    /**
     * Commits an in-progress transaction.
     */
    public void commit() throws PersistenceException
    {
        this.checkSession();

        try
        {
            // This check sits inside the try so the finally still runs. Its PersistenceException
            // is not a HibernateException, so it skips the rollback and close handling.
            if (transaction == null)
            {
                // This is a precondition for this method.
                throw new PersistenceException("Transaction is not in progress");
            }

            transaction.commit();

        } 
        catch (HibernateException he)
        {
            // The transaction is still set while this runs, so with autoRollback on the failed
            // transaction is rolled back here before the finally clears the reference.
            manageHibernateException(he);
        } 
        finally
        {
            // The reference is cleared even when commit fails, so a later rollback call reports
            // that no transaction is in progress.
            transaction = null;
        }
    }

    /**
     * Creates a new instance of the persistence interface filled with the
     * Object associated to the Primary Key
     */
    public Object create(Object data) throws PersistenceException
    {
        try
        {
            this.checkSession();
            // save returns the generated identifier, not the saved object.
            return session.save(data);            
        } catch (HibernateException he)
        {
            manageHibernateException(he);
            return null;
        }
    }

    /**
     * Destroys the persistence Manager
     */
    public void destroy() throws PersistenceException
    {
        try
        {
            if (session != null && session.isOpen() )
            {
                session.close();
            }

            sessionFactory.close();
        } catch (HibernateException he)
        {
            manageHibernateException(he);
        }
    }

    /**
     * Initializes the Persistent bean
     */
    public void initialize()
    {
        try
        {
            // Depending on the configuration type, we configure the persistence
            // layer
            if (this.getConfigurationType() == HibernatePersistenceManager.CONFIGURATION_TYPE_JNDI)
            {
                // We initialize the ORM layer using JNDI

                // Extablece la forma de creaci?n de la persistencia de
                // hibernate a partir de un servicio jndi
                this.initializeJndiConfiguration();
            } 
            else if (this.getConfigurationType() == HibernatePersistenceManager.CONFIGURATION_TYPE_XML_FILE)
            {
                // We initialize the ORM layer using a file
                // Extablece la forma de creaci?n de la persistencia de
                // hibernate a partir de un archivo de configuraci?n.
                this.initializeFileConfiguration();
            }
            else if (this.getConfigurationType() == HibernatePersistenceManager.CONFIGURATION_TYPE_SPRING)
            {
                // We initialize the ORM layer using a spring XML file

                // Extablece la forma de creaci?n de la persistencia de
                // hibernate a partir de un archivo de configuraci?n de
                // spring.
                this.initializeSpringConfiguration();
            }
            else
            {
                // Any other kind of configurations will cause this method (for
                // now) to fail
               throw new ComponentException("Impossible to initialize Hibernate persistence due to configuration parameters problems.");
            }
        } 
        catch (Exception e)
        {
           // This also catches the ComponentException thrown for an unknown type, so the final
           // message nests the inner one. Only the class name and message of the cause are kept,
           // not the cause itself.
           throw new ComponentException("Impossible to initialize Hibernate persistence due to configuration problems. Inner exception: " + e.getClass().getName() + " -> " + e.getMessage());
        }

    }

    /**
     * Determines if the passed object is persistent or not
     */
    public boolean isPersistent(Object data) throws PersistenceException
    {
        // True only when data is associated with the current session instance.
        return session.contains(data);
    }

    /**
     * Loads an instance of the persistence interface filled with the object
     * associated to the Primary Key
     */
    public Object load(Class serializable, Object id) throws PersistenceException
    {
        Object toRetorno = null;

        // The identifier must be serializable to be used as a Hibernate key
        if (!(id instanceof Serializable))
        {
        	throw new PersistenceException("object is not an instance of Serialzable");
        }

        Serializable ser = (Serializable) id;
        
        try
        {
            toRetorno = this.session.load(serializable, ser);
        }
        catch (JDBCException ex)
        {
        	if (logger.isDebugEnabled()) {
                logger.debug("Hibernate JDBC exception.", ex.getSQLException());                 		
        	}
            throw new PersistenceException(ex);
        }
        catch (HibernateException he)
        {
            manageHibernateException(he);
            toRetorno = null;
        }

        return toRetorno;
    }

    /**
     * Opens the persistence service.
     */
    public void open() throws PersistenceException
    {
        if (sessionFactory != null)
        {
            try
            {
    			if (session != null && session.isOpen() ) {
    				session.close();				
    			}

                // Any session still open is closed first. The transaction field is not cleared
                // here, so a reference from the old session can remain until commit, rollback or
                // close.
                session = sessionFactory.openSession();        
            } catch (HibernateException he)
            {
                this.manageHibernateException(he);
            }
        } 
        else
        {
            throw new PersistenceException("There are no Hibernate session factories to start a new session from.");
        }

    }

    /**
     * This method rolls back an in-progress transaction.
     * 
     */
    public void rollback() throws PersistenceException
    {
        // We check the session is open to do anything with it
        this.checkSession();

        if (transaction == null)
        {
            // Check transaction is in progress
            throw new PersistenceException("Transaction is not in progress");
        }

        try
        {
            transaction.rollback();
        } 
        catch (HibernateException he)
        {
            // With autoClose on, a failed rollback also closes the session. Any close error is
            // only logged, so the rollback failure is what gets thrown.
            if (autoClose) {
            	try {
					this.close();
				} catch (Exception e) {
					logger.error("Error during close.", e);
				}
            }
            throw new PersistenceException(he);
        }
        finally 
        {
            // Cleared even when rollback fails, so a second rollback call reports that no
            // transaction is in progress.
            transaction = null; 
        }
    }

    /**
     * This method loads a list of persistence interfaces given a query
     * definition.
     */
    public Collection select(String query, List parameters)
    {
        return this.select(query, parameters, 0);
    }

    /**
     * This method executes a select sentence and returns an array of elements
     * so they can be iterated by the application level objects
     * 
     */
    public Collection select(String query, List parameters, int maxResults) throws PersistenceException
    {
        // Check the session is properly initialized 
        this.checkSession();
        
        int counter = 0;

        try
        {
            Query cQuery = session.createQuery(query);

            if (parameters != null)
            {
                Iterator iterator = parameters.iterator();
                while (iterator.hasNext())
                {
                    Object element = iterator.next();
                    // Positional parameters are bound from index 0 in list order, so the list must
                    // match the ? placeholders in order. For example, "from A where x = ? and y =
                    // ?" with [5, "b"] binds 5 to x and "b" to y.
                    cQuery.setParameter(counter++, element);
                }
            }
           
            // 0 means no row limit; the overloads without maxResults pass 0.
            if(maxResults != 0)
            {
                cQuery.setMaxResults(maxResults);
            }
            
            return cQuery.list();
        } 
        catch (HibernateException he)
        {
            manageHibernateException(he);
            return null;
        }
    }

    /**
     * This method is the standarize exception handler for Hibernate exceptions
     * @param he The Hibernate exception to handle
     * @throws PersistenceException
     */
    protected void manageHibernateException(HibernateException he) throws PersistenceException
    {
        if (logger.isDebugEnabled()) {
            logger.debug(he + "");                 		
        }
        // Rollback has to run before close, because rollback calls checkSession and close sets the
        // session to null. When autoRollback is off, the transaction reference stays set until
        // close drops it.
        if(autoRollback && transaction != null)
        {
            try
            {
                // rollback clears the transaction reference in its finally block. If the rollback
                // itself fails with autoClose on, it has already closed the session, so the close
                // below finds nothing open.
                this.rollback();
            }
            catch(Exception e) 
            {
                logger.error("Error during rollback", e);
            } 
        }
        
        if(autoClose)
        {
            try
            {
                this.close();
            }
            catch(Exception e) 
            {
                logger.error("Error during close", e);
            }
        }

        // This method never returns normally. The "return null" lines after its callers are never
        // reached; Java still requires a return on that path.
        throw new PersistenceException(he);
    }

    /**
     * Metodo para trabajar con Map de parametros
     */
    public Collection select(String query, Map parameters) throws PersistenceException
    {
        return this.select(query, parameters, 0);
    }

    /**
     * Metodo para trabajar con Map de parametros
     */
    public Collection select(String query, Map parameters, int maxResults) throws PersistenceException
    {
        // check the session is properly initialized
        this.checkSession();
        
        try
        {
            Query cQuery = session.createQuery(query);            
 
            if (parameters != null)
            {
                Iterator itLlaves = parameters.keySet().iterator();
                while (itLlaves.hasNext())
                {
                    // Every key must be a String that names a :parameter in the query. A
                    // non-String key fails with ClassCastException, which is not wrapped in
                    // PersistenceException.
                    String strLlave = (String) itLlaves.next();
                    cQuery.setParameter(strLlave, parameters.get(strLlave));
                }	
            }
            
            if(maxResults != 0)
            {
                cQuery.setMaxResults(maxResults);
            }

            List resultado = cQuery.list();
            
            return resultado;
        }
        catch (HibernateException he)
        {
            manageHibernateException(he);
            return null;
        }
    }

    /**
     * Updates an existing record in the database that mathes the Primary Key
     */
    public Object update(Object data) throws PersistenceException
    {
        this.checkSession();

        try
        {
            session.update(data);
        } 
        catch (HibernateException he)
        {
            this.manageHibernateException(he);
            
        }

        // The same instance that was passed in is returned.
        return data;
    }

    /**
     * Throws a persistence exception if the session is either null or closed
     * 
     * @throws PersistenceException
     */
    protected void checkSession() throws PersistenceException
    {
        if (session != null)
        {
            if (!session.isOpen())
            {
               throw new PersistenceException("Hibernate session is not open.");
            }
        } 
        else
        {
           throw new PersistenceException("Hibernate session is null. Open Persistence before invoking this method.");
        }
    }

    public void flush() throws PersistenceException
    {
        this.checkSession();
        // Any exception is wrapped directly, skipping the autoRollback and autoClose handling.
        try 
        {
            session.flush();
        }
        catch(Exception e) { throw new PersistenceException(e); }
    }

    /**
    * Establece la forma de inicialización de la persistencia de hibernate a
    * partir de un servicio jndi
    */
    private void initializeJndiConfiguration() throws NamingException
    {
    }

    /**
    * Establece la forma de configuración de la persistencia de hibernate a
    * partir de un archivo de configuración
    * 
    * @throws MappingException
    * @throws FileNotFoundException
    * @throws HibernateException
    * @throws IOException
    */
    private void initializeFileConfiguration() throws MappingException, FileNotFoundException, HibernateException, IOException
    {
        // Gets the filename for the Hibernate configuration
        String configurationFileName = (String) this.getConfigurationSource();

        // Gets the Hibernate configuration file
        File configurationFile = new File(configurationFileName);
                 
        
        // Creates the Hibernate configuration object
        this.sessionFactory = new Configuration().configure(configurationFile).buildSessionFactory();
    }

    /**
     * Establece la forma de inicialización mediante un archivo xml de spring
     */
    private void initializeSpringConfiguration()
    {
        // this ersistence layer vil be injected through the sessionFactory bean of spring
        this.sessionFactory = (SessionFactory) this.getConfigurationSource();
    }
    
    public Connection getConnection() throws PersistenceException
    {
        try 
        {
            // The returned connection is owned by the current session.
            return session.connection();
        }
        catch(Exception he){ throw new PersistenceException(he); }

    }
    
    
    public void delete (Object entidad) throws PersistenceException
    {

        // Any exception is wrapped directly, skipping the autoRollback and autoClose handling.
        try 
        {
            session.delete(entidad);
        }
        catch(Exception he) { throw new PersistenceException(he); }

    }

    protected void deleteByQuery(String query) throws PersistenceException
    {
        try 
        {
            // The string form deletes every object the query returns. Errors are wrapped directly,
            // without rollback or close.
            session.delete(query);
        }
	    catch(Exception he) { throw new PersistenceException(he); }
    }

    public Object createOrUpdate(Object data) throws PersistenceException
    {
        this.checkSession();

        try
        {
            session.saveOrUpdate(data);
        } 
        catch (HibernateException he)
        {
            this.manageHibernateException(he);
            return null;
        }

        // The same instance that was passed in is returned; the null above is never reached
        // because manageHibernateException always throws.
        return data;
    }

    /**
     * This method returns the Persistence Manager Component's Class Loader
     * 
     */
    public ClassLoader getClassLoader()
    {
        return this.classLoader;
    }

    /**
     * This method sets the Persistence Manager Component's Class Loader
     * 
     */
    public void setClassLoader(ClassLoader classLoader)
    {
        this.classLoader = classLoader;
    }

    /**
     * This method returns the configuration type. For this Persistence Manager,
     * the configuration can be:
     *  
     * 1). From JNDI: It is the J2EE configuration "CONFIGURATION_TYPE_JNDI"
     * 2). From File: It is loaded directly from a file and the type of
     * configuration is "CONFIGURATION_TYPE_XML_FILE"
     * 3). From Spring: "CONFIGURATION_TYPE_SPRING"
     * 
     */
    public int getConfigurationType()
    {
        return this.configurationType;
    }

    /**
     * This method sets the configuration type. For this Persistence Manager,the
     * configuration can be:
     * 
     * 1). From JNDI: It is the J2EE configuration "CONFIGURATION_TYPE_JNDI"
     * 2). From File: It is loaded directly from a file and the type of
     * configuration is "CONFIGURATION_TYPE_XML_FILE"
     * 3). From Spring: "CONFIGURATION_TYPE_SPRING"
     * 
     */
    public void setConfigurationType(int value)
    {
        this.configurationType = value;
    }

    /**
     * This method returns the configuration source for this Persistence
     * Manager. The Configuration Source can be:
     *  
     * 1). The Name of the File where the configuration is located
     * 2). The Hibernate session factory
     * 
     */
    public Object getConfigurationSource()
    {
        return this.configurationSource;
    }

    /**
     * This method sets the configuration source for this Persistence Manager.
     * The Configuration Source can be:
     *  
     * 1). The Name of the File where the configuration is located
     * 2). The Hibernate session factory
     */
    public void setConfigurationSource(Object value)
    {
        // In case the configuration type is a file, then, the configuration
        // file name goes in the field
        if (this.configurationType == HibernatePersistenceManager.CONFIGURATION_TYPE_XML_FILE)
        {
            // The cast depends on configurationType, so setConfigurationType must be called first.
            // With the XML file type the value must be a String. With any other type, including
            // JNDI, it must be a SessionFactory; anything else throws ClassCastException.
            this.configurationSource = (String) value;
        } else
        {
            this.configurationSource = (SessionFactory) value;
        }

    }
    
	public Object execute(String expression) throws PersistenceException 
    {
        throw new PersistenceException("Method not implemented");
	}

	public Object execute(String expression, List params) throws PersistenceException 
    {
        throw new PersistenceException("Method not implemented");
	}

	
    public void evict(Object objetoNegocio) 
    {
        try 
        {
            session.evict(objetoNegocio);
        }
        catch(HibernateException e)
        {
            this.manageHibernateException(e);
        }
    }

    public void deleteAll (Object objetosNegocio) throws PersistenceException
    {
        throw new PersistenceException("Operation not supported: deleteAll");
    }

    

    /**
     * @return Returns the autoRollback.
     */
    public boolean isAutoRollback() {
        return autoRollback;
    }
    /**
     * @param autoRollback The autoRollback to set.
     */
    public void setAutoRollback(boolean autoRollback) {
        this.autoRollback = autoRollback;
    }
    /**
     * @return Returns the autoClose.
     */
    public boolean isAutoClose() {
        return autoClose;
    }
    /**
     * @param autoClose The autoClose to set.
     */
    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }
/* (non-Javadoc)
 * @see com.norvimex.fwk.persistence.IPersistenceManager#executeNonQuery(java.lang.String, java.util.List)
 */
public Object executeNonQuery(String expression, List params) throws PersistenceException
{
    throw new PersistenceException("Method not implemented");
}
/* (non-Javadoc)
 * @see com.norvimex.fwk.persistence.IPersistenceManager#select(java.lang.String, java.util.List, int, int)
 */
public Page select(String queryString, List paramList, int pageNumber, int resultsBySlice) 
throws PersistenceException 
{
    Hibernate2Page resultPage;
    resultPage = null;
	int paramIncrementer = 0;
	
	checkSession();

    try
    {
	    Query query;
    	query = session.createQuery(queryString);
    	
    	if (paramList != null)
    	{
        	Iterator iterador = paramList.iterator();
        	
        	while(iterador.hasNext())
        	{
        		Object parametro;
        		parametro = iterador.next();
        		// Binds from index 0 in list order, the same as the list-based select.
        		query.setParameter(paramIncrementer++, parametro);
        	}
    	}

        resultPage = Hibernate2Page.getHibernatePageInstance(query, pageNumber, resultsBySlice, driverClass);
	} catch(HibernateException e)
    {
        manageHibernateException(e);
    }
    
    return resultPage;
}

/* (non-Javadoc)
 * @see com.norvimex.fwk.persistence.IPersistenceManager#getDriverClass()
 */
public String getDriverClass() {
    return driverClass;
}
/* (non-Javadoc)
 * @see com.norvimex.fwk.persistence.IPersistenceManager#setDriverClass(java.lang.String)
 */
public void setDriverClass(String driverClass) {
    this.driverClass = driverClass;
}


    public void refresh(Object obj)
    {
        // Errors are wrapped directly, without the rollback or close handling used elsewhere.
        try
        {
            session.refresh(obj);
        }
        catch (HibernateException e)
        {
            throw new PersistenceException(e);
        }
    }

    public Object merge(Object obj) throws PersistenceException
    {
    	throw new PersistenceException("Method not implemented");
    }

    /* (non-Javadoc)
     * @see com.norvimex.fwk.persistence.IPersistenceManager#select(java.lang.String, java.util.Map, int, int)
     */
    public Page select(String queryString, Map paramMap, int pageNumber, int resultsBySlice) 
    throws PersistenceException 
    {
        Hibernate2Page resultPage;
        resultPage = null;
        
        checkSession();

        try
        {
            Query query;
            query = session.createQuery(queryString);
            
            if (paramMap != null)
            {
                Iterator iterador = paramMap.keySet().iterator();
                
                while(iterador.hasNext())
                {
                    String parametro;
                    parametro = (String)iterador.next();
                    query.setParameter(parametro, paramMap.get(parametro));
                }
            }

            resultPage = Hibernate2Page.getHibernatePageInstance(query, pageNumber, resultsBySlice, driverClass);
        } 
        catch(HibernateException e)
        {
            manageHibernateException(e);
        }
        
        return resultPage;
    }

    /* 
     * <p>Description: no se deber?an llamar a este m?todo</p> 
     * javadoc anterior:
     * inicializa objetos de colleccion para que puedan ser usados posteriorment...
     * se hizo este m?todo porque cuando se llama al select hay qeu hacerlo atravez
     * de la interfaz del boards,hay casos en que se necesita el objeto sin sesion y
     * solo se puede usar lo que ya viene inicializado : el id 
     * EL TIPO DE COLLECION DEBE SER HIBERNATE BOUND
     * 
    */    
    public Collection initializeObject (Collection object) throws PersistenceException {

        // A new list is always returned. A null input gives an empty list, and the input
        // collection is not modified.
        Collection retorno = new ArrayList();
        if (object != null)
        {
            Iterator iter = object.iterator();
            while (iter.hasNext())
            {
                Object init = iter.next();
                // Proxy elements are unwrapped, plain instances are copied as they are.
                // getImplementation initializes the proxy, so the session it came from must
                // still be open.
                if (init instanceof HibernateProxy)
                {
                    // ojo...esto no sirve para JDO
                    init = HibernateProxyHelper.getLazyInitializer((HibernateProxy)init).getImplementation();
                }
                retorno.add(init);
            }               
        }
        return retorno;
    }    
}
