package cz.jalmevel.cityguide.model

class MPItem
