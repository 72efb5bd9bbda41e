/*
 * Checked exception ApiClient.registerDevice throws when the server answers 201.
 */
package com.brinotro.diandian.api;

public class KitchenExistException extends Exception {
}
