package cz.jalmevel.et_kutils.widgetBase.widgets

/** A widget with no identity of its own: a diff update matches it by class and position. */
abstract class MyNoIdDynamicWidget<H : MyDynamicWidget.DynamicViewHolder> : MyDynamicWidget<H>(-1L, "")
