package com.brinotro.archive;

/**
 * 值引用
 * 
 */
public final class ValueHolder {

	/**
	 * 参数值
	 */
	public Object value;

}
