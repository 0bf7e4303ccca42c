/*
 * valid is the field's isValid result, computed after textNew has been stored.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

/** Told of each change of an [EditTextWidget]'s text, and whether the text passes the widget's check. */
interface IEditTextDelegate {
    fun afterTextChanged(textNew: String, valid: Boolean)
}
