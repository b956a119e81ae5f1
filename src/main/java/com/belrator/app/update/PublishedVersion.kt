/*
 * Groups a published version's numeric code, display name and page into one value, compared field
 * by field as a data class.
 */
package com.belrator.app.update

data class PublishedVersion(
    val versionCode: Int,
    val versionName: String,
    val page: String
)
