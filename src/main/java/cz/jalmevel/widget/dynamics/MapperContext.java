/*
 * Holds named parameters shared by widget mappers, such as an optional bitmap cache and the target
 * image size. Also keeps a registry that gives each widget class a view type number.
 */
package cz.jalmevel.widget.dynamics;

import android.graphics.Bitmap;
import androidx.collection.LruCache;

import java.util.HashMap;
import java.util.Map;

public class MapperContext {

    public static final String PARAM_BITMAP_CACHE = "BITMAP_CACHE";
    public static final String PARAM_IMAGE_WIDTH = "IMAGE_WIDTH";
    public static final String PARAM_IMAGE_HEIGHT = "IMAGE_HEIGHT";

    private Map<String, Object> parameters = new HashMap<String, Object>();

    private Map<Class<? extends DynamicWidget<?>>, Integer> registerMap =
            new HashMap<Class<? extends DynamicWidget<?>>, Integer>();

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public void setParameter(String name, Object value) {
        parameters.put(name, value);
    }

    @Deprecated
    public void initBitmapCache() {
        // Under LruCache's default sizing each entry counts as one, so at most 20 bitmaps are
        // kept.
        setParameter(PARAM_BITMAP_CACHE, new LruCache<Long, Bitmap>(20));
    }

    public void register(Class<? extends DynamicWidget<?>> t) {
        // Numbers follow registration order from zero. Registering a class again gives it the
        // current size: registering A, B, A leaves A=2 and B=1, with a count of 2.
        registerMap.put(t, registerMap.size());
    }

    public int getViewMapperType(Class<? extends DynamicWidget<?>> item) {
        Integer number = registerMap.get(item);
        if (number == null) {
            throw new IllegalArgumentException("Unregistered view mapper class " + item.getName());
        }
        return number;
    }

    public int getRegisteredCount() {
        return registerMap.size();
    }

}
