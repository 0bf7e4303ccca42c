/*
 * Empty class with nothing to store; its instances are alike in content.
 */
package cz.jalmevel.cityguide.model

class MpReportReq
