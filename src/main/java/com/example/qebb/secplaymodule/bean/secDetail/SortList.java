/*
 * Serializable bean that groups priced time slots under one sort: a sort_name, a price string and
 * a list of PirceTime entries. The list getter returns the stored reference itself.
 */
package com.example.qebb.secplaymodule.bean.secDetail;

import java.io.Serializable;
import java.util.List;

public class SortList implements Serializable {
	private String sort_name;
	private String price;
	private List<PirceTime> price_time;

	public SortList() {
	}

	public String getSort_name() {
		return sort_name;
	}

	public void setSort_name(String sort_name) {
		this.sort_name = sort_name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public List<PirceTime> getPrice_time() {
		return price_time;
	}

	public void setPrice_time(List<PirceTime> price_time) {
		this.price_time = price_time;
	}
}
