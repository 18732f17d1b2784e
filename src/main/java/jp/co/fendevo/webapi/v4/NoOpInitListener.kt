package jp.co.fendevo.webapi.v4

import B3.e_2

/**
 * Declares no members, so it compiles only because e_2 leaves none abstract. It is passed to
 * B3.b_2.c at startup.
 */
class NoOpInitListener : e_2
