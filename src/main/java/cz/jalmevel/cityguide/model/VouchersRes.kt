package cz.jalmevel.cityguide.model

class VouchersRes
