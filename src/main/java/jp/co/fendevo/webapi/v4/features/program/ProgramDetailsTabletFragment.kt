package jp.co.fendevo.webapi.v4.features.program

/**
 * The program detail as the tablet's destination (nav graph `programDetailsTabletFragment`), written from
 * its callers: it takes the same EXTRA_TITLE, EXTRA_PROGRAM_ID, EXTRA_PREMIUM and EXTRA_CAROUSEL arguments
 * and shows the program detail's layout, whose grid adapts to the tablet's width.
 */
class ProgramDetailsTabletFragment : ProgramDetailFragment()
