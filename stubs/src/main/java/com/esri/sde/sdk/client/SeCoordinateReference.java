/*
 * Stand-in for the ArcSDE Java client's SeCoordinateReference (no registry serves the client): the
 * sample layers keep plain x, y, so it carries nothing.
 */
package com.esri.sde.sdk.client;

public class SeCoordinateReference {
}
