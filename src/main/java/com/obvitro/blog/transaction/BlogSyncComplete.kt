/*
 * Data-free event posted on the global bus once a sync succeeds.
 */
package com.obvitro.blog.transaction

class BlogSyncComplete
