package com.norvimex.fwk.config.systemProperties;

import com.norvimex.fwk.core.ComponentException;

/**
 * Classe {@link Exception} utilizada para encapsular todas as excecoes
 * referentes aos componentes da implementacao de SystemProperty.
 */
public class SystemPropertyException extends ComponentException {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across recompiles of this
     * class.
     */
    private static final long serialVersionUID = -5065332045858665946L;

    /**
     * All constructors just delegate to ComponentException, so this type only marks the origin of
     * the error.
     */
    public SystemPropertyException() {
        super();
    }

    /**
     * Construtor que recebe uma string com a mensagem e constroi uma
     * {@link SystemPropertyException}.
     * 
     * @param _string
     *            mensagem que descreve a excecao
     */
    public SystemPropertyException(String _string) {
        super(_string);
    }

    /**
     * Construtor que recebe uma {@link Throwable}
     * 
     * @param _throwable
     *            a excecao utilizada para construir esta
     */
    public SystemPropertyException(Throwable _throwable) {
        // Use this form to wrap a lower-level exception when no extra message is needed.
        super(_throwable);
    }

    /**
     * Construtor que recebe uma String com a mensagem e uma {@link Throwable}
     * para construir esta.
     * 
     * @param _message
     *            mensagem que descreve esta excecao
     * @param _cause
     *            excecao que provocou esta
     */
    public SystemPropertyException(String _message, Throwable _cause) {
        super(_message, _cause);
    }
}
