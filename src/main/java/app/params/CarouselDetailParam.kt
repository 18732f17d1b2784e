/*
 * Holds an id plus paging values; limit defaults to 20 when omitted.
 */
package app.params

data class CarouselDetailParam(val id: Int, val page:Int, val limit:Int = 20)
