/*
 * Checked exception ApiClient.checkStatusCode throws for an HTTP 400 status.
 */
package com.brinotro.diandian.api;

public class ParamsInvalidException extends Exception {
}
