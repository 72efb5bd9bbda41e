/*
 * Empty checked exception; ErrorType maps it to its LowVersionException constant.
 */
package com.brinotro.diandian.bll.error;

public class LowVersionException extends Exception {
}
