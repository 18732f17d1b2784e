package jp.co.fendevo.webapi.v4

import adsdk.AdSdk

/**
 * Declares no members: the listener's callback has a default. It is passed to
 * AdSdk.initialize at startup.
 */
class NoOpInitListener : AdSdk.InitListener
