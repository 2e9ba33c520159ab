/*
 * Renders an account-editing form backed by AccountViewModel. The view model's state flow drives
 * the screen: a spinner shows while isLoading is true, and a scrolling form shows otherwise. Every
 * field reads its value from state and sends each edit back through a view-model update method, so
 * the view model owns the data. Saving hands vm.save a callback that opens an OTP dialog.
 * Confirming that dialog passes the typed digits to saveAfterPhoneVerification. The OTP text, the
 * dialog's visibility and the scroll position are held locally with remember.
 */
package com.mitatra.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.mitatra.app.util.AppConfig
import com.mitatra.app.viewmodel.AccountViewModel

@Composable
fun PersonalInformationScreen(vm: AccountViewModel, onBack: () -> Unit) {
    // collectAsState recomposes the screen on each new emission, so the isLoading, isSaving, error
    // and success flags change the UI without extra wiring.
    val state by vm.state.collectAsState()
    val labels = AppConfig.AccountLabels
    // Nothing resets otp after Verify or Cancel, so reopening the dialog shows the digits entered
    // last time.
    var otp by remember { mutableStateOf("") }
    var showOtp by remember { mutableStateOf(false) }
    // Keyed on Unit, so load runs once when the screen enters composition rather than on every
    // recomposition; leaving the screen and coming back runs it again.
    LaunchedEffect(Unit) { vm.load() }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) { IconButton(onBack) { Icon(Icons.Default.ArrowBack, null, tint = MaterialTheme.colorScheme.onBackground) }; Text("Personal Information", color = MaterialTheme.colorScheme.onBackground, fontSize = 20.sp, fontWeight = FontWeight.Bold) }
        // While loading, the whole form is replaced by a centred spinner instead of showing fields
        // with values that are still arriving.
        if (state.isLoading) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = MaterialTheme.colorScheme.primary) } else Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(11.dp)) {
            // The method reference sends each keystroke to the view model, and the field redraws
            // with whatever the state then holds, so any filtering done in an update method shows
            // up in the field at once.
            ProfileField("নাম", state.name, vm::updateName, Icons.Default.Person, placeholder = "Enter your full name")
            ProfileField("ফোন নাম্বার", state.phone, vm::updatePhone, Icons.Default.Phone, placeholder = "01XXXXXXXXX")
            // singleLine=false makes ProfileField give the address at least two visible lines and
            // let it wrap.
            ProfileField("ঠিকানা", state.address, vm::updateAddress, Icons.Default.Home, singleLine=false, placeholder = "Your delivery address")
            ProfileField("Email (optional)", state.email, vm::updateEmail, Icons.Default.Email, placeholder = "Email address (optional)")
            // isPassword only masks what is drawn; the typed password is still held in
            // state.newPassword as plain text.
            ProfileField("নতুন পাসওয়ার্ড দিন", state.newPassword, vm::updatePassword, Icons.Default.Lock, isPassword=true, placeholder = "Enter a new password")
            Text("Leave the password blank to keep your current password.", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize=11.sp)
            // error and success are independent nullable messages, so both appear together if the
            // view model sets both.
            state.error?.let { Text(it, color = Color(0xFFD64545), fontSize=13.sp) }
            state.success?.let { Text(it, color = MaterialTheme.colorScheme.primary, fontSize=13.sp, fontWeight=FontWeight.SemiBold) }
            // The dialog opens only if the view model calls the callback passed to save. Disabling
            // the button while isSaving is true stops repeat submissions while a save is running.
            Button(onClick = { vm.save { showOtp = true } }, modifier = Modifier.fillMaxWidth().height(50.dp), enabled = !state.isSaving, shape = RoundedCornerShape(15.dp), colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)) {
                if (state.isSaving) CircularProgressIndicator(Modifier.size(19.dp), color=Color.White, strokeWidth=2.dp) else { Icon(Icons.Default.Check, null, Modifier.size(18.dp)); Spacer(Modifier.width(7.dp)); Text("Save changes", fontWeight=FontWeight.Bold) }
            }
            Spacer(Modifier.height(18.dp))
        }
    }
    // Every close path sets showOtp to false. The input filter keeps only digits and caps them at
    // six, so pasting "12-34 5678" becomes "123456". Verify stays disabled until at least four
    // digits are present, and it closes the dialog before calling saveAfterPhoneVerification.
    if (showOtp) AlertDialog(onDismissRequest={showOtp=false}, confirmButton={TextButton(onClick={showOtp=false; vm.saveAfterPhoneVerification(otp)}, enabled=otp.length>=4){Text("Verify", color=MaterialTheme.colorScheme.primary)}}, dismissButton={TextButton({showOtp=false}){Text("Cancel")}}, title={Text("Verify new number")}, text={Column{Text("Digits needs an OTP before your login number can change.", fontSize=13.sp); Spacer(Modifier.height(12.dp)); OutlinedTextField(otp,{otp=it.filter(Char::isDigit).take(6)},modifier=Modifier.fillMaxWidth(),label={Text("OTP")},singleLine=true)}})
}

/**
 * Wraps OutlinedTextField with the screen's shared rounded shape and theme colours. A blank
 * placeholder draws nothing, and minLines is 1 for single-line fields and 2 otherwise.
 */
@Composable
private fun ProfileField(label: String, value: String, onValueChange: (String)->Unit, icon: ImageVector, singleLine: Boolean = true, isPassword: Boolean = false, placeholder: String = "") = OutlinedTextField(value, onValueChange, Modifier.fillMaxWidth(), label={Text(label, fontSize=12.sp)}, placeholder={if (placeholder.isNotBlank()) Text(placeholder, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)}, leadingIcon={Icon(icon,null,Modifier.size(19.dp),tint=MaterialTheme.colorScheme.primary)}, visualTransformation=if(isPassword) PasswordVisualTransformation() else VisualTransformation.None, singleLine=singleLine, minLines=if(singleLine)1 else 2, shape=RoundedCornerShape(15.dp), colors=OutlinedTextFieldDefaults.colors(focusedTextColor = MaterialTheme.colorScheme.onSurface, unfocusedTextColor = MaterialTheme.colorScheme.onSurface, focusedContainerColor = MaterialTheme.colorScheme.surface, unfocusedContainerColor = MaterialTheme.colorScheme.surface, cursorColor = MaterialTheme.colorScheme.primary, focusedBorderColor = MaterialTheme.colorScheme.primary, unfocusedBorderColor = MaterialTheme.colorScheme.outline, focusedLabelColor = MaterialTheme.colorScheme.primary, unfocusedLabelColor = MaterialTheme.colorScheme.onSurfaceVariant))
