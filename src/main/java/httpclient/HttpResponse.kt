package httpclient

/** An HTTP answer as read off the wire: status code and body text. */
data class HttpResponse(val code: Int, val body: String?)
