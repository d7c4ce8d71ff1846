package com.norvimex.fwk.management.event.impl;

import java.io.Serializable;

/**
 * Classe que representa o tipo do evento.
 * 
 *
 */
public class EventType implements Serializable {

  private static final long serialVersionUID = 306440647946006130L;

  /**
   * Identifier of the event type. It is null until it is set or passed to the constructor.
   */
  private Integer eventTypeCode;

  /**
   * Name of the type, the value matched by EventTypeDAO.findByName.
   */
  private String name;

  //
  // Constructor Method's
  //

  /**
   * Construtor default
   */
  public EventType() {
    super();
  }

  /**
   * Construtor que recebe como parâmetro o codigo do tipo do evento.
   * 
   * @param eventTypeCode
   */
  public EventType(Integer eventTypeCode) {
    super();
    // Only the code is set here. The name stays null until setName is called.
    this.eventTypeCode = eventTypeCode;
  }

  /**
   * Método que retorna o atributo eventTypeCode.
   * 
   * @return Returns eventTypeCode.
   */
  public Integer getEventTypeCode() {
    return eventTypeCode;
  }

  /**
   * Método que seta o atributo eventTypeCode.
   * 
   * @param idEventType
   *        The eventTypeCode to set.
   */
  public void setEventTypeCode(Integer idEventType) {
    this.eventTypeCode = idEventType;
  }

  /**
   * Método que retorna o atributo name.
   * 
   * @return Returns name.
   */
  public String getName() {
    return name;
  }

  /**
   * Método que seta o atributo name.
   * 
   * @param name
   *        The name to set.
   */
  public void setName(String name) {
    this.name = name;
  }
}
