/*
 * Checked exception ApiClient.login throws when the server replies with 202.
 */
package com.brinotro.diandian.api;

public class WrongPasswordException extends Exception {
}
