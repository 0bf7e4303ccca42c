package cz.jalmevel.cityguide.util

class ParamUtils {
    companion object {
        /**
         * Return a URL query param as a mutable list. If a param is found multiple times
         * values are appended to resulting list.
         *
         * @param schema Name of given schema like geo://somepath, http://somepath
         * @param paramName Name of param to fetch
         * @param url URL string, which should be parsed
         */
        @JvmStatic
        fun getAsMutableList(schema: String, paramName: String, url: String): MutableList<String>? {
            val params = mutableMapOf<String, MutableList<String>>()
            url.substring(schema.length).split("&").forEach {
                val keyValue = it.split("=")
                // A pair without exactly one "=" is ignored, for example "a" or "a=b=c".
                if (keyValue.size == 2) {
                    val ls: MutableList<String> = params.get(keyValue[0]) ?: mutableListOf<String>()
                    ls.add(keyValue[1])
                    params.set(keyValue[0], ls)
                }
            }
            // Returns null when the param is absent. Values are not URL-decoded.
            return params.get(paramName)
        }

        /**
         * See [ParamUtils.getAsMutableList]
         */
        fun getAsMutableLongList(schema: String, paramName: String, url: String): List<Long>? =
                getAsMutableList(schema, paramName, url)?.map { it.toLong() }

        /**
         * Look for a param as getAsMutableList does, but only the first occurrence is returned from resulting List.
         *
         * See [ParamUtils.getAsMutableList]
         */
        @JvmStatic
        fun getAsString(schema: String, paramName: String, url: String): String? =
                getAsMutableList(schema, paramName, url)?.get(0)

        /**
         * Look for a param as getAsMutableLongList does, but only the first occurrence is returned from resulting List.
         *
         * See [ParamUtils.getAsMutableLongList]
         */
        @JvmStatic
        fun getAsLong(schema: String, paramName: String, url: String): Long? =
                getAsString(schema, paramName, url)?.toLong()

    }
}
