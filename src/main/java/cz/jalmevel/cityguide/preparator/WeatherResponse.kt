package cz.jalmevel.cityguide.preparator

class WeatherResponse
