/*
 * Sort options for goods searches. Each constant pairs a column name, a direction and a numeric
 * code, and valueOf(int) maps codes back to constants.
 */
package com.nordelix.soyaosong.util;

public enum EnumResearchOrder {
	CLICK_DESC("click_count", "desc", 1), 
	CLICK_ASC("click_count","asc",2),
	PRICE_DESC("shop_price","desc",3),
	PRICE_ASC("shop_price", "asc",4),
	TIME_DESC("goods_id", "desc",5),
	TIME_ASC("goods_id", "asc",6);

	private String name;
	private String order;
	private int value;

	EnumResearchOrder(String name, String order, int value) {
		this.name = name;
		this.order = order;
		this.value = value;
	}

	/**
	 * 通过value获取Order
	 */
	public static EnumResearchOrder valueOf(int value) {
		// This overloads the enum's built-in valueOf(String). Any code outside 1 to 6, such as 0
		// or 7, falls back to CLICK_DESC instead of throwing.
		switch (value) {
		case 1:
			return CLICK_DESC;
		case 2:
			return CLICK_ASC;
		case 3:
			return PRICE_DESC;
		case 4:
			return PRICE_ASC;
		case 5:
			return TIME_DESC;
		case 6:
			return TIME_ASC;
		default:
			return CLICK_DESC;
		}
	}

	public String getName() {
		return name;
	}

	public String getOrder() {
		return order;
	}

	public int getValue() {
		return value;
	}
}
