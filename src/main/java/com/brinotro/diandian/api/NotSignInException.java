/*
 * Checked exception ApiClient.checkStatusCode throws for an HTTP 401 status.
 */
package com.brinotro.diandian.api;

public class NotSignInException extends Exception {
}
