/*
 * Shows the sign-in form, with a server address field that is saved separately from the
 * credentials. The address, username and password live in local state, and the address is passed
 * on only by its own save button. Login hands the credentials to onLogin together with two
 * callbacks that end the loading state; one of them also sets the error text shown above the
 * button. While a login is in flight the button is disabled and its label changes.
 */
package com.example.partsproclient.ui.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.partsproclient.theme.brandDark
import com.example.partsproclient.theme.brandPrimary
import com.example.partsproclient.theme.textSecond

@Composable
fun LoginScreen(
    currentIp: String,
    onIpChange: (String) -> Unit,
    onLogin: (String, String, (String) -> Unit, (String) -> Unit) -> Unit
) {
    // Keyed on currentIp, so when the caller passes a new address the field resets to it. Any
    // unsaved text typed over the old address is dropped.
    var ip by remember(currentIp) { mutableStateOf(currentIp) }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // null means no error line is drawn. Each attempt clears it first, so an old message never
    // sits beside a new attempt.
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }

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
            Text("تسجيل الدخول", color = brandPrimary, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            Text("أدخل بيانات حساب الصيدلية", color = textSecond, fontSize = 14.sp)

            // The address is only handed on when saved, not on every keystroke.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(ip, { ip = it }, Modifier.weight(1f), label = { Text("عنوان السيرفر") }, singleLine = true)
                OutlinedButton(onClick = { onIpChange(ip) }) { Text("حفظ") }
            }
            OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(),
                label = { Text("اسم المستخدم") }, singleLine = true)
            OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(),
                label = { Text("كلمة المرور") }, singleLine = true,
                visualTransformation = PasswordVisualTransformation())

            error?.let { Text(it, color = MaterialTheme.colorScheme.error, fontSize = 14.sp) }

            // loading is set before onLogin is called, so the button is already disabled if the
            // caller answers later. If neither callback is ever called, the button stays disabled
            // until the screen is composed afresh.
            Button(
                onClick = {
                    loading = true
                    error = null
                    onLogin(username, password, { loading = false; error = it }, { loading = false })
                },
                enabled = !loading,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = brandPrimary, contentColor = brandDark)
            ) {
                Text(if (loading) "جارٍ الدخول..." else "دخول", fontSize = 15.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
