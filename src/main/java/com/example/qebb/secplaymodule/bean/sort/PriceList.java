/*
 * Serializable bean for one price option. It holds id, price and cname strings with plain getters
 * and setters, and nothing is converted or checked.
 */
package com.example.qebb.secplaymodule.bean.sort;

import java.io.Serializable;

public class PriceList implements Serializable {
	private String id;
	private String price;
	private String cname;

	public PriceList() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}
}
