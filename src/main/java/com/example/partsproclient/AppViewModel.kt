/*
 * Holds the app's UI state as StateFlows: server address, login session, branding, item catalogue,
 * orders, cart and any pending update. It exchanges JSON with an HTTP backend over
 * HttpURLConnection. Public actions launch coroutines in viewModelScope, and the private suspend
 * helpers do the network work on Dispatchers.IO. Each helper builds its URL from baseUrl at call
 * time and adds the customer token header when one is stored. Results go back into the private
 * MutableStateFlows, or out through caller callbacks for login, password change, orders and
 * shortages. Construction starts the catalogue, settings and update fetches at once, before any
 * login.
 */
package com.example.partsproclient

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.partsproclient.data.AppSettings
import com.example.partsproclient.data.AppUpdateInfo
import com.example.partsproclient.data.CartItem
import com.example.partsproclient.data.CustomerOrder
import com.example.partsproclient.data.Item
import com.example.partsproclient.data.OrderItem
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class AppViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Stores server_ip and customer_token across launches. The property initializers below read
     * these prefs, so this field must stay declared before them, because Kotlin initializes
     * properties in declaration order.
     */
    private val prefs = application.getSharedPreferences("partspro_prefs", Context.MODE_PRIVATE)

    // Server configurations
    private val _serverIp = MutableStateFlow(
        prefs.getString("server_ip", "orders.pharmacy-client.example")
            ?.replace(":8835", "")
            ?.replace(":8830", "")
            ?.replace("http://", "")
            ?.replace("https://", "") ?: "orders.pharmacy-client.example"
    )
    val serverIp: StateFlow<String> = _serverIp.asStateFlow()

    /**
     * Null means no update prompt. Only checkForUpdates sets it, and only dismissUpdate clears it.
     */
    private val _appUpdateInfo = MutableStateFlow<AppUpdateInfo?>(null)
    val appUpdateInfo: StateFlow<AppUpdateInfo?> = _appUpdateInfo.asStateFlow()

    // Session details
    private val _customerId = MutableStateFlow<Int?>(null)
    /**
     * Null means nobody is logged in, and refreshOrders and changePassword return early in that
     * case. performLogin sets it and logout clears it. It is not restored from prefs, unlike the
     * token.
     */
    val customerId: StateFlow<Int?> = _customerId.asStateFlow()

    private val _customerName = MutableStateFlow<String?>(null)
    val customerName: StateFlow<String?> = _customerName.asStateFlow()

    /**
     * Restored from prefs at startup, so the init fetches already send the saved token even though
     * customerId is still null.
     */
    private val _customerToken = MutableStateFlow<String?>(prefs.getString("customer_token", null))
    val customerToken: StateFlow<String?> = _customerToken.asStateFlow()

    /**
     * Set from the login response. While it is true, performLogin skips loading the catalogue; a
     * successful changePassword resets it and loads the catalogue.
     */
    private val _requirePasswordChange = MutableStateFlow(false)
    val requirePasswordChange: StateFlow<Boolean> = _requirePasswordChange.asStateFlow()

    // App Settings / Branding
    private val _companyName = MutableStateFlow("Medication Ordering System")
    /**
     * The placeholder is replaced whenever fetchSettings succeeds.
     */
    val companyName: StateFlow<String> = _companyName.asStateFlow()

    private val _promoText1 = MutableStateFlow("يمكنك الاطلاع على الأسعار وإرسال طلبياتك بسهولة")
    /**
     * fetchSettings overwrites both promo texts with the server's text, or with an empty string
     * when the server sends null.
     */
    val promoText1: StateFlow<String> = _promoText1.asStateFlow()

    private val _promoText2 = MutableStateFlow("أهلاً بك في تطبيق Medication Ordering System")
    val promoText2: StateFlow<String> = _promoText2.asStateFlow()

    // Items catalogue
    private val _itemsList = MutableStateFlow<List<Item>>(emptyList())
    /**
     * Replaced as a whole by refreshItems on success; on failure the previous list stays.
     */
    val itemsList: StateFlow<List<Item>> = _itemsList.asStateFlow()

    private val _isLoadingItems = MutableStateFlow(false)
    /**
     * True while a catalogue fetch runs. Overlapping refreshes each set and reset it
     * independently.
     */
    val isLoadingItems: StateFlow<Boolean> = _isLoadingItems.asStateFlow()

    // Active customer orders list (fetched from server)
    private val _customerOrders = MutableStateFlow<List<CustomerOrder>>(emptyList())
    /**
     * Filled only by refreshOrders and emptied by logout.
     */
    val customerOrders: StateFlow<List<CustomerOrder>> = _customerOrders.asStateFlow()

    private val _isLoadingOrders = MutableStateFlow(false)
    val isLoadingOrders: StateFlow<Boolean> = _isLoadingOrders.asStateFlow()

    /**
     * Starts three independent coroutines that run concurrently. Each one uses whatever baseUrl
     * and token hold when its request is built.
     */
    init {
        refreshItems()
        fetchSettings()
        checkForUpdates()
    }

    // Helper to get base URL (https:// for remote hosts, http:// for local LAN addresses)
    val baseUrl: String
        get() {
            // Strips schemes again because the value may not have passed through updateServerIp.
            // The LAN check below is a plain prefix test, so any host beginning with "10." counts
            // as local, while other private ranges count as remote.
            val raw = _serverIp.value
                .trim()
                .replace("http://", "")
                .replace("https://", "")
            // Check if it's a remote domain or public DNS address
            val isRemoteDomain =
                !(
                    raw.startsWith("192.168.") ||
                        raw.startsWith("10.") ||
                        raw.startsWith("127.0.0.1") ||
                        raw.startsWith("localhost")
                    )
            return if (isRemoteDomain) {
                // Strip known ports for clean https:// requests
                val cleanDomain =
                    raw.removeSuffix(":8835")
                        .removeSuffix(":8830")
                        .removeSuffix(":80")
                        .removeSuffix(":443")
                "https://$cleanDomain"
            } else {
                // Keep plain HTTP for local LAN connections
                "http://$raw"
            }
        }

    fun updateServerIp(ip: String) {
        val clean = ip.trim()
            .replace(":8835", "")
            .replace(":8830", "")
            .replace("http://", "")
            .replace("https://", "")
        // Must be set before the refresh calls below, so that their requests read the new address
        // through baseUrl.
        _serverIp.value = clean
        prefs.edit().putString("server_ip", clean).apply()
        refreshItems()
        // Settings are not refetched here, so the branding from the previous server remains until
        // fetchSettings is called.
        checkForUpdates() // Auto-check updates on server change
    }

    fun dismissUpdate() {
        // Only hides the prompt. A later checkForUpdates can show it again.
        _appUpdateInfo.value = null
    }

    /**
     * Sets appUpdateInfo only when the server's version code is strictly greater than the
     * installed one, and never clears it. Any failure leaves the state unchanged.
     */
    fun checkForUpdates() {
        viewModelScope.launch {
            try {
                val update = fetchAppVersionApi()
                // Default to local versionCode 1
                val localVersionCode = try {
                    val pInfo = getApplication<Application>().packageManager
                        .getPackageInfo(getApplication<Application>().packageName, 0)
                    // longVersionCode exists from API 28 on, and toInt keeps only its low 32 bits.
                    // Older releases use the deprecated int versionCode. Any lookup failure falls
                    // back to 1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        pInfo.longVersionCode.toInt()
                    } else {
                        @Suppress("DEPRECATION")
                        pInfo.versionCode
                    }
                } catch (e: Exception) {
                    1
                }
                // For example, server 5 against local 4 shows the prompt, while 4 against 4 does
                // nothing.
                if (update.latestVersionCode > localVersionCode) {
                    _appUpdateInfo.value = update
                }
            } catch (e: Exception) {
                // Update check failures are ignored
            }
        }
    }

    // Re-fetch orders
    fun refreshOrders() {
        // Returns before launching when logged out, so the loading flag and list stay untouched.
        val custId = _customerId.value ?: return
        viewModelScope.launch {
            _isLoadingOrders.value = true
            try {
                _customerOrders.value = fetchOrdersApi(custId)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The finally block resets the flag on success and on failure alike. On failure
                // the previously fetched orders remain visible.
                _isLoadingOrders.value = false
            }
        }
    }

    fun refreshItems() {
        // Read before launching, so a login that completes during the request does not change this
        // value.
        val custId = _customerId.value
        viewModelScope.launch {
            _isLoadingItems.value = true
            try {
                _itemsList.value = fetchItemsApi(custId)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                _isLoadingItems.value = false
            }
        }
    }

    // Shopping cart
    private val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
    /**
     * Lives only in memory and is not persisted. The add and set methods merge by iNo, so each
     * item appears at most once.
     */
    val cartItems: StateFlow<List<CartItem>> = _cartItems.asStateFlow()

    // Cart actions
    fun getCartCount(): Int = _cartItems.value.sumOf { it.quantity }

    /**
     * Recomputed from the cart on every read; it is not a flow, so reading it does not observe
     * later changes.
     */
    val addedItemIds: Set<Int>
        get() = _cartItems.value.map { it.item.iNo }.toSet()

    /**
     * update applies the lambda atomically and reruns it if the cart changed in between. An
     * existing line gains one unit; otherwise a new line with quantity 1 is appended.
     */
    fun addToCart(item: Item) {
        _cartItems.update { current ->
            val existing = current.find { it.item.iNo == item.iNo }
            if (existing != null) {
                current.map {
                    if (it.item.iNo == item.iNo) {
                        it.copy(quantity = it.quantity + 1)
                    } else it
                }
            } else {
                current + CartItem(item, 1)
            }
        }
    }

    /**
     * Has no effect when the item is not in the cart, because only matching lines are mapped.
     */
    fun increaseQty(cartItem: CartItem) {
        _cartItems.update { current ->
            current.map {
                if (it.item.iNo == cartItem.item.iNo) {
                    it.copy(quantity = it.quantity + 1)
                } else it
            }
        }
    }

    /**
     * A quantity of 1 or less, or an absent item (treated as 0), removes the line. Otherwise it
     * goes down by one, for example 3 → 2, then 1 → removed.
     */
    fun decreaseQty(cartItem: CartItem) {
        _cartItems.update { current ->
            val quantity = current.find { it.item.iNo == cartItem.item.iNo }?.quantity ?: 0
            if (quantity <= 1) {
                current.filter { it.item.iNo != cartItem.item.iNo }
            } else {
                current.map {
                    if (it.item.iNo == cartItem.item.iNo) {
                        it.copy(quantity = it.quantity - 1)
                    } else it
                }
            }
        }
    }

    /**
     * Removes every line whose iNo matches, whatever its quantity.
     */
    fun removeItem(cartItem: CartItem) {
        _cartItems.update { current ->
            current.filter { it.item.iNo != cartItem.item.iNo }
        }
    }

    /**
     * Sets an absolute quantity, adding the line if it is missing, for example newQty 5 gives
     * exactly 5. Zero or a negative value removes the item.
     */
    fun setItemQuantity(item: Item, newQty: Int) {
        _cartItems.update { current ->
            if (newQty > 0) {
                val existing = current.find { it.item.iNo == item.iNo }
                if (existing != null) {
                    current.map { if (it.item.iNo == item.iNo) it.copy(quantity = newQty) else it }
                } else {
                    current + CartItem(item, newQty)
                }
            } else {
                current.filter { it.item.iNo != item.iNo }
            }
        }
    }

    fun clearCart() {
        // Also called by submitOrder after the server accepts an order.
        _cartItems.value = emptyList()
    }

    // Auth API calls
    data class LoginResult(val id: Int, val name: String, val token: String, val requirePasswordChange: Boolean)

    /**
     * Results reach the caller only through the callbacks, which run on viewModelScope's main
     * dispatcher.
     */
    fun performLogin(
        username: String,
        password: String,
        onSuccess: (String, Boolean) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            try {
                val result = loginApi(username, password)
                // The session fields are filled before the callbacks run, so onSuccess already
                // sees the logged-in state.
                _customerId.value = result.id
                _customerName.value = result.name
                _customerToken.value = result.token
                _requirePasswordChange.value = result.requirePasswordChange

                // Save customer token locally
                prefs.edit().putString("customer_token", result.token).apply()

                onSuccess(result.name, result.requirePasswordChange)
                // The catalogue is reloaded with the new token only when no password change is
                // pending; otherwise changePassword loads it.
                if (!result.requirePasswordChange) {
                    refreshItems()
                }
                // Runs in its own coroutine after onSuccess, so a failure there can never trigger
                // onError.
                registerFcmToken(result.id)
            } catch (e: Exception) {
                // Any failure lands here, whether network, HTTP status or missing JSON fields. The
                // message is the server's "error" text or a fixed fallback.
                onError(e.message ?: "فشل الاتصال بالسيرفر")
            }
        }
    }

    /**
     * Awaits the Firebase token Task, then posts it. Errors at either step are swallowed.
     */
    private fun registerFcmToken(custId: Int) {
        viewModelScope.launch {
            try {
                val token = FirebaseMessaging.getInstance().token.await()
                registerFcmTokenApi(custId, token)
            } catch (e: Exception) {
                // Token registration failures are ignored
            }
        }
    }

    fun changePassword(
        currentPassword: String,
        newPassword: String,
        onResult: (Boolean, String) -> Unit
    ) {
        // When logged out it returns without calling onResult, so the caller gets no reply.
        val custId = _customerId.value ?: return
        viewModelScope.launch {
            try {
                changePasswordApi(custId, currentPassword, newPassword)
                // Cleared only after the server returns 200, and then the catalogue that login
                // skipped is loaded.
                _requirePasswordChange.value = false
                refreshItems()
                onResult(true, "تم تغيير كلمة المرور بنجاح! مرحباً بك 🎉")
            } catch (e: Exception) {
                onResult(false, e.message ?: "فشل تغيير كلمة المرور")
            }
        }
    }

    /**
     * Local only, with no server call. Clears session, cart and orders and removes the saved
     * token, but keeps the catalogue, branding and server address.
     */
    fun logout() {
        _customerId.value = null
        _customerName.value = null
        _customerToken.value = null
        _requirePasswordChange.value = false
        _cartItems.value = emptyList()
        _customerOrders.value = emptyList()
        prefs.edit().remove("customer_token").apply()
    }

    // Submit Order API
    fun submitOrder(
        note: String,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            // The cart and session are read inside the coroutine, at the moment the submission
            // starts.
            val currentCart = _cartItems.value
            // When nobody is logged in, customer id 0 and a fixed placeholder name are sent.
            val currentCustId = _customerId.value ?: 0
            val currentCustName = _customerName.value ?: "زبون شبكة"

            // An empty cart is reported through onError without any request.
            if (currentCart.isEmpty()) {
                onError("السلة فارغة")
                return@launch
            }

            try {
                val orderNumber = submitOrderApi(currentCustId, currentCustName, currentCart, note)
                // The cart is cleared only after the server returns an order number, so on failure
                // it stays as it was and can be submitted again.
                clearCart()
                onSuccess(orderNumber)
            } catch (e: Exception) {
                onError(e.message ?: "فشل إرسال الطلب للسيرفر")
            }
        }
    }

    /**
     * Reports only through onResult and changes no state flow.
     */
    fun requestShortage(item: Item, qty: Int, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            try {
                requestShortageApi(item.iNo, qty)
                onResult(true, "تم تسجيل طلب توفير الدواء بنجاح!")
            } catch (e: Exception) {
                onResult(false, e.message ?: "فشل تسجيل طلب النواقص")
            }
        }
    }

    // API helpers

    private suspend fun requestShortageApi(iNo: Int, qty: Int) = withContext(Dispatchers.IO) {
        // Each helper opens a new connection per call. This one posts JSON with 4-second connect
        // and read timeouts.
        val url = URL("$baseUrl/api/shortages")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        // The header is sent only while a token is stored.
        _customerToken.value?.let {
            conn.setRequestProperty("x-customer-token", it)
        }
        conn.doOutput = true
        conn.connectTimeout = 4000
        conn.readTimeout = 4000

        val body = JSONObject().apply {
            put("iNo", iNo)
            put("qty", qty)
            put("notes", "طلب توفير عبر تطبيق الأندرويد")
        }

        // Writing to outputStream starts the request. Reading responseCode below then waits for
        // the server's answer.
        OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }

        // Only status 200 counts as success. When the error body is absent, errorStream is null
        // and parsing "" throws, so the fixed fallback message is used, as it is for non-JSON
        // bodies.
        if (conn.responseCode != 200) {
            val errorText = conn.errorStream?.bufferedReader()?.use { it.readText() }
            val msg = try {
                JSONObject(errorText ?: "").getString("error")
            } catch (e: Exception) {
                "فشل الاتصال"
            }
            throw Exception(msg)
        }
    }

    /**
     * Expects a JSON array of item objects and maps each one to an Item. Missing numbers, strings
     * and flags get the defaults shown, and the server's "manufacturer" field fills company.
     */
    private suspend fun fetchItemsApi(customerId: Int? = null): List<Item> = withContext(Dispatchers.IO) {
        val url = URL("$baseUrl/api/items")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        _customerToken.value?.let {
            conn.setRequestProperty("x-customer-token", it)
        }
        conn.connectTimeout = 4000
        conn.readTimeout = 4000

        // Any non-200 status throws, so refreshItems keeps the previous list.
        if (conn.responseCode != 200) {
            throw Exception("فشل جلب الأصناف من السيرفر")
        }

        val response = conn.inputStream.bufferedReader().use { it.readText() }
        // A body that is not a JSON array throws JSONException, which refreshItems catches.
        val array = JSONArray(response)
        val list = mutableListOf<Item>()
        for (i in 0 until array.length()) {
            // isNull is true both for a JSON null and for a missing key, so optional text fields
            // become Kotlin null rather than empty strings.
            val obj = array.getJSONObject(i)
            list.add(
                Item(
                    iNo = obj.optInt("iNo"),
                    iName = obj.optString("iName", ""),
                    idCode = obj.optString("idCode", ""),
                    price = obj.optDouble("price", 0.0),
                    qty = obj.optInt("qty", 0),
                    company = obj.optString("manufacturer", "OEM"),
                    imageUrl = if (obj.isNull("imageUrl")) null else obj.optString("imageUrl"),
                    dosageForm = if (obj.isNull("dosageForm")) null else obj.optString("dosageForm"),
                    expiryDate = if (obj.isNull("expiryDate")) null else obj.optString("expiryDate"),
                    activeIngredient = if (obj.isNull("activeIngredient")) null else obj.optString("activeIngredient"),
                    isColdChain = obj.optBoolean("isColdChain", false),
                    requiresPrescription = obj.optBoolean("requiresPrescription", false),
                    showPrice = obj.optBoolean("showPrice", true),
                    isAvailable = obj.optBoolean("isAvailable", true),
                    publicPrice = if (obj.isNull("publicPrice")) null else obj.optDouble("publicPrice"),
                    discountPercent = if (obj.isNull("discountPercent")) null else obj.optDouble("discountPercent"),
                    iDepartment = null
                )
            )
        }
        list
    }

    /**
     * Sends no token header. On 200, id, name and token are required: if one is missing, getInt or
     * getString throws, and performLogin reports a failure.
     */
    private suspend fun loginApi(user: String, pass: String): LoginResult = withContext(Dispatchers.IO) {
        val url = URL("$baseUrl/api/login")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        conn.doOutput = true
        conn.connectTimeout = 4000
        conn.readTimeout = 4000

        val body = JSONObject().apply {
            put("username", user)
            put("password", pass)
        }

        OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }

        // Only 200 counts as success. Other statuses use the server's "error" text or the fixed
        // fallback.
        if (conn.responseCode == 200) {
            val res = conn.inputStream.bufferedReader().use { it.readText() }
            val obj = JSONObject(res)
            LoginResult(
                id = obj.getInt("id"),
                name = obj.getString("name"),
                token = obj.getString("token"),
                requirePasswordChange = obj.optBoolean("requirePasswordChange", false)
            )
        } else {
            val errorText = conn.errorStream?.bufferedReader()?.use { it.readText() }
            val msg = try {
                JSONObject(errorText ?: "").getString("error")
            } catch (e: Exception) {
                "بيانات الدخول غير صحيحة"
            }
            throw Exception(msg)
        }
    }

    /**
     * Uses the same request and error handling as requestShortageApi, with 5-second timeouts.
     */
    private suspend fun changePasswordApi(
        custId: Int,
        current: String,
        newPassword: String
    ) = withContext(Dispatchers.IO) {
        val url = URL("$baseUrl/api/customers/change-password")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        _customerToken.value?.let {
            conn.setRequestProperty("x-customer-token", it)
        }
        conn.doOutput = true
        conn.connectTimeout = 5000
        conn.readTimeout = 5000

        val body = JSONObject().apply {
            put("customerId", custId)
            put("currentPassword", current)
            put("newPassword", newPassword)
        }

        OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }

        if (conn.responseCode != 200) {
            val errorText = conn.errorStream?.bufferedReader()?.use { it.readText() }
            val msg = try {
                JSONObject(errorText ?: "").getString("error")
            } catch (e: Exception) {
                "فشل تغيير كلمة المرور"
            }
            throw Exception(msg)
        }
    }

    /**
     * Posts customer data, the note and one object per cart line, and returns the order number the
     * server assigns.
     */
    private suspend fun submitOrderApi(
        custId: Int,
        custName: String,
        cart: List<CartItem>,
        note: String
    ): String = withContext(Dispatchers.IO) {
        val url = URL("$baseUrl/api/orders")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("Content-Type", "application/json")
        _customerToken.value?.let {
            conn.setRequestProperty("x-customer-token", it)
        }
        conn.doOutput = true
        conn.connectTimeout = 5000
        conn.readTimeout = 5000

        val cartArr = JSONArray()
        for (ci in cart) {
            val obj = JSONObject().apply {
                put("iNo", ci.item.iNo)
                put("quantity", ci.quantity)
                // The price sent is taken from the locally fetched Item, as it was when the
                // catalogue was loaded.
                put("price", ci.item.price)
                // Both confirmation flags copy the item's own requiresPrescription and isColdChain
                // values.
                put("rxConfirmed", ci.item.requiresPrescription)
                put("coldChainConfirmed", ci.item.isColdChain)
            }
            cartArr.put(obj)
        }

        val orderPayload = JSONObject().apply {
            put("customerId", custId)
            put("customerName", custName)
            put("note", note)
            put("items", cartArr)
        }

        OutputStreamWriter(conn.outputStream).use { it.write(orderPayload.toString()) }

        if (conn.responseCode == 200) {
            val res = conn.inputStream.bufferedReader().use { it.readText() }
            // A 200 response without "orderNumber" throws, so submitOrder calls onError and keeps
            // the cart.
            JSONObject(res).getString("orderNumber")
        } else {
            val errorText = conn.errorStream?.bufferedReader()?.use { it.readText() }
            val msg = try {
                JSONObject(errorText ?: "").getString("error")
            } catch (e: Exception) {
                "فشل إرسال الطلبية"
            }
            throw Exception(msg)
        }
    }

    /**
     * The inner try swallows every failure, so this helper returns normally even on error.
     */
    private suspend fun registerFcmTokenApi(custId: Int, token: String) = withContext(Dispatchers.IO) {
        try {
            val url = URL("$baseUrl/api/customers/fcm-token")
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/json")
            _customerToken.value?.let {
                conn.setRequestProperty("x-customer-token", it)
            }
            conn.doOutput = true
            conn.connectTimeout = 5000
            conn.readTimeout = 5000

            val body = JSONObject().apply {
                put("customerId", custId)
                put("fcmToken", token)
            }

            OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }

            // Reading the status forces the request to be sent; the value itself is discarded.
            conn.responseCode
        } catch (e: Exception) {
            Unit
        }
    }

    /**
     * Returns the given customer's orders with their items. A missing "items" array gives an empty
     * list.
     */
    private suspend fun fetchOrdersApi(custId: Int): List<CustomerOrder> = withContext(Dispatchers.IO) {
        val url = URL("$baseUrl/api/customers/$custId/orders")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        _customerToken.value?.let {
            conn.setRequestProperty("x-customer-token", it)
        }
        conn.connectTimeout = 5000
        conn.readTimeout = 5000

        if (conn.responseCode == 200) {
            val res = conn.inputStream.bufferedReader().use { it.readText() }
            val arr = JSONArray(res)
            val list = mutableListOf<CustomerOrder>()
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val itemsArr = obj.optJSONArray("items")
                val orderItems = mutableListOf<OrderItem>()
                if (itemsArr != null) {
                    for (j in 0 until itemsArr.length()) {
                        val oi = itemsArr.getJSONObject(j)
                        orderItems.add(
                            OrderItem(
                                iNo = oi.optInt("iNo"),
                                iName = oi.optString("iName", ""),
                                idCode = oi.optString("idCode", ""),
                                qty = oi.optInt("qty", 0),
                                price = oi.optDouble("price", 0.0),
                                company = oi.optString("company", "OEM")
                            )
                        )
                    }
                }
                // Missing order fields default to empty strings, 0.0 or the fixed status text.
                // Note and invoiceUrl become null when absent or JSON null.
                list.add(
                    CustomerOrder(
                        orderNo = obj.optString("orderNo", ""),
                        orderDate = obj.optString("orderDate", ""),
                        status = obj.optString("status", "قيد العمل"),
                        total = obj.optDouble("total", 0.0),
                        note = if (obj.isNull("note")) null else obj.optString("note", null),
                        items = orderItems,
                        invoiceUrl = if (obj.isNull("invoiceUrl")) null else obj.optString("invoiceUrl")
                    )
                )
            }
            list
        } else {
            val errorText = conn.errorStream?.bufferedReader()?.use { it.readText() }
            val msg = try {
                JSONObject(errorText ?: "").getString("error")
            } catch (e: Exception) {
                "فشل جلب الطلبيات"
            }
            throw Exception(msg)
        }
    }

    // App Settings and Branding methods
    fun fetchSettings() {
        // CompanyName is required, so a response without it throws and leaves all three branding
        // flows unchanged.
        viewModelScope.launch {
            try {
                val settings = fetchSettingsApi()
                _companyName.value = settings.companyName
                // A null promo text replaces the placeholder with an empty string rather than
                // keeping it.
                settings.promoText1?.let { _promoText1.value = it } ?: run { _promoText1.value = "" }
                settings.promoText2?.let { _promoText2.value = it } ?: run { _promoText2.value = "" }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends no token header and reads capitalized keys. Any non-200 status throws.
     */
    private suspend fun fetchSettingsApi(): AppSettings = withContext(Dispatchers.IO) {
        val url = URL("$baseUrl/api/settings")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.connectTimeout = 5000
        conn.readTimeout = 5000

        if (conn.responseCode == 200) {
            val res = conn.inputStream.bufferedReader().use { it.readText() }
            val obj = JSONObject(res)
            AppSettings(
                companyName = obj.getString("CompanyName"),
                promoText1 = if (obj.isNull("PromoText1")) null else obj.optString("PromoText1", null),
                promoText2 = if (obj.isNull("PromoText2")) null else obj.optString("PromoText2", null)
            )
        } else {
            throw Exception("فشل اتصال الإعدادات")
        }
    }

    /**
     * On 200, every field except forceUpdate must be present, or getInt or getString throws and
     * checkForUpdates ignores the failure.
     */
    private suspend fun fetchAppVersionApi(): AppUpdateInfo = withContext(Dispatchers.IO) {
        val url = URL("$baseUrl/api/app-version")
        val conn = url.openConnection() as HttpURLConnection
        conn.requestMethod = "GET"
        conn.setRequestProperty("User-Agent", "PharmaOrderingClient/1.0.1 (Android)")
        conn.connectTimeout = 4000
        conn.readTimeout = 4000

        if (conn.responseCode == 200) {
            val res = conn.inputStream.bufferedReader().use { it.readText() }
            val obj = JSONObject(res)
            AppUpdateInfo(
                latestVersionCode = obj.getInt("latestVersionCode"),
                latestVersionName = obj.getString("latestVersionName"),
                downloadUrl = obj.getString("downloadUrl"),
                releaseNotes = obj.getString("releaseNotes"),
                forceUpdate = obj.optBoolean("forceUpdate", false)
            )
        } else {
            throw Exception("فشل جلب بيانات التحديث")
        }
    }
}
