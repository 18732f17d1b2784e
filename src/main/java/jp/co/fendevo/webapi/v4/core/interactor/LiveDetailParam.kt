/*
 * Holds a program id and an optional, nullable regular program id.
 */
package jp.co.fendevo.webapi.v4.core.interactor

data class LiveDetailParam(
        val programId: Int,
        val regularProgramId: Int?
)
