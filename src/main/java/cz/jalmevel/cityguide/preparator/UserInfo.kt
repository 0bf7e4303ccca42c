package cz.jalmevel.cityguide.preparator

// A user of the city's account service, as login and register answer it.
data class UserInfo(
    var email: String? = null,
    var firstname: String? = null,
    var surname: String? = null,
    var phone: String? = null
)
