/*
 * Plain entity bean with a Long id, a name, a quantity, an optional parent Item and a raw Set of
 * children. The XStream test saves leaves pointing at a root and expects the parent to come back
 * as a Hibernate proxy.
 */
package com.norvimex.fwk.persistence.test;

import java.util.HashSet;
import java.util.Set;

/** The tests' own entity: a named item with a lazy parent and a set of children. */
public class Item {
	private Long id;
	private String name;
	private Integer qty;
	private Item parent;
	/**
	 * Starts empty, so a new item has no children until some are added.
	 */
	private Set children = new HashSet();

	public Item() {
	}

	public Item(String name, Integer qty) {
		this.name = name;
		this.qty = qty;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Integer getQty() { return qty; }
	public void setQty(Integer qty) { this.qty = qty; }
	public Item getParent() { return parent; }
	public void setParent(Item parent) { this.parent = parent; }
	public Set getChildren() { return children; }
	public void setChildren(Set children) { this.children = children; }
}
