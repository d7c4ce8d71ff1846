package com.norvimex.fwk.management.event.impl;

import java.io.Serializable;
import java.util.Date;

/**
 * Classe que representa um evento registrado por EventDAO. Uma descrição longa é gravada em
 * vários eventos que compartilham os demais dados.
 */
public class Event implements Serializable {

  private static final long serialVersionUID = 1L;

  private Integer id;

  private Date dateTime;

  /** Host onde o evento foi gerado. */
  private String host;

  /** Gravidade do evento. */
  private String severity;

  /** Tipo do evento (Console, Security, Interpreter, Configurations, etc). */
  private String eventType;

  /** Identificador do evento. */
  private Integer idSuceso;

  private String description;

  /**
   * Construtor default
   */
  public Event() {
    super();
  }

  /**
   * Construtor de cópia: copia todos os dados do evento, exceto o id, para gravar outro registro.
   * 
   * @param event
   *        evento de origem
   */
  public Event(Event event) {
    super();
    this.dateTime = event.getDateTime();
    this.host = event.getHost();
    this.severity = event.getSeverity();
    this.eventType = event.getEventType();
    this.idSuceso = event.getIdSuceso();
    this.description = event.getDescription();
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Date getDateTime() {
    return dateTime;
  }

  public void setDateTime(Date dateTime) {
    this.dateTime = dateTime;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public String getSeverity() {
    return severity;
  }

  public void setSeverity(String severity) {
    this.severity = severity;
  }

  public String getEventType() {
    return eventType;
  }

  public void setEventType(String eventType) {
    this.eventType = eventType;
  }

  public Integer getIdSuceso() {
    return idSuceso;
  }

  public void setIdSuceso(Integer idSuceso) {
    this.idSuceso = idSuceso;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
