package com.brinotro.archive;

/**
 * 值引用
 * 
 */
public final class ValueHolder<T> {

	/**
	 * 参数值
	 */
	public T value;

}
