@file:JvmName("LocalAppStateStoreKt")

package com.belrator.app.persistence

/**
 * Tag for every log line written by this package.
 */
internal const val LOG_TAG = "JC Turismo"

/** Key of the one sealed local operational snapshot. */
internal const val STORAGE_KEY = "app_state_snapshot"

/** Confirmed backup of the previous local snapshot, written before it is replaced. */
internal const val BACKUP_KEY = "app_state_snapshot_backup"
