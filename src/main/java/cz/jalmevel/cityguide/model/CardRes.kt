package cz.jalmevel.cityguide.model

class CardRes
