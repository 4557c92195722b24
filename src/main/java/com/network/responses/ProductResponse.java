/*
 * Serializable product data (price, limits, parameters, image) of which only the name and
 * description are exposed through getters.
 */
package com.network.responses;

import java.io.Serializable;
import java.util.List;

public class ProductResponse implements Serializable {

	private int id;
	private String name;
	private String description;
	private double price;
	private String ref;
	private int vodLimit;
	private int maxUsersAllowed;
	private List<?> productParameters;
	private int parentId;
	private String imageUrl;
	private boolean mostPopular;

	public String getDescription() {
		return description;
	}

	public String getName() {
		return name;
	}
}
