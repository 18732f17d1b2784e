package jp.co.fendevo.webapi.v4.core.exception

/**
 * Why a request or job failed: the left side of every ResultCallback. The repositories choose the
 * member from the response (status, responseCode, HTTP result); ErrorMessage turns it into text.
 */
sealed class Failure {
    /** No usable network: the request was not sent. */
    object NetworkError : Failure()

    /** The server answered with no usable body (HTTP error, status 1000, I/O failure). */
    object EmptyError : Failure()

    /** The server sent a message to show as is (maintenance). */
    data class MessageError(val message: String?) : Failure()
}

/** A player or download needs the network and there is none. */
object NetworkFailure : Failure()

/** The content needs a premium membership. */
object PremiumRequiredFailure : Failure()

/** Search is refused while the server's circuit breaker is open. */
class CircuitOpenError : Failure()

/** No download URL was issued for the episode. */
class DownloadUrlError : Failure()

/** The answer came with an empty list. */
class EmptyListError : Failure()

/** A request failed for no more specific reason. */
class GenericError : Failure()

/** The server reports maintenance for this content. */
class MaintenanceError : Failure()

/** The requested episode or program does not exist. */
class NotFoundError : Failure()

/** The program data could not be read. */
class ProgramError : Failure()

/** The server failed (HTTP 5xx). */
class ServerError : Failure()

/** The request timed out. */
class TimeoutError : Failure()

/** The login session is no longer valid. */
object SessionExpiredError : Failure()

/** The server refused the request without a reason the app knows. */
object UnknownError : Failure()
