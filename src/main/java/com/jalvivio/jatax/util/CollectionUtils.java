/*
 * A null-safe emptiness test: both null and a collection with no elements count as empty.
 */
package com.jalvivio.jatax.util;

import java.util.Collection;

/**
 * 数据集合帮助类
 */
public class CollectionUtils {
	
	/**
	 * 判断集合是否为空
	 * @param collection
	 * @return
	 */
	public static boolean isEmpty(Collection<?> collection){
		return  collection == null || collection.isEmpty();
	}
	
}
