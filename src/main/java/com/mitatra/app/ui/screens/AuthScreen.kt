package com.mitatra.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitatra.app.util.AppConfig
import com.mitatra.app.viewmodel.AuthStep
import com.mitatra.app.viewmodel.AuthViewModel
import kotlinx.coroutines.launch

/**
 * The sign-in flow, one [AuthStep] at a time: password or OTP login, registration and password
 * reset. Every action goes to [viewModel]; the account screen shows this while signed out.
 */
@Composable
fun AuthScreen(viewModel: AuthViewModel) {
    val state by viewModel.uiState.collectAsState()
    val labels = AppConfig.AuthLabels
    val goBack = remember(viewModel) { GoBackReference(viewModel) }
    val resendOtp = remember(viewModel) { ResendOtpReference(viewModel) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ComposableSingletonsAuthScreen.logo()
        val (title, subtitle) = when (state.step) {
            AuthStep.REGISTER -> labels.REGISTER_TITLE to labels.REGISTER_SUBTITLE
            AuthStep.LOGIN_OTP, AuthStep.REGISTER_OTP, AuthStep.RESET_PASSWORD_OTP -> labels.OTP_TITLE to labels.OTP_SUBTITLE
            AuthStep.FORGOT_PASSWORD, AuthStep.RESET_PASSWORD_NEW -> labels.RESET_PASSWORD_TITLE to ""
            else -> labels.LOGIN_TITLE to labels.LOGIN_SUBTITLE
        }
        Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
        if (subtitle.isNotEmpty()) Text(subtitle, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)

        // The two login ways share one tab row; the other steps have a back link instead.
        if (state.step == AuthStep.PASSWORD_LOGIN || state.step == AuthStep.LOGIN_CONTACT) {
            TabRow(selectedTabIndex = if (state.step == AuthStep.PASSWORD_LOGIN) 1 else 0) {
                Tab(state.step == AuthStep.LOGIN_CONTACT, viewModel::showOtpLogin, text = { Text(labels.OTP_TAB) })
                Tab(state.step == AuthStep.PASSWORD_LOGIN, viewModel::showPasswordLogin, text = { Text(labels.PASSWORD_TAB) })
            }
        }

        when (state.step) {
            AuthStep.PASSWORD_LOGIN -> {
                AuthField(state.contact, viewModel::updateContact, labels.CONTACT_PLACEHOLDER, KeyboardType.Phone)
                AuthField(state.password, viewModel::updatePassword, labels.PASSWORD_PLACEHOLDER, KeyboardType.Password, isPassword = true)
                AuthButton(labels.LOGIN_BUTTON, state.isLoading, viewModel::submitPasswordLogin)
                TextButton(viewModel::showForgotPassword) { Text(labels.FORGOT_PASSWORD) }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(labels.SIGNUP_PROMPT, fontSize = 13.sp)
                    TextButton(viewModel::showRegister) { Text(labels.SIGNUP_ACTION, fontWeight = FontWeight.Bold) }
                }
            }

            AuthStep.LOGIN_CONTACT -> {
                AuthField(state.contact, viewModel::updateContact, labels.CONTACT_PLACEHOLDER, KeyboardType.Phone)
                AuthButton(labels.SEND_OTP_BUTTON, state.isLoading, viewModel::submitLoginContact)
            }

            AuthStep.REGISTER -> {
                AuthField(state.name, viewModel::updateName, labels.NAME_LABEL, KeyboardType.Text)
                AuthField(state.contact, viewModel::updateContact, labels.REGISTER_CONTACT_PLACEHOLDER, KeyboardType.Phone)
                AuthField(state.email, viewModel::updateEmail, AppConfig.AccountLabels.EMAIL, KeyboardType.Email)
                AuthField(state.password, viewModel::updatePassword, labels.PASSWORD_PLACEHOLDER, KeyboardType.Password, isPassword = true)
                AuthButton(labels.REGISTER_BUTTON, state.isLoading, viewModel::submitRegistration)
                TextButton({ goBack() }) { Text(labels.BACK_TO_LOGIN) }
            }

            AuthStep.FORGOT_PASSWORD -> {
                AuthField(state.contact, viewModel::updateContact, labels.RESET_PHONE_PLACEHOLDER, KeyboardType.Phone)
                AuthButton(labels.SEND_OTP_BUTTON, state.isLoading, viewModel::submitForgotPasswordPhone)
                TextButton(viewModel::resetFlow) { Text(labels.BACK_TO_LOGIN) }
            }

            AuthStep.LOGIN_OTP, AuthStep.REGISTER_OTP, AuthStep.RESET_PASSWORD_OTP -> {
                Text(
                    if (state.step == AuthStep.REGISTER_OTP) labels.REGISTER_OTP_MESSAGE else labels.LOGIN_OTP_MESSAGE,
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                OtpField(state.otp, viewModel::updateOtp)
                AuthButton(
                    if (state.step == AuthStep.RESET_PASSWORD_OTP) labels.RESET_PASSWORD_BUTTON else labels.VERIFY_LOGIN_BUTTON,
                    state.isLoading,
                    when (state.step) {
                        AuthStep.REGISTER_OTP -> viewModel::submitRegisterOtp
                        AuthStep.RESET_PASSWORD_OTP -> viewModel::submitResetPasswordOtp
                        else -> viewModel::submitLoginOtp
                    }
                )
                // The countdown disables resend until it reaches 0.
                TextButton({ resendOtp() }, enabled = state.resendSecondsLeft == 0 && !state.isLoading) {
                    Text(if (state.resendSecondsLeft > 0) "${labels.RESEND_PREFIX} (${state.resendSecondsLeft})" else labels.RESEND_PREFIX)
                }
                TextButton({ goBack() }) { Text(labels.BACK) }
            }

            AuthStep.RESET_PASSWORD_NEW -> {
                AuthField(state.password, viewModel::updatePassword, labels.NEW_PASSWORD_PLACEHOLDER, KeyboardType.Password, isPassword = true)
                AuthButton(labels.RESET_PASSWORD_BUTTON, state.isLoading, viewModel::submitNewPassword)
                TextButton({ goBack() }) { Text(labels.BACK) }
            }
        }

        state.error?.let { Text(it, color = Color(0xFFD64545), fontSize = 13.sp) }
    }
}

/**
 * One text field of the flow; on focus it scrolls itself into view above the keyboard.
 */
@Composable
private fun AuthField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    keyboardType: KeyboardType,
    isPassword: Boolean = false,
    modifier: Modifier = Modifier
) {
    val requester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .bringIntoViewRequester(requester)
            .onFocusChanged { if (it.isFocused) scope.launch { requester.bringAuthFieldIntoView() } },
        label = { Text(label, fontSize = 12.sp) },
        leadingIcon = if (isPassword) ComposableSingletonsAuthScreen.passwordIcon else null,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = RoundedCornerShape(15.dp)
    )
}

/**
 * The OTP field, registered with autofill as an SMS code so a received code can fill it.
 */
@Composable
private fun OtpField(value: String, onValueChange: (String) -> Unit) {
    val autofill = LocalAutofill.current
    val autofillTree = LocalAutofillTree.current
    val autofillNode = remember { AutofillNode(autofillTypes = listOf(AutofillType.SmsOtpCode), onFill = onValueChange) }
    DisposableEffect(autofillNode) {
        autofillTree += autofillNode
        AuthSmsOtpAutofillDisposable(autofillTree, autofillNode)
    }
    AuthField(
        value, onValueChange, AppConfig.AuthLabels.OTP_PLACEHOLDER, KeyboardType.NumberPassword,
        modifier = Modifier
            .onGloballyPositioned { autofillNode.boundingBox = it.boundsInWindow() }
            .onFocusChanged {
                if (it.isFocused) autofill?.requestAutofillForNode(autofillNode) else autofill?.cancelAutofillForNode(autofillNode)
            }
    )
}

@Composable
private fun AuthButton(text: String, isLoading: Boolean, onClick: () -> Unit) {
    // Disabled while a request runs, so a second tap cannot send it twice.
    Button(onClick = onClick, enabled = !isLoading, modifier = Modifier.fillMaxWidth().height(50.dp), shape = RoundedCornerShape(15.dp)) {
        if (isLoading) CircularProgressIndicator(Modifier.size(19.dp), color = Color.White, strokeWidth = 2.dp) else Text(text, fontWeight = FontWeight.Bold)
    }
}
