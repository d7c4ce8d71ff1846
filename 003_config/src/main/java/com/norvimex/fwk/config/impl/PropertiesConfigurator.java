package com.norvimex.fwk.config.impl;

import com.norvimex.fwk.config.ConfigurationException;
import com.norvimex.fwk.config.converter.ListConverter;
import com.norvimex.fwk.config.converter.MapConverter;
import com.norvimex.fwk.config.converter.StringConverter;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;

/**
 * Esta clase implementa la configuraci&oacute;n de objetos usando un
 * archivo properties especificado en el contexto de aplicaci&oacute;n. Las
 * propiedades se configuran por reflexi&oacute;n.
 *  
 */
public class PropertiesConfigurator extends RealtimeConfiguratorSupport {

    /**
     * Relative to the working directory unless the propertyFile system property supplies a prefix.
     */
    private String propertyFile;
    /**
     * Last value seen for every key. It drives change detection and is also returned as the
     * current configuration. It is synchronized because the reload timer thread and callers both
     * reach it.
     */
    protected Map valuesCache = Collections.synchronizedMap(new HashMap());


    /**
     * The system property is joined by plain concatenation, so it must end with a separator. For
     * example, "/opt/conf/" + "app.properties" gives "/opt/conf/app.properties". A missing or
     * unreadable file becomes ConfigurationException.
     */
    private Properties loadPropertiesFile() {
    	Properties properties = new Properties();
    	String configurationPath = System.getProperty("propertyFile");
    	
    	String auxiliarPath = propertyFile;
    	if(configurationPath != null){
    		auxiliarPath = configurationPath.concat(propertyFile);
    	}
    	
        try {
			
            properties.load(new FileInputStream(auxiliarPath));
            
        } catch (FileNotFoundException e) {
            throw new ConfigurationException(e);
        } catch (IOException e) {
            throw new ConfigurationException(e);
        }
        
        logger.debug("The property file was loaded successfully.!");
        
        return properties;
    }

    /**
     * With no configuredObjects this does nothing. Otherwise only keys whose value changed since
     * the previous run are applied. On the first run, or after the cache is cleared, every key is
     * applied.
     */
    public void configureObjects() throws ConfigurationException {
    	
    	if(configuredObjects != null) {
    			
        try {	
    		
        	//Se cargan el archivo property
        	Properties properties = loadPropertiesFile();
        	
        	//Comprueba en el cache si el properties cambio
        	//si no cambio la propiedad es removida del properties.
        	checkCache(properties);

        	//Obtiene los nombres que se desea configurar
    		Set keys = configuredObjects.keySet();
    		
            if(!keys.isEmpty()){
            	
            	//Se itera para configurar el objeto
            	Iterator iterator = keys.iterator();
                
                while(iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object obj;
                    List confObjs;

                    //Se obtienen los objetos con el mismo nombre
                    try {
                        // Every entry must be a List of objects sharing the same name.
                        confObjs 	= (List)configuredObjects.get(key);
                    } catch(ClassCastException e) {
                    	
                        throw new ConfigurationException("Each entry in the configuredObjects map should be a List.!", e);
                    }
                    Iterator it = confObjs.iterator();
                    
                    //Se configuran todos los objetos con el mismo nombre
            		while(it.hasNext()) {
                    	obj = it.next();
                    	setResults(key, obj, properties);
            		}
                }
            }
        } catch (IllegalAccessException e) {
            throw new ConfigurationException(e);
        } catch (InvocationTargetException e) {
            throw new ConfigurationException(e);
        }}
    }
    
    
    /**
     * Mutates the given properties: values equal to the cached ones are removed, new or changed
     * ones are cached. For example, a.x=1 on two runs applies nothing the second time, and
     * changing it to 2 applies only a.x. Keys deleted from the file stay in the cache.
     */
    private void checkCache(Properties properties) { 
        Iterator it = properties.entrySet().iterator(); 

        while(it.hasNext()) { 
         	Map.Entry element = (Map.Entry)it.next(); 
         	
            if(valuesCache.get(element.getKey()) != null && valuesCache.get(element.getKey()).equals(element.getValue())) {
                it.remove(); 
            } else {
                valuesCache.put(element.getKey(),element.getValue());
            } 
        } 
    } 
    
    
    //configuring
    private void setResults(String key, Object obj, Map properties) throws IllegalAccessException, InvocationTargetException {
    	
    		ListConverter listConverter 	= new ListConverter();
    	    MapConverter mapConverter 		= new MapConverter();
    		StringConverter stringConverter	= new StringConverter();
    		
    		// Converters are registered on this bean's ConvertUtilsBean and removed again at the
    		// end.
    		BeanUtilsBean beanUtilsBean = new BeanUtilsBean();
            ConvertUtilsBean convertUtilsBean = beanUtilsBean.getConvertUtils();
            
            convertUtilsBean.register(listConverter, List.class);
            convertUtilsBean.register(mapConverter, Map.class);
            convertUtilsBean.register(stringConverter, String.class);
            
            Set result = properties.keySet();
            
         	Iterator iteratorKeys = result.iterator();
         	while(iteratorKeys.hasNext()) {
         		String keyString = (String)iteratorKeys.next();
         		String instanceName = obtainInstanceName(keyString);
         		
         		// A key applies when its text before the first dot equals the name, or when the
         		// whole key equals it. Every key must contain a dot, otherwise obtainInstanceName
         		// throws StringIndexOutOfBoundsException.
         		if (instanceName.equals(key) || keyString.equals(key)) {

         			String propertyName = obtainPropertyName(keyString);
         			Object property = properties.get(keyString);
         			
         			//Set the properties configures.
         			beanUtilsBean.setProperty(obj, propertyName, property);
         			logger.debug(new StringBuffer()
							.append("The ")
							.append(propertyName)
							.append(" property in the ")
							.append(instanceName)
							.append(" object has been configured successfully.!").toString()
						);
         		}
         	}
         	// Restores the library's default String converter after the custom ones are removed.
         	convertUtilsBean.deregister(Map.class);
         	convertUtilsBean.deregister(List.class);
         	convertUtilsBean.deregister(String.class);
            convertUtilsBean.register(new org.apache.commons.beanutils.converters.StringConverter(), String.class);
     }
    
    
    /**
     * For "sale.contractInfo.number" this gives "contractInfo.number", a nested bean path.
     */
    private String obtainPropertyName(String keyDatabase){
    	int pos = keyDatabase.indexOf(".");
    	String propertyName = keyDatabase.substring(pos + 1);
    	return propertyName;
    }
    
    private String obtainInstanceName(String keyDatabase){
    	int pos = keyDatabase.indexOf(".");
    	String propertyName = keyDatabase.substring(0,pos);
    	return propertyName;
    }
    
	public String getPropertyFile() {
		return propertyFile;
	}

	public void setPropertyFile(String configFile) {
		this.propertyFile = configFile;
	}

	/**
	 * Agrega un property a una variable del objeto mediante reflection.
	 * <P>
	 * Si la variable no existe tira una exception de la siguiente manera
	 * <p>
	 * org.apache.commons.beanutils.NestedNullException: Null property value
	 * for 'contractInfo' on bean class 'class com.....venta.domain.Sale'
	 * <p>
	 * EJ. variable="contaractInfo"
	 * @param obj
	 * @param key
	 */
	
	public void addAndConfigure(Object obj, String key) throws ConfigurationException {
	    
		//Verifica la inicializacion de la clase.
		if (!initialized) {
			initialize();
		}
		
		//Coloca en el objeto configuredObjects el valor obj con
		// la key correspondiente.
	    if (configuredObjects.get(key) == null) { 
	        // Registers the object, then applies the whole file, not just the changed values, so
	        // the new object receives every matching value. valuesCache is left untouched.
	        configuredObjects.put(key, new ArrayList()); 
	    }  
	    else if (!(configuredObjects.get(key) instanceof List)) { 
	        throw new ConfigurationException("ConfiguredObjects must have a List of objects!"); 
	    } 

	    //Obtiene el objeto List correspondiente a la key
	    List l = (List)configuredObjects.get(key);
	    
	    //Agrega l objeto obj a la list
	    l.add(obj);

	    //Carga el archivo de propiedades
	    Properties properties = loadPropertiesFile();
	    //Asigna los valores a la instancia de clase
		try {
			setResults(key, obj, properties);
		} catch(IllegalAccessException e) {
			throw new ConfigurationException("Problem when configuring object: "+e);
		} catch(InvocationTargetException e) {
			throw new ConfigurationException("Problem when configuring object: "+e);
		}
	  	
	}
	
	/**
	* Remueve un objeto a traves de su key
	* @param obj Object
	* @param key String
	*/
		
	public void remove(Object obj, String key) throws ConfigurationException {
	    
		//Verifica la inicializacion de la clase.
		if (!initialized) {
			initialize();
		}
		
	    // A key that was never registered maps to null and so throws here. Removing an object that
	    // is not in the list does nothing.
	    if(!(configuredObjects.get(key) instanceof List)) { 
	        throw new ConfigurationException("ConfiguredObjects must have a List of objects!"); 
	    } 

	    //Obtiene el objeto List correspondiente a la key
	    List l = (List)configuredObjects.get(key);
	    
	    //Remueve el objeto obj de la list
	    l.remove(obj);


	}
	
	/**
	* configura un objeto recibido.
	* 
	* @param obj Object
	* @param instanceName String
	* @throws ConfigurationException
	*/
	
	public void configure(Object obj, String instanceName) throws ConfigurationException {
	    
		//Verifica la inicializacion de la clase.
		if (!initialized) {
			initialize();
		}
		
		//Carga el archivo de propiedades
	    Properties properties = loadPropertiesFile();
	    
	    //Asigna los valores a la instancia de clase
		try {
			// The object is configured once but not registered, so timer reloads never reach it.
			setResults(instanceName, obj, properties);
		} catch(IllegalAccessException e) {
			throw new ConfigurationException("Problem when configuring object: "+e);
		} catch(InvocationTargetException e) {
			throw new ConfigurationException("Problem when configuring object: "+e);
		}
	  	
	}
	
	public void setConfiguredObjects(Map _configuredObjects) {
		super.setConfiguredObjects(_configuredObjects);
		// Clearing the cache makes the next configureObjects apply every value to the new objects.
		valuesCache.clear();
	}
	
	public Map getCurrentConfiguration() throws ConfigurationException {
		// Returns the live cache itself, holding only the keys read so far. Changing it alters
		// change detection.
		return valuesCache; //valuesCache funciona tambien como cache de valores y como current
	}

}
