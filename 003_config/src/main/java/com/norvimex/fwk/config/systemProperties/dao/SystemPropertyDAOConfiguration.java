package com.norvimex.fwk.config.systemProperties.dao;

/**
 * Classe de configuracao de um {@link SystemPropertyDAO}
 */
public class SystemPropertyDAOConfiguration {

    /**
     * Defaults to 127 unless the setter overrides it.
     */
    private Integer maxPropertyValueLength = new Integer(127);

	/**
	 * Retorna o tamanho maximo para o valor da propriedade
	 * 
	 * @return
	 */
    public Integer getMaxPropertyValueLength() {
        return maxPropertyValueLength;
    }

	/**
	 * Seta o tamanho maximo para o valor da propriedade
	 *
	 */
    public void setMaxPropertyValueLength(Integer maxPropertyValueLength) {
        this.maxPropertyValueLength = maxPropertyValueLength;
    }

}
