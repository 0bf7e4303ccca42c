/*
 * Declares a class with no properties, so every instance carries no data.
 */
package cz.jalmevel.cityguide.model

class ConfigErrorReq
