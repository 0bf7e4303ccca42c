package cz.jalmevel.map;

/**
 * A KML line.
 */
public class KmlPolyline extends KmlPlacemark {
}
