/*
 * Names a type with no properties or methods of its own.
 */
package cz.jalmevel.cityguide.model

class PermissionLinkRes
