/*
 * Decodes a drawable resource once, at construction, and cuts it into a grid of tile bitmaps
 * stored in map under "col;row" keys, which get reads back. The constructor uses the square-tile
 * cut: each tile's side is the source height divided by rows, and the row of tiles is offset so
 * the grid sits centered horizontally.
 */
package cz.jalmevel.cityguide.kotlin_utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import cz.jalmevel.cityguide.Application

class BackgroundImageCut (imageRes: Int,val columns: Int,val rows: Int) {
 val map: HashMap<String, Bitmap> = HashMap()

    init {
        val bm:Bitmap? = BitmapFactory.decodeResource(Application.App.getContext().resources, imageRes)
        // decodeResource yields null for an undecodable resource; the map then stays empty and get
        // returns null for every cell.
        if (bm!=null) splitBitmapNotStretchCetered(bm, rows, columns)
    }
    /**
     * Returns null for coordinates outside the grid.
     */
    fun get(col:Int,row:Int): Bitmap? {
        return map["$col;$row"]
    }

    fun splitBitmap(bitmap: Bitmap, rows: Int, columns: Int) {
        // Avoids division by zero in the tile size.
        if (rows==0||columns==0) return
        // Integer division drops leftover pixels at the right and bottom edges, and tiles keep the
        // source's aspect split rather than being square.
        val width: Int = bitmap.getWidth() / columns
        val height: Int = bitmap.getHeight() / rows
        for (x in 0 until columns) {
            for (y in 0 until rows) {
                val key = "$x;$y"
                val bit = Bitmap.createBitmap(bitmap, x * width, y * height, width, height)
                map.put(key, bit)
            }
        }
    }


    // cuts square tiles, horizontally centered in the source bitmap
    fun splitBitmapNotStretchCetered(bitmap: Bitmap, rows: Int, columns: Int) {
        if (rows==0||columns==0) return
        //dimensions of one bg
        val height: Int = bitmap.getHeight() / rows
        val y: Int = 0
        val width:Int=height
        val originalWidth: Int = bitmap.getWidth()
        val expectedWidth: Int = width * columns
        // Example: a 1000x400 source with 2 rows and 3 columns gives 200 px tiles, expectedWidth
        // 600 and compensatedX 200, so tile 2;1 starts at x 600, y 200.
        val compensatedX: Int = (originalWidth-expectedWidth)/2
        for (x1 in 0 until columns) {
            for (y1 in 0 until  rows) { //rows
                val key = "$x1;$y1"
                val bit = Bitmap.createBitmap(bitmap, compensatedX+x1*width , y+y1*height, width, height)
                map.put(key, bit)
            }
        }
    }

}
