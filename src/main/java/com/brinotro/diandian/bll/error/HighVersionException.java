/*
 * Empty checked exception; ErrorType maps it to its HighVersionException constant.
 */
package com.brinotro.diandian.bll.error;

public class HighVersionException extends Exception {
}
