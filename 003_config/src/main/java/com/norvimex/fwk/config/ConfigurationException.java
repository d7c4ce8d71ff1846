package com.norvimex.fwk.config;

import com.norvimex.fwk.core.ComponentException;

/**
 * Error of a configurator. Unchecked like the other framework exceptions, since it is thrown from
 * methods that declare nothing and from timer tasks.
 */
public class ConfigurationException extends ComponentException {

    private static final long serialVersionUID = 4718298563315227510L;

    public ConfigurationException(String _message) {
        super(_message);
    }

    public ConfigurationException(Throwable _cause) {
        super(_cause);
    }

    public ConfigurationException(String _message, Throwable _cause) {
        super(_message, _cause);
    }
}
