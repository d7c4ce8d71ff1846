package com.norvimex.fwk.management.event.dao;

import com.norvimex.fwk.management.ManagementException;
import com.norvimex.fwk.management.event.impl.Event;
import com.norvimex.fwk.persistence.PersistenceException;
import com.norvimex.fwk.persistence.dao.impl.BaseDAO;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO da entidade de evento.
 * 
 */
public class EventDAO extends BaseDAO implements Serializable {

  private static final long serialVersionUID = -8926342392262584350L;
  /**
   * Tamanho maximo da descrição de cada registro persistido
   */
  protected int descriptionLimit = 2000;

  /*
   * (non-Javadoc)
   * 
   * @see com.norvimex.fwk.persistence.dao.impl.BaseDAO#findByPrimaryKey(java.lang.Object)
   */
  public Object findByPrimaryKey(Object key) throws ManagementException {
    try {
      List events = (List) super.findByPrimaryKey(key);
      // Zero rows and more than one row both give null rather than an error.
      if (events.size() != 1) {
        return null;
      }
      Event event = (Event) events.get(0);
      return event;
    }
    catch (PersistenceException pEx) {
      throw new ManagementException(pEx);
    }
  }

  /**
   * Método que localiza os eventos de acordo com as opções passadas como parâmetro.<br>
   * <br>
   * IMPORTANTE:<br>
   * Todos os parâmetros, exceto maxRows, são opcionais.<br>
   * 
   * @param dateFrom
   *        Data incicial
   * @param dateTo
   *        Data final
   * @param host
   *        Host onde o evento foi gerado.
   * @param severity
   *        Gravidade do evento.
   * @param evenType
   *        Tipo do evento (Console, Security, Interpreter, Configurations, etc).
   * @param idSuceso
   *        Identificador do Evento.
   * @param maxRows
   *        Quantidade máxima de registros a serem buscados
   * @return List Lista de eventos
   */
  public List findByParameters(Date dateFrom, Date dateTo, String host, String severity,
      String evenType, Integer idSuceso, Integer maxRows) throws ManagementException {
    // Each supplied filter adds one clause and one named parameter under the same key. The two
    // must stay in step, or the query references an unbound parameter.
    List whereList = new ArrayList();
    Map parameterMap = new HashMap();
    if (dateFrom != null) {
      String key = "dateFrom";
      whereList.add(new StringBuffer().append("e.dateTime >= :").append(key).toString());
      parameterMap.put(key, dateFrom);
    }
    if (dateTo != null) {
      String key = "dateTo";
      whereList.add(new StringBuffer().append("e.dateTime <= :").append(key).toString());
      parameterMap.put(key, dateTo);
    }
    // An empty string counts as absent, the same as null. Dates and idSuceso are checked only for
    // null.
    if (host != null && !host.equals("")) {
      String key = "host";
      // LIKE uses the value exactly as given, so it matches a pattern only if the caller includes
      // wildcards.
      whereList.add(new StringBuffer().append("e.host Like :").append(key).toString());
      parameterMap.put(key, host);
    }
    if (severity != null && !severity.equals("")) {
      String key = "severity";
      whereList.add(new StringBuffer().append("e.severity = :").append(key).toString());
      parameterMap.put(key, severity);
    }
    if (evenType != null && !evenType.equals("")) {
      String key = "evenType";
      whereList.add(new StringBuffer().append("e.eventType Like :").append(key).toString());
      parameterMap.put(key, evenType);
    }
    if (idSuceso != null) {
      String key = "idSuceso";
      whereList.add(new StringBuffer().append("e.idSuceso = :").append(key).toString());
      parameterMap.put(key, idSuceso);
    }
    String queryString = "from Event e ";
    // Monta a cláusula where se foram passados parâmetros
    if (whereList.size() > 0) {
      StringBuffer where = new StringBuffer("where ");
      List finalWhereList = new ArrayList();
      // Monta o vetor para filtros
      for (int i = 0; i < whereList.size(); i++) {
        String element = (String) whereList.get(i);
        // Only clauses after the first get an AND prefix. For example, dateFrom plus severity
        // gives "where e.dateTime >= :dateFrom AND e.severity = :severity ".
        if (i == 0) {
          finalWhereList.add(element);
          where.append(new StringBuffer().append(element).append(" ").toString());
        } else {
          String newElement = new StringBuffer().append("AND ").append(element).toString();
          finalWhereList.add(newElement);
          where.append(new StringBuffer().append(newElement).append(" ").toString());
        }
      }
      queryString = new StringBuffer().append(queryString).append(where).toString();
    }
    try {
      // maxRows is the one required argument. If it is null, intValue throws NullPointerException
      // here.
      List select = (List) getPersistenceManager().select(queryString, parameterMap,
          maxRows.intValue());
      return select;
    }
    catch (PersistenceException pEx) {
      throw new ManagementException(pEx);
    }
  }

  /**
   * Método que cria uma sessão e persiste o evento.
   * 
   * @param event
   *        Evento
   */
  public void createEvent(Event event) {
    // Opens its own session and closes it after committing a single transaction.
    persistenceManager.open();
    try {
      persistenceManager.begin();
      persistEvent(event);
      persistenceManager.commit();
    } finally {
      persistenceManager.close();
    }
  }

  /**
   * Método que persiste o evento.
   * 
   * @param event
   *        Evento
   */
  public void createEventWithoutSession(Event event) {
    // Expects the caller to already hold an open session. Only the transaction is begun and
    // committed here.
    persistenceManager.begin();
    persistEvent(event);
    persistenceManager.commit();
  }

  /**
   * Método que persiste o evento, dividindo a descrição em vários registros quando ela
   * excede o limite.
   * 
   * @param event
   *        Evento
   */
  private void persistEvent(Event event) {
    String description = event.getDescription();
    // A null description throws NullPointerException.
    int descriptionLength = description.length();
    // A description of exactly descriptionLimit characters is stored as a single row.
    if (descriptionLength > descriptionLimit) {
      // With the limit of 2000, a 4500-character description gives ceil(2.25) = 3 rows of 2000,
      // 2000 and 500 characters.
      int chunkNumber = (int) Math.ceil((double) descriptionLength / (double) descriptionLimit);
      int startIndex = 0;
      int endIndex = startIndex + descriptionLimit;
      for (int i = 1; i <= chunkNumber; i++) {
        // Each chunk is a copy of the event with only the description replaced, so every row
        // shares host, date, type and id.
        Event eventDB = new Event(event);
        String chunkDescription = description.substring(startIndex, endIndex);
        eventDB.setDescription(chunkDescription);
        create(eventDB);
        startIndex = endIndex;
        endIndex = startIndex + descriptionLimit;
        // Clamps the last chunk to the string's end so substring stays in range.
        if (endIndex >= descriptionLength) {
          endIndex = descriptionLength;
        }
      }
    } else {
      create(event);
    }
  }

  /**
   * Método que cria um evento de acordo com o parâmetro recebido.
   * 
   * Todos os parâmetros, exceto a descrição são opcionais.
   * 
   * @param host
   *        Host onde o evento foi gerado.
   * @param severity
   *        Gravidade do evento.
   * @param evenType
   *        Tipo do evento (Console, Security, Interpreter, Configurations, etc).
   * @param idSuceso
   *        Identificador do Evento.
   * @param description
   *        Descrição do evento.
   */
  public void createEvent(String host, String severity, String evenType, Integer idSuceso,
      String description) {
    Event event = new Event();
    // The timestamp is taken here, at creation, not supplied by the caller.
    event.setDateTime(new Date());
    // Verifica se o host foi informado ou deve ser obtido
    if (host == null || host.equals("")) {
      // If the local host lookup fails, host keeps the null or empty value it was given.
      try {
        InetAddress addr = InetAddress.getLocalHost();
        host = new StringBuffer().append(addr.getHostName()).append(" - ").append(
            addr.getHostAddress()).toString();
      } catch (UnknownHostException e) {
        // mantém o host informado
      }
    }
    event.setHost(host);
    event.setSeverity(severity);
    event.setEventType(evenType);
    event.setIdSuceso(idSuceso);
    event.setDescription(description);
    // Delegates to the overload that opens and closes its own session.
    createEvent(event);
  }
}
