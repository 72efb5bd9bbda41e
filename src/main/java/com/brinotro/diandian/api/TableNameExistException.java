/*
 * Empty checked exception; ErrorType maps it to its TableNameExistException constant.
 */
package com.brinotro.diandian.api;

public class TableNameExistException extends Exception {
}
