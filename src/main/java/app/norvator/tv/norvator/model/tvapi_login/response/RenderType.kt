/*
 * Login render kinds FORM, TEXT and LINK; Serializable like the other login models.
 */
package app.norvator.tv.norvator.model.tvapi_login.response

import java.io.Serializable

enum class RenderType : Serializable {
    FORM, TEXT, LINK
}
