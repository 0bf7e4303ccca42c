package cz.jalmevel.cityguide.widget

// A header row of a listing (a subsection): bold title, no subtitle.
class ListItemWidgetHeader(id: Long, idString: String) : ListItemWidgetV2(id, idString)
