/*
 * Imported paths are resolved under the app's files directory and count only when a regular file
 * exists there. The image helper falls back to the raw path, such as a URL; the GPX reader walks
 * the file with a pull parser into tracks, segments and points.
 */
package cz.jalmevel.et_importer.util

import android.util.Xml

import cz.jalmevel.et_kutils.appContext

import org.xmlpull.v1.XmlPullParser

import java.io.File

// Files the import keeps on the device, named by their path in the import.
object PreparatorUtils {

    // The local file of an imported path; null when it is not on the device.
    fun getLocalFilePath(path: String?): String? =
        path?.let { File(appContext.filesDir, it.trimStart('/')) }?.takeIf { it.isFile }?.absolutePath

    // What a marker shows for an image path: the imported file, else the path itself.
    fun getImageToLoadByGlide(path: String?): Any? = getLocalFilePath(path)?.let { File(it) } ?: path

    // The tracks of an imported GPX file; null when it is not on the device or not readable.
    fun getGpxFile(path: String?): Gpx? = getLocalFilePath(path)?.let { file ->
        try {
            // use closes the stream even when parsing throws, and any exception, from reading or
            // from malformed XML, makes the whole result null.
            File(file).inputStream().use { input ->
                val parser = Xml.newPullParser().apply { setInput(input, null) }
                val treks = ArrayList<Trek>()
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType != XmlPullParser.START_TAG) continue
                    // Only start tags count: trk opens a trek, trkseg a segment in the last trek,
                    // trkpt a point in the last segment; one with no parent yet is dropped.
                    // <trk><trkseg><trkpt lat="50.1" lon="14.4"/> gives one trek, one segment, one
                    // point (50.1, 14.4).
                    when (parser.name) {
                        "trk" -> treks.add(Trek(ArrayList()))
                        "trkseg" -> treks.lastOrNull()?.trekSegments?.add(TrekSegment(ArrayList()))
                        "trkpt" -> treks.lastOrNull()?.trekSegments?.lastOrNull()?.trekPoints?.add(
                            TrekPoint(parser.getAttributeValue(null, "lat")?.toDoubleOrNull(), parser.getAttributeValue(null, "lon")?.toDoubleOrNull()))
                    }
                }
                Gpx(treks)
            }
        } catch (e: Exception) {
            null
        }
    }

    class Gpx(val treks: List<Trek>)
    class Trek(val trekSegments: ArrayList<TrekSegment>?)
    class TrekSegment(val trekPoints: ArrayList<TrekPoint>?)
    /**
     * A missing or non-numeric lat or lon becomes null, and the point is still kept.
     */
    class TrekPoint(val latitude: Double?, val longitude: Double?)
}
