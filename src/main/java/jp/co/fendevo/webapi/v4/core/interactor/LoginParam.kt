/*
 * Bundles the user, pass, code and deviceId strings that AccountLoginUseCase hands to loginStb.
 */
package jp.co.fendevo.webapi.v4.core.interactor

class LoginParam(val user: String, val pass: String, val code: String, val deviceId: String)
