package app.norvator.tv.norvator.ds.network.interceptor

import responses.ResponseBodyReader
import httpclient.HttpResponse

/**
 * This exception indicates that response from server indicates that authentication is no longer valid
 *
 */
class UnauthenticatedResponseException : RuntimeException {
    public constructor(message: String) : super(message)
    /**
     * The message is taken from the response body, so the body is read while the exception is
     * built.
     */
    public constructor(response: HttpResponse) : this(ResponseBodyReader.readMessage(response))
}
