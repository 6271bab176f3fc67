/*
 * Shows a form for replacing the current password with a new one, plus a logout. Both fields are
 * local state that is masked on screen, and they go to onChangePassword unchecked when save is
 * pressed. The caller answers through a callback carrying a success flag and a message. The screen
 * shows the message in either case and leaves any navigation to the caller.
 */
package com.example.partsproclient.ui.changepassword

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.partsproclient.theme.brandDark
import com.example.partsproclient.theme.brandGold
import com.example.partsproclient.theme.brandPrimary
import com.example.partsproclient.theme.textSecond

@Composable
fun ChangePasswordScreen(
    onChangePassword: (String, String, (Boolean, String) -> Unit) -> Unit,
    onLogout: () -> Unit
) {
    // Plain remember state, so both fields start empty each time the screen enters composition and
    // are not kept across activity recreation.
    var current by remember { mutableStateOf("") }
    var newPassword by remember { mutableStateOf("") }
    // A Toast, since a good change replaces this screen with Dashboard before the message arrives.
    val context = LocalContext.current

    Box(
        modifier = Modifier.fillMaxSize().background(brandDark),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(28.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("تغيير كلمة المرور", color = brandGold, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            Text("يجب تغيير كلمة المرور قبل المتابعة", color = textSecond, fontSize = 14.sp, textAlign = TextAlign.Center)

            // PasswordVisualTransformation masks only what is drawn. The state still holds the
            // plain text that is passed on.
            OutlinedTextField(current, { current = it }, Modifier.fillMaxWidth(),
                label = { Text("كلمة المرور الحالية") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation())
            OutlinedTextField(newPassword, { newPassword = it }, Modifier.fillMaxWidth(),
                label = { Text("كلمة المرور الجديدة") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation())

            // There is no local check, so empty or identical passwords are sent as typed. The
            // Boolean is ignored, so success and failure differ here only in the message text.
            Button(
                onClick = { onChangePassword(current, newPassword) { _, msg ->
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                }  },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = brandDark)
            ) {
                Text("حفظ كلمة المرور", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
            // Logout leaves without changing the password. The tests show it returning to login,
            // and signing in with the same account brings this screen back.
            TextButton(onClick = onLogout) { Text("تسجيل الخروج", color = textSecond) }
        }
    }
}
