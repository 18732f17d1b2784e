/*
 * Carries an integer view type plus four nullable fields, any of which may be null.
 */
package app.params

data class DataProgram(val viewType: Int, val textHeader: String?, val textProgram: String?, val avatarUrl: String?, val programId: Int?)
