/*
 * Empty marker type used for the extra data listener.
 */
package com.brinotro.diandian.dao;

public interface ExtraListener {

}
