package cz.jalmevel.cityguide.model

class MplaPriceRes
