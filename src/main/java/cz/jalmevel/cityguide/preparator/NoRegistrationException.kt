package cz.jalmevel.cityguide.preparator

import java.io.IOException

// A call that needs the NIA sign-in while none is stored.
class NoRegistrationException : IOException("no NIA registration")
