package cz.jalmevel.cityguide.preparator

class RatingComment
