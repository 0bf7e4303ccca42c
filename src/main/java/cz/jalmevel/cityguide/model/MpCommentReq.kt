/*
 * A class declared without a body, holding no data of its own.
 */
package cz.jalmevel.cityguide.model

class MpCommentReq
