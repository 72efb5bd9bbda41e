/*
 * Checked exception ApiClient.login throws when the server replies with 201.
 */
package com.brinotro.diandian.api;

public class UserNotFoundException extends Exception {
}
