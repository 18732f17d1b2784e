/*
 * Carries user and pass strings as read-only properties. It is not a data class, so equality is by
 * identity.
 */
package jp.co.fendevo.webapi.v4.core.interactor

class CredentialsParam(val user: String, val pass: String)
