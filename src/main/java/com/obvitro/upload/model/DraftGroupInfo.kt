/*
 * Counts of a group's drafts and of those with upload results.
 */
package com.obvitro.upload.model

data class DraftGroupInfo(val totalCount: Int, val uploadedCount: Int)
