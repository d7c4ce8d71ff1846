package com.norvimex.fwk.management.event.impl;

import java.io.Serializable;

/**
 * Classe que representa a categoria do evento.
 */
public class EventCategory implements Serializable {

  private static final long serialVersionUID = 1L;

  private Integer id;

  /**
   * Name of the category, the value matched by EventCategoryDAO.findByName.
   */
  private String name;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
