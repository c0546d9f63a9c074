/* Small stand-in for the trading-networks API, written for this module: a document attribute definition. */
package com.wm.app.tn.doc;

import java.io.Serializable;

public class BizDocAttribute implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String id, name, description, type = "STRING";
	private boolean persist = true, deleted;

	public BizDocAttribute()
	{
	}

	public BizDocAttribute(String id, String name, String description, String type, boolean persist)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.type = type;
		this.persist = persist;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setDescription(String description) { this.description = description; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public void setPersist(boolean persist) { this.persist = persist; }
	public boolean isDeleted() { return deleted; }
	public void setDeleted(boolean deleted) { this.deleted = deleted; }

	public String toString()
	{
		return name + " (" + type + ")";
	}
}
