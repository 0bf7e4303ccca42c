/*
 * Has no fields; creating one yields an object with no data.
 */
package cz.jalmevel.cityguide.preparator

class CodeVerifyReq
