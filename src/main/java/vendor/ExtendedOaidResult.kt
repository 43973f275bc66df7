/*
 * Gives oaid.DetailedOaidResult the name ExtendedOaidResult inside the vendor package.
 */
package vendor

typealias ExtendedOaidResult = oaid.DetailedOaidResult
