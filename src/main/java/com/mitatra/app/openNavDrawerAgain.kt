package com.mitatra.app

import androidx.compose.material3.DrawerState

/**
 * Suspends until the drawer's open animation finishes.
 */
internal suspend fun openNavDrawerAgain(drawerState: DrawerState) = drawerState.open()
