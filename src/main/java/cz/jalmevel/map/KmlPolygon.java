/*
 * A placemark that also carries one fill colour, kept as a plain int that callers set and read.
 */
package cz.jalmevel.map;

/**
 * A filled KML area.
 */
public class KmlPolygon extends KmlPlacemark {

    private int fillColor;

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }
}
