package cz.jalmevel.cityguide.utils

// A user's own item in the editor service (items/{id}?creator=).
data class EditorItem(val id: Int?, val creator: String?, val title: String?) : java.io.Serializable
