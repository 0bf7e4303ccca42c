package cz.jalmevel.cityguide.preparator

class UserInfo
