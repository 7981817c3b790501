/*
 * Stand-in for the ArcSDE Java client's SeException (no registry serves the client): the error of
 * every stand-in call, carrying the JDBC or JTS error underneath.
 */
package com.esri.sde.sdk.client;

public class SeException extends Exception {
	public SeException(String message, Throwable cause) {
		super(message, cause);
	}
}
