package com.norvimex.fwk.config.impl;

import com.norvimex.fwk.config.ConfigurationException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * <p>
 * Configurator that works as a Spring <code>BeanPostProcessor</code>,
 * allowing the configuration of beans in the container. Before a bean is
 * initialized, every configured object registered under that bean's name is
 * replaced by the bean itself and the objects are configured again.
 */
public class SpringPropertiesConfigurator extends PropertiesConfigurator
    implements BeanPostProcessor, BeanNameAware {

    /**
     * The parent constructor does all setup; configuration itself is deferred until the first bean
     * passes through postProcessBeforeInitialization.
     */
    public SpringPropertiesConfigurator() {
	    super();
    }
	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.config.BeanPostProcessor#postProcessAfterInitialization(java.lang.Object, java.lang.String)
	 */
	public Object postProcessAfterInitialization(Object bean, String beanName)
        throws BeansException {
        
        // Nothing is done after initialization: every replacement and reconfiguration has to
        // happen before the bean's init callbacks run.
        return bean;
    }
    
    public Object postProcessBeforeInitialization(Object bean, String beanName)
        throws BeansException {
        // 1. "initialize" is called here because a bean may need to be
        // configured before it is initialized.
        // 2. configureObjects is only called when a reference to this bean
        // was replaced.
    	try {
            // Initialization is lazy and happens at most once, on the first bean the container
            // hands over.
            if (!initialized) {
                initialize();
            }
            // configureObjects runs only when this bean's name was found and swapped, so unrelated
            // beans cost one scan of configuredObjects.
            if (replaceIdRef(bean,beanName)) {
                logger.debug("Configuring before initialization: '" + beanName + "'");
                // The cache is emptied before reconfiguring so that configureObjects does not
                // reuse values cached before the replacement.
                valuesCache.clear();
                configureObjects();
            }
            return bean;
        } catch (ConfigurationException e) {
            // Wrapping in a Spring exception makes the container report the failure against this
            // bean's creation.
            throw new BeanInitializationException(
                "There was a problem configuring bean '" + beanName + "' before initialization.", e);
        }
    }
    
    /**
     * Replaces every configured object equal to the bean name by the bean.
     * 
     * @param bean
     *            the bean that replaces its name
     * @param beanName
     *            the name of the bean
     * @return true if any configured object was replaced
     */
    private boolean replaceIdRef(Object bean, String beanName) {
	
		// Stays false when no list holds the name, and the caller then skips reconfiguration.
		boolean objectChanged = false; 

    	//percorre os objetos configurados e troca o nome do bean pelo proprio bean
        Iterator it = configuredObjects.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry element = (Map.Entry) it.next();
			
			//recupera a lista de beans
			List objects = (List)element.getValue();
			
			for(int i=0; i<objects.toArray().length; i++){
				Object idref = objects.toArray()[i];
				// Only entries equal to the name string match; entries already swapped for a bean
				// object are not plain names and are left alone.
				if(beanName.equals(idref)){
					// The list is changed in place, so each value list must support set.
					objects.set(i,bean);
					objectChanged = true;
				}
			}
        }
	    return objectChanged;
	}
}
