/*
 * Reads a KML stream into a list of polygon placemarks. parse builds a DOM tree and takes the
 * first element child of the root. It then uses the tag lookup helper to collect every Folder
 * below that element and every Placemark below those folders. Each placemark's coordinate text
 * becomes a list of lat,lon float pairs. Placemarks with two or more pairs become styled
 * KmlPolygon objects; any other placemark, and any that throws while being read, is left out of
 * the result.
 */
package cz.jalmevel.cityguide.kotlin_utils

import android.graphics.Color
import cz.jalmevel.map.KmlPlacemark
import cz.jalmevel.map.KmlPolygon
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.io.InputStream
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory

class KmlUtils {

    companion object {

        /**
         * Gathers, in input order, the descendant elements with the given tag under each input
         * element; getElementsByTagName searches at any depth, not only direct children.
         */
        fun getAllElements(elements: List<Element>, name: String): List<Element> {
            val result = ArrayList<Element>()
            elements.forEach {
                val nodeList = it.getElementsByTagName(name)
                // The range includes length itself; item returns null at that index, so the type
                // check skips it.
                for (i in 0..nodeList.length) {
                    if (nodeList.item(i) is Element) {
                        result.add(nodeList.item(i) as Element)
                    }
                }
            }
            return result
        }

        /**
         * Returns the first descendant element with the tag, or null when there is none.
         */
        fun getFirstOrNullElement(element: Element, name: String): Element? {
            val nodeList = element.getElementsByTagName(name)
            for (i in 0..nodeList.length) {
                if (nodeList.item(i) is Element) {
                    return nodeList.item(i) as Element
                }
            }
            return null
        }

        @JvmStatic
        @Throws(Exception::class)
        fun parse(kmlFileInputStream: InputStream): List<KmlPlacemark> {
            val result = ArrayList<KmlPlacemark>()

            // build document
            val factory = DocumentBuilderFactory.newInstance()
            // Entity references stay as reference nodes in the tree instead of being replaced by
            // their content.
            factory.isExpandEntityReferences = false
            val dBuilder: DocumentBuilder = factory.newDocumentBuilder()
            val doc: Document = dBuilder.parse(kmlFileInputStream)

            // parse xml, starting from the first element child of the root
            val ch = doc.documentElement.childNodes
            var kml: Element? = null
            for (i in 0..ch.length) {
                kml = ch.item(i) as? Element
                if (kml != null) break
            }
            // When the root has no element child this list is empty, so no folders or placemarks
            // are found and an empty result is returned.
            val documents: List<Element> = listOfNotNull(kml)
            val folders: List<Element> = getAllElements(documents, "Folder")
            // Placemarks that are not inside some Folder are never read.
            val placemarks: List<Element> = getAllElements(folders, "Placemark")

            placemarks.forEach { placemark ->

                try {
                    // parse coordinates string
                    val coordinates: String = placemark.getElementsByTagName("coordinates")
                            .let {
                                if (it.length > 0)
                                    // Only the first coordinates element is used; if it has no
                                    // child node this throws and the catch drops the placemark.
                                    it.item(0).firstChild.nodeValue
                                else
                                    ""
                            }

                    // convert array of coordinates into array of FloatArrays(lat, lon)
                    val coordinatePairs = ArrayList<FloatArray>()
                    // Whitespace around commas is stripped and tuples are split on whitespace, so
                    // "14.42, 50.08, 0" becomes "14.42,50.08,0". That gives the pair (50.08, 14.42),
                    // because KML stores lon,lat and the pair is stored lat,lon.
                    coordinates.replace("""\s*,\s*""".toRegex(), ",").split("""\s+""".toRegex())
                            .forEach {
                                if (it.isNotEmpty()) {
                                    val doublePosition = it.split(",")
                                    // A tuple without a comma throws on index 1, and non-numeric
                                    // text throws from toFloat; either way the whole placemark is
                                    // dropped. Any third value such as altitude is ignored.
                                    coordinatePairs.add(floatArrayOf(doublePosition[1].toFloat(), doublePosition[0].toFloat()))
                                }
                            }

                    // A single point gives no polygon, so point placemarks are not returned.
                    if (coordinatePairs.size > 1) {
                        // create polygon
                        KmlPolygon().apply {
                            // parseColor reads #AARRGGBB, so the first hex pair is the alpha: a
                            // mostly opaque blue stroke and a partly transparent red fill.
                            strokeColor = Color.parseColor("#CD0000FF")
                            fillColor = Color.parseColor("#9AFF0000")
                            strokeWidth = 2F
                            this.coordinates = coordinatePairs.toTypedArray()
                        }.also {
                            result.add(it)
                        }
                    }


                } catch (e: Exception) {
                }

            }

            return result;
        }

    }

}
