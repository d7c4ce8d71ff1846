/*
 * Acts as a Spring bean post-processor that fills in this configurator's configured objects as the
 * container creates the beans. Before each bean initializes, it first runs the inherited lazy
 * initialize() once, then swaps any list entry equal to the bean's name for the bean itself. When
 * a swap happens, it configures all objects again, so the new bean gets its values before its own
 * init runs.
 */
package com.norvimex.fwk.config.impl;

import com.norvimex.fwk.config.ConfigurationException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.config.BeanPostProcessor;

public class SpringDBConfigurator extends DBConfigurator implements BeanPostProcessor, BeanNameAware {

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.config.BeanPostProcessor#postProcessAfterInitialization(java.lang.Object, java.lang.String)
	 */
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	/* (non-Javadoc)
	 * @see org.springframework.beans.factory.config.BeanPostProcessor#postProcessBeforeInitialization(java.lang.Object, java.lang.String)
	 */
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		try {
			if(!initialized) {
				// lazy init
				initialize();
			}
			// For example, with configuredObjects {"printer": ["printerBean"]} and beanName
			// "printerBean", the list becomes [bean] and this returns true.
			boolean changedObject = replaceIdRef(bean, beanName);
			if(changedObject){
				logger.debug("Configuring before initialization: '" + beanName + "'");
				valuesCache.clear(); // para que no saltee alguna config
				configureObjects();
			}
			return bean;
		} catch (ConfigurationException e) {
		    throw new BeanInitializationException("There was a problem configuring bean '" + beanName + "' before initialization.", e);
		}
	}
	
	private boolean replaceIdRef(Object bean, String beanName){
		boolean objectChanged = false;
        Iterator it = configuredObjects.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry element = (Map.Entry)it.next();

            List objects = (List)element.getValue();

            for (int i = 0; i < objects.toArray().length; i ++) {

                Object idref = objects.toArray()[i];

                // Only elements equal to the bean name match, so objects already swapped in are
                // left alone; each value must be a List that supports set().
                if (beanName.equals(idref)) {

                    objects.set(i, bean);
                    objectChanged = true;
                }
            }
        }
        return objectChanged;
}


}
