package com.mitatra.app.data.repository

/**
 * Outcome of a repository call: the decoded body, or a message ready to show. Error carries no
 * type argument, so it is also used on its own as ApiResult.Error.
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val message: String) : ApiResult<Nothing>()
}
