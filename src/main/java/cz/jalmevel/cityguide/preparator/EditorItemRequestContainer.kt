package cz.jalmevel.cityguide.preparator

class EditorItemRequestContainer
