package com.mitatra.app

import androidx.compose.material3.DrawerState

/**
 * A suspending wrapper that closes the given navigation drawer through DrawerState.close.
 */
internal suspend fun closeNavDrawer(drawerState: DrawerState) = drawerState.close()
