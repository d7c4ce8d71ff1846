package com.norvimex.fwk.persistence.test;

/** The tests' own entity for the framework's id generator and types. */
public class Account {
	private Integer id;
	private Boolean active;
	private String secret;

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public String getSecret() { return secret; }
	public void setSecret(String secret) { this.secret = secret; }
}
