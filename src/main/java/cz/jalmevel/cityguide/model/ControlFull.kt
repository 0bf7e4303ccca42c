/*
 * Room loads a Control row and fills options with every Option whose controlGuid matches this
 * control's.
 */
package cz.jalmevel.cityguide.model

import androidx.room.Relation

import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.preparator.Option

class ControlFull : Control() {
    @Relation(parentColumn = "controlGuid", entityColumn = "controlGuid")
    var options: List<Option> = emptyList()
}
