package tv.norvator.htmlapp

/**
 * Request codes must differ so each activity result can be matched to its request.
 */
const val RETURN_FROM_EXTERNAL_APP_REQUEST_CODE = 1

const val OPEN_APP_STORE_REQUEST_CODE = 2

const val ASSETS_PATH = "assets"
const val STATIC_DOMAIN = "static.vendor.example"
val STATIC_DOMAIN_SUBDIR = "androidtv"
