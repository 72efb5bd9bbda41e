/*
 * Checked exception ApiClient.checkStatusCode throws for an HTTP 500 status.
 */
package com.brinotro.diandian.api;

final public class ServerErrorException extends Exception {
}
