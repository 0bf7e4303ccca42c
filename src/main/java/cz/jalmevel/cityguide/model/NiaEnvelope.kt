package cz.jalmevel.cityguide.model

class NiaEnvelope
