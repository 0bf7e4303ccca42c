/*
 * Parses a KML file with the DOM parser into a KmlPolygon or a KmlPolyline holding the first
 * placemark's points and colours. parse finds the shape, reads its coordinates, sets default
 * stroke values and then overrides them from the placemark's style. That style is the placemark's
 * own Style or one found by a local styleUrl. Colours are converted from KML's aabbggrr to
 * Android's ARGB, points are stored latitude first, and any failure is logged with the guid and
 * returns null.
 */
package cz.jalmevel.map;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A shape of a KML file: its points as {latitude, longitude} pairs and its line style.
 */
public abstract class KmlPlacemark {

    /**
     * An ARGB int, already converted from KML's order.
     */
    private int strokeColor;
    private float strokeWidth;
    /**
     * Each point is {latitude, longitude}, in the order the file lists them.
     */
    private float[][] coordinates;

    /**
     * Reads the first placemark of the file as a polygon or a line, styled by its own or its referenced
     * style; null when the file holds neither.
     */
    public static KmlPlacemark parse(File file, Long guid) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            // getElementsByTagName searches all descendants, so this takes the first placemark in
            // document order, however deeply it is nested.
            Element placemark = first(doc.getDocumentElement(), "Placemark");
            if (placemark == null) {
                return null;
            }
            Element polygon = first(placemark, "Polygon");
            // A Polygon anywhere under the placemark wins over a LineString.
            KmlPlacemark result = polygon != null ? new KmlPolygon() : new KmlPolyline();
            // Only the outer boundary is read, so inner boundaries are not kept.
            Element shape = polygon != null ? first(polygon, "outerBoundaryIs") : first(placemark, "LineString");
            Element coords = shape == null ? null : first(shape, "coordinates");
            if (coords == null) {
                return null;
            }
            result.setCoordinates(coordinates(coords.getTextContent()));
            // Defaults, which stay unless the style's LineStyle gives a colour or a width.
            result.setStrokeColor(0xFF000000);
            result.setStrokeWidth(2f);

            Element style = style(doc, placemark);
            Element lineStyle = style == null ? null : first(style, "LineStyle");
            if (lineStyle != null) {
                String color = text(lineStyle, "color");
                if (color != null) result.setStrokeColor(color(color));
                String width = text(lineStyle, "width");
                // A malformed width makes Float.parseFloat throw, which ends in the catch below
                // and returns null.
                if (width != null) result.setStrokeWidth(Float.parseFloat(width));
            }
            Element polyStyle = style == null ? null : first(style, "PolyStyle");
            // Only polygons get a fill, taken from the PolyStyle colour or else a fixed default.
            if (result instanceof KmlPolygon) {
                String fill = polyStyle == null ? null : text(polyStyle, "color");
                ((KmlPolygon) result).setFillColor(fill != null ? color(fill) : 0x40000000);
            }
            return result;
        } catch (Exception e) {
            // The guid is used only in this log message.
            Log.w("KmlPlacemark", "KML of attribute " + guid + " not read", e);
            return null;
        }
    }

    private static Element style(Document doc, Element placemark) {
        Element own = first(placemark, "Style");
        String url = text(placemark, "styleUrl");
        // The placemark's own style wins, and only a url beginning with "#" is looked up: "#red"
        // finds a Style with id "red", while "styles.kml#red" or a missing styleUrl returns own,
        // which is null here.
        if (own != null || url == null || !url.startsWith("#")) {
            return own;
        }
        // Only Style elements are searched; ids on other element types do not match.
        NodeList styles = doc.getElementsByTagName("Style");
        for (int i = 0; i < styles.getLength(); i++) {
            Element style = (Element) styles.item(i);
            if (url.substring(1).equals(style.getAttribute("id"))) {
                return style;
            }
        }
        return null;
    }

    /** "lon,lat[,alt]" tuples separated by white space. */
    private static float[][] coordinates(String text) {
        List<float[]> points = new ArrayList<float[]>();
        // Example: "14.42,50.08,0 14.43,50.09" gives {{50.08, 14.42}, {50.09, 14.43}}; empty text
        // gives an empty array, because its single empty tuple has only one part.
        for (String tuple : text.trim().split("\\s+")) {
            String[] parts = tuple.split(",");
            // Tuples with fewer than two parts are skipped, and any altitude is ignored.
            if (parts.length >= 2) {
                points.add(new float[]{Float.parseFloat(parts[1]), Float.parseFloat(parts[0])});
            }
        }
        return points.toArray(new float[points.size()][]);
    }

    /** KML writes colours as aabbggrr. */
    private static int color(String aabbggrr) {
        // Eight hex digits fit in a long, so an alpha of ff does not overflow while parsing.
        long v = Long.parseLong(aabbggrr.trim(), 16);
        // Alpha and green stay in place while red and blue swap: "ff0000ff" gives 0xFFFF0000.
        return (int) ((v & 0xFF000000L) | ((v & 0xFF) << 16) | (v & 0xFF00) | ((v >> 16) & 0xFF));
    }

    private static Element first(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        // Null when the tag is absent, so callers can fall back to defaults.
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    private static String text(Element parent, String tag) {
        Element e = first(parent, tag);
        // Trimmed, so whitespace around the value in the file does not break number or colour
        // parsing.
        return e == null ? null : e.getTextContent().trim();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float[][] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(float[][] coordinates) {
        this.coordinates = coordinates;
    }
}
