package cz.jalmevel.cityguide.preparator

// An item the user adds to or edits in the editor service.
class EditorItemRequestContainer(val title: String, val text: String?, val category: String?, val type: Int?, val creator: String)
