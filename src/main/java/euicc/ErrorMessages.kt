/*
 * Holds the texts of an error message; every field may be null.
 */
package euicc

data class ErrorMessages(
    var title: String?,
    var bodyText: String?,
    var errorDetails: String?,
    var additionalInfo: String?
)
