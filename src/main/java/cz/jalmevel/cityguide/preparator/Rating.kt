package cz.jalmevel.cityguide.preparator

class Rating
