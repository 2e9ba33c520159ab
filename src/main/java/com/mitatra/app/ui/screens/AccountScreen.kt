package com.mitatra.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitatra.app.data.repository.AuthRepository
import com.mitatra.app.ui.navigation.Screen
import com.mitatra.app.util.AppConfig
import com.mitatra.app.viewmodel.AuthViewModel
import kotlinx.coroutines.launch

/**
 * The account tab: the signed-in customer's name, number and menu, or the sign-in flow while
 * signed out, followed by the tiles that are not about the account. [onNavigate] receives the
 * route of the menu entry tapped.
 */
@Composable
fun AccountScreen(
    authViewModel: AuthViewModel,
    onNavigate: (String) -> Unit,
    bottomNav: @Composable () -> Unit
) {
    val state by authViewModel.uiState.collectAsState()
    var showAddressEditor by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { authViewModel.refreshSession() }
    // Registration and the reset success end here: the account itself is the next screen.
    LaunchedEffect(state.registrationCompleted) {
        if (state.registrationCompleted) authViewModel.consumeRegistrationCompleted()
    }

    Scaffold(bottomBar = bottomNav, containerColor = MaterialTheme.colorScheme.background) { padding ->
        Column(Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState())) {
            if (!state.isLoggedIn) {
                AuthScreen(authViewModel)
                QuickActionList(generalActions(onNavigate))
            } else {
                AccountContent(authViewModel, onNavigate) { showAddressEditor = true }
            }
        }
    }
    if (showAddressEditor) AddressEditorDialog(onDismiss = { showAddressEditor = false })
}

/**
 * The signed-in part: the reset success banner, name and number, and the menu tiles.
 */
@Composable
private fun AccountContent(authViewModel: AuthViewModel, onNavigate: (String) -> Unit, onEditAddress: () -> Unit) {
    val state by authViewModel.uiState.collectAsState()
    Column {
        if (state.passwordResetSuccess) {
            Surface(
                modifier = Modifier.fillMaxWidth().padding(16.dp, 12.dp, 16.dp, 0.dp).clickable { authViewModel.finishPasswordResetSuccess() },
                shape = RoundedCornerShape(12.dp),
                color = Color(AppConfig.PasswordResetTheme.SUCCESS_GREEN_ARGB).copy(alpha = AppConfig.PasswordResetTheme.SUCCESS_BACKGROUND_ALPHA),
                content = ComposableSingletonsAuthScreen.passwordResetSuccessMessage
            )
        }
        Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Box(Modifier.size(64.dp).background(MaterialTheme.colorScheme.primary, RoundedCornerShape(32.dp)), contentAlignment = Alignment.Center) {
                Icon(Icons.Default.Person, null, Modifier.size(34.dp), tint = Color.White)
            }
            Spacer(Modifier.size(10.dp))
            Text(state.loggedInName.orEmpty(), fontSize = 20.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
            Text(state.loggedInPhone.orEmpty(), fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        val actions = listOf(
            QuickAction("My Orders", Icons.AutoMirrored.Filled.List) { onNavigate(Screen.Orders.createRoute()) },
            QuickAction(AppConfig.AccountLabels.PERSONAL_INFORMATION_TITLE, Icons.Default.Person) { onNavigate(Screen.PersonalInformation.route) },
            QuickAction(AppConfig.AccountLabels.ADDRESS, Icons.Default.Home) { onEditAddress() },
        ) + generalActions(onNavigate) + QuickAction("Log out", Icons.AutoMirrored.Filled.ExitToApp) { authViewModel.logOut() }
        QuickActionList(actions)
    }
}

/** The tiles that are not about the account: a guest sees them below the sign-in form too. */
private fun generalActions(onNavigate: (String) -> Unit) = listOf(
    QuickAction("Coupons", Icons.Default.Star) { onNavigate(Screen.Coupons.route) },
    QuickAction("App Settings", Icons.Default.Settings) { onNavigate(Screen.AppSettings.route) },
    QuickAction("About Us", Icons.Default.Info) { onNavigate(Screen.AboutUs.route) },
    QuickAction("Privacy Policy", Icons.Default.Lock) { onNavigate(Screen.PrivacyPolicy.route) },
    QuickAction("Refund Policy", Icons.Default.Refresh) { onNavigate(Screen.RefundPolicy.route) },
    QuickAction(AppConfig.ProductRequestLabels.TITLE, Icons.Default.AddShoppingCart) { onNavigate(Screen.ProductRequest.route) },
)

@Composable
private fun QuickActionList(actions: List<QuickAction>) {
    Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        actions.forEach { QuickActionRow(it) }
    }
    Spacer(Modifier.size(16.dp))
}

@Composable
private fun QuickActionRow(action: QuickAction) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = action.action),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surface,
        shadowElevation = 1.dp
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(action.icon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            Text(action.label, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.onSurface)
        }
    }
}

/**
 * Edits the saved delivery address; it opens with the address kept in the session.
 */
@Composable
private fun AddressEditorDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val repo = remember { AuthRepository(context) }
    val address = remember { mutableStateOf(repo.session.savedAddress.orEmpty()) }
    val saving = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val labels = AppConfig.AccountLabels
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(labels.ADDRESS) },
        text = {
            Column {
                OutlinedTextField(address.value, { address.value = it; message.value = "" }, Modifier.fillMaxWidth(), placeholder = { Text(labels.ADDRESS_PLACEHOLDER) }, minLines = 2)
                if (message.value.isNotEmpty()) Text(message.value, color = Color(0xFFD64545), fontSize = 13.sp)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                saving.value = true
                scope.launch { AddressEditorSaveCoroutine(repo, onDismiss, address, saving, message).execute() }
            }, enabled = !saving.value) { Text(labels.SAVE_CHANGES) }
        },
        dismissButton = { TextButton(onDismiss) { Text(labels.CANCEL) } }
    )
}
