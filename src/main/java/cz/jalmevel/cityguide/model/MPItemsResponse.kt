package cz.jalmevel.cityguide.model

class MPItemsResponse
