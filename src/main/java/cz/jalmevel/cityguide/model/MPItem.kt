package cz.jalmevel.cityguide.model

class MPItem {
    var thumbnailUrl: String? = null
}
