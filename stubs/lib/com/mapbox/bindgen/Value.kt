// Stand-in for Mapbox's com.mapbox.bindgen (Maps v10, which the Maven registry does not serve): a style value and a result.
package com.mapbox.bindgen

class Value(val contents: Any?)

class Expected<E, V>(val error: E?, val value: V?)
