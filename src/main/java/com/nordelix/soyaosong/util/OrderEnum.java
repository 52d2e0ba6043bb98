/*
 * Goods sort rules as column and direction pairs. The constructor stores neither argument, so the
 * constants carry no data.
 */
package com.nordelix.soyaosong.util;

/**
 * 商品排序规则枚举
 */
public enum OrderEnum {
	ASC_CLICK_COUNT("click_count", "asc"),
	DESC_CLICK_COUNT("click_count", "desc"),
	ASC_GOODS_ID("goods_id", "asc"),
	DESC_GOODS_ID("goods_id","desc"),
	ASC_SHOP_PRICE("shop_price","asc"),
	DESC_SHOP_PRICE("shop_price","desc");
	
	OrderEnum(String condition, String order){
			
	}
}
