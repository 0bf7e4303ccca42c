package cz.jalmevel.cityguide.model

class NotificationUpdateReq
