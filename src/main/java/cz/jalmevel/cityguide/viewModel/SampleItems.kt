/*
 * Gives the server URL from resources and a "files" path segment, used for the sample card
 * picture.
 */
package cz.jalmevel.cityguide.viewModel

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R

// Where the sample business card's picture is served: the server's files.
val cgItem: String
    get() = App.context().getString(R.string.server_url)

const val cgImage = "files"
