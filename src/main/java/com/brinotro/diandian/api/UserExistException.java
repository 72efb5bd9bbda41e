/*
 * Empty checked exception; ErrorType maps it to its UserExistException constant.
 */
package com.brinotro.diandian.api;

public class UserExistException extends Exception {
}
