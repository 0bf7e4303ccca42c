/*
 * Kotlin extensions for ItemFull and SectionBrief. extractAttrs keeps attributes whose type
 * matches any given AttributeType and sorts them by sortIndex, with a missing index counting as 0.
 * extractCategories reads the categories query parameter up to the next "&", splits it on commas,
 * keeps only pairs with exactly one colon, and URL-decodes both sides. For example,
 * "categories=k1:Name%201,k2:B&x=1" gives {k1="Name 1", k2="B"}. A missing URL or parameter gives
 * null.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.preparator.Attribute

// The item's attributes of the given types, in their sort order.
fun ItemFull.extractAttrs(vararg types: AttributeType): List<Attribute> =
    attributes.filter { a -> types.any { it.value == a.type } }.sortedBy { it.sortIndex ?: 0 }

/**
 * A distinct JVM name is needed, because otherwise this function and the extension would compile
 * to the same Java signature.
 */
@JvmName("extractAttrsOf")
fun extractAttrs(item: ItemFull?, vararg types: AttributeType): List<Attribute>? = item?.extractAttrs(*types)

// The editor categories of a section: its url's query "categories=key:name,key:name".
fun SectionBrief.extractCategories(): HashMap<String, String>? =
    url?.substringAfter("categories=", "")?.substringBefore('&')?.takeIf { it.isNotBlank() }?.split(',')
        ?.mapNotNull { p -> p.split(':').takeIf { it.size == 2 }?.let { java.net.URLDecoder.decode(it[0], "UTF-8") to java.net.URLDecoder.decode(it[1], "UTF-8") } }
        ?.toMap(HashMap())
