package cz.jalmevel.cityguide.model

class MPItemResponse
