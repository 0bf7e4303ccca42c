package cz.jalmevel.cityguide.model

class MpRatingReq
