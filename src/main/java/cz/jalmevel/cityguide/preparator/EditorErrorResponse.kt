/*
 * Carries only a nullable numeric error code from the editor service.
 */
package cz.jalmevel.cityguide.preparator

class EditorErrorResponse {
    var errorCode: Int? = null
}
