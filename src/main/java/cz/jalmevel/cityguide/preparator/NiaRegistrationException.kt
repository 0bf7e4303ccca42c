package cz.jalmevel.cityguide.preparator

import java.io.IOException

// The service no longer takes the stored NIA sign-in; its error's title and message.
class NiaRegistrationException(val etTitle: String?, val etMessage: String?) : IOException(etMessage)
