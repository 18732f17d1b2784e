/*
 * Carries a carousel id and title, which default to 0 and an empty string when omitted.
 */
package jp.co.fendevo.webapi.v4.core.model

class CarouselEventData(val carouselId: Int? = 0,
                        val carouselTitle: String? = "")
