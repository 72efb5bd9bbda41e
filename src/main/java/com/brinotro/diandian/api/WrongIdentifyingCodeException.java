/*
 * Empty checked exception; ErrorType maps it to the WrongIdentifyingCode constant.
 */
package com.brinotro.diandian.api;

public class WrongIdentifyingCodeException extends Exception {
}
