/*
 * Runs the whole app under Robolectric, launching MainActivity and tapping through its screens by
 * their visible Arabic text. The app is pointed at an OrderServer rule, and the requests it
 * records are searched as text. The helpers idle the main looper inside compose.waitUntil, so
 * callbacks the app posts to the main thread arrive before each check. Most tests begin with
 * start, which saves the server address, then log in and close any update offer. A few reach into
 * AppViewModel through the activity's ViewModelProvider to check state the screens do not show.
 */
package com.example.partsproclient

import android.app.Application
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.partsproclient.data.Item
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** One test a job of shared/JOBS.md, each through MainActivity against the stand-in order server. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    @get:Rule val server = OrderServer()
    /**
     * An empty rule starts no activity. Each test launches MainActivity itself, and the rule finds
     * that activity's Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private fun node(text: String) = compose.onNodeWithText(text)
    private fun click(text: String) = node(text).performClick()
    /** Waits for a condition, running the main looper so that the app's callbacks arrive. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(); condition() }
    /**
     * Passes once any node with exactly this text exists. Every wait fails with a timeout after
     * 10,000 ms.
     */
    private fun await(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Only the latest toast is compared, so the wait passes at once if the expected message is
     * already the most recent one from an earlier step.
     */
    private fun awaitToast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }
    /**
     * Matches a substring of any recorded request, such as a method and path, or a path followed
     * by the start of its JSON body. toList searches a snapshot of the requests.
     */
    private fun awaitRequest(part: String) = waitFor { server.requests.toList().any { part in it } }

    /** Starts MainActivity and saves the stand-in server's address, as a user would. */
    private fun start(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also {
        node("عنوان السيرفر").performTextReplacement(server.address)
        click("حفظ")
    }

    private fun login(user: String, password: String) {
        node("اسم المستخدم").performTextReplacement(user)
        node("كلمة المرور").performTextReplacement(password)
        click("دخول")
    }

    /** Waits for Dashboard and closes the update offer, which the stand-in's newer version opens. */
    private fun dashboard(name: String) {
        await("مرحباً، $name")
        compose.waitForIdle()
        // The offer may or may not be open, so "later" is clicked only when it exists. Tests that
        // need the offer open wait for it directly instead.
        if (compose.onAllNodesWithText("لاحقاً").fetchSemanticsNodes().isNotEmpty()) click("لاحقاً")
    }

    private fun shifaOnDashboard(): ActivityScenario<MainActivity> = start().also {
        login("shifa", "1234")
        dashboard("صيدلية الشفاء")
    }

    /**
     * ViewModelProvider on the activity returns the same instance the screens use. onActivity runs
     * its block before returning, so vm is already set when it is read.
     */
    private fun ActivityScenario<MainActivity>.vm(): AppViewModel {
        lateinit var vm: AppViewModel
        onActivity { vm = ViewModelProvider(it)[AppViewModel::class.java] }
        return vm
    }

    @Test
    fun startShowsLoginRightToLeft() {
        ActivityScenario.launch(MainActivity::class.java)
        node("تسجيل الدخول").assertExists()
        // Right to left: the save button stands left of the address field it follows.
        assertTrue(node("حفظ").getUnclippedBoundsInRoot().left < node("عنوان السيرفر").getUnclippedBoundsInRoot().left)
    }

    @Test
    fun serverAddressIsCalledAndSurvivesRestart() {
        start().close()
        awaitRequest("GET /api/app-version")
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        node("عنوان السيرفر").assertTextContains(server.address)
        assertEquals("http://${server.address}", scenario.vm().baseUrl)
        node("عنوان السيرفر").performTextReplacement("https://orders.example.com:8835")
        click("حفظ")
        assertEquals("https://orders.example.com", scenario.vm().baseUrl)
        node("عنوان السيرفر").performTextReplacement("orders.example.com:8080")
        click("حفظ")
        assertEquals("https://orders.example.com:8080", scenario.vm().baseUrl)
    }

    @Test
    fun loginOpensDashboardOrShowsServerError() {
        start()
        login("shifa", "wrong")
        // A wrong password must bring back the server's error text under the form, and the same
        // form must then accept the right password.
        await("اسم المستخدم أو كلمة المرور غير صحيحة")
        login("shifa", "1234")
        dashboard("صيدلية الشفاء")
    }

    @Test
    fun forcedPasswordChange() {
        start()
        login("noor", "0000")
        // This account lands on the password change screen instead of Dashboard. Logging out and
        // in again lands there again until the password is changed.
        await("تغيير كلمة المرور")
        click("تسجيل الخروج")
        await("تسجيل الدخول")
        login("noor", "0000")
        await("تغيير كلمة المرور")
        node("كلمة المرور الحالية").performTextReplacement("1111")
        node("كلمة المرور الجديدة").performTextReplacement("4321")
        click("حفظ كلمة المرور")
        awaitToast("كلمة المرور الحالية غير صحيحة")
        node("كلمة المرور الحالية").performTextReplacement("0000")
        click("حفظ كلمة المرور")
        awaitToast("تم تغيير كلمة المرور بنجاح! مرحباً بك 🎉")
        dashboard("صيدلية النور")
        click("تسجيل الخروج")
        login("noor", "4321")
        await("مرحباً، صيدلية النور")
    }

    @Test
    fun dashboardShowsSettingsAndOpensScreens() {
        start().close()
        // Settings are read when AppViewModel is created, so they come from the saved address.
        ActivityScenario.launch(MainActivity::class.java)
        login("shifa", "1234")
        dashboard("صيدلية الشفاء")
        node("مستودع الشفاء للأدوية").assertExists()
        node("خصم 10% على أصناف البرد هذا الأسبوع").assertExists()
        node("التوصيل مجاني للطلبيات فوق 500 د.ل").assertExists()
        click("قائمة الأسعار")
        await("أدول 500")
        click("رجوع")
        click("السلة (0)")
        await("السلة فارغة")
        click("رجوع")
        click("طلبياتي")
        await("رقم الطلبية: ORD-1001")
    }

    @Test
    fun updateOfferShowsAndDismisses() {
        start()
        login("shifa", "1234")
        // await is used here rather than dashboard(), so the offer is checked before anything
        // closes it.
        await("تحديث جديد: 1.1.0")
        node("تحسينات في سرعة قائمة الأسعار").assertExists()
        click("لاحقاً")
        compose.waitForIdle()
        node("تحديث جديد: 1.1.0").assertDoesNotExist()
    }

    @Test
    fun priceListFillsCart() {
        shifaOnDashboard()
        click("قائمة الأسعار")
        await("بانادول إكسترا")
        node("3.50 د.ل  •  سعر الجمهور 4.00").assertExists()
        node("24.00 د.ل  •  سعر الجمهور 28.00  •  خصم 14%").assertExists()
        // An item whose price is hidden must not show its price, 7.25, in any text.
        compose.onAllNodesWithText("7.25", substring = true).assertCountEquals(0)
        compose.onAllNodesWithText("إضافة للسلة")[0].performClick()
        // The first click turns the first row into a stepper, so index 0 now points at the second
        // item's add button.
        compose.onAllNodesWithText("إضافة للسلة")[0].performClick()
        compose.onAllNodesWithText("+")[0].performClick()
        await("السلة (3)")
        // Index 1 is the second item's field. Replacing its 1 with 5 brings the cart count from 3
        // to 7.
        compose.onAllNodesWithText("الكمية")[1].performTextReplacement("5")
        await("السلة (7)")
    }

    @Test
    fun shortageRequestReachesServer() {
        shifaOnDashboard()
        click("قائمة الأسعار")
        await("أدول 500")
        // The unavailable item is off screen, and LazyColumn composes only visible rows, so it is
        // scrolled into view before the click.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("فولتارين حقن"))
        click("غير متوفر - طلب توفير")
        awaitToast("تم تسجيل طلب توفير الدواء بنجاح!")
        awaitRequest("POST /api/shortages {\"iNo\":5,\"qty\":1")
    }

    @Test
    fun cartSubmitsOrder() {
        val scenario = shifaOnDashboard()
        click("قائمة الأسعار")
        await("أدول 500")
        compose.onAllNodesWithText("إضافة للسلة")[0].performClick()
        compose.onAllNodesWithText("إضافة للسلة")[0].performClick()
        click("السلة (2)")
        compose.onAllNodesWithText("+")[0].performClick()
        await("3.50 × 2 = 7.00 د.ل")
        node("31.00 د.ل").assertExists()
        node("ملاحظة على الطلبية").performTextReplacement("عاجل")
        click("إرسال الطلبية")
        // The two spaces keep this from matching OrdersScreen's single-space label, so the test
        // waits for the screen shown after submitting.
        await("رقم الطلبية:  ORD-1003")
        assertTrue(scenario.vm().cartItems.value.isEmpty())
        click("العودة للرئيسية")
        await("السلة (0)")
        click("طلبياتي")
        await("رقم الطلبية: ORD-1003")
        node("الإجمالي: 31.00 د.ل").assertExists()
        node("ملاحظة: عاجل").assertExists()
        node("أوجمنتين 1g  ×1").assertExists()

        // More than the server's stock of an item is refused, and its error shows.
        click("رجوع")
        click("قائمة الأسعار")
        await("لانتوس قلم")
        // The order emptied the cart, so every available row shows an add button again. After this
        // click, the quantity field at index 0 is the only stepper.
        compose.onAllNodesWithText("إضافة للسلة")[2].performClick()
        compose.onAllNodesWithText("الكمية")[0].performTextReplacement("5")
        click("السلة (5)")
        click("إرسال الطلبية")
        awaitToast("الكمية المطلوبة من لانتوس قلم أكبر من المتوفر (3)")
    }

    @Test
    fun myOrdersListsOwnOrders() {
        shifaOnDashboard()
        click("طلبياتي")
        await("رقم الطلبية: ORD-1001")
        node("أدول 500  ×10").assertExists()
        node("الإجمالي: 35.00 د.ل").assertExists()
        node("ملاحظة: التسليم صباحاً").assertExists()
        node("رقم الطلبية: ORD-1002").assertDoesNotExist()
        click("عرض الفاتورة")
        // Opening the invoice starts an activity, which Robolectric records with the URL as its
        // data.
        val opened = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals("https://downloads.example/invoices/ORD-1001.pdf", opened.dataString)
    }

    @Test
    fun logoutClearsSessionAndCart() {
        val scenario = shifaOnDashboard()
        click("قائمة الأسعار")
        await("أدول 500")
        compose.onAllNodesWithText("إضافة للسلة")[0].performClick()
        click("رجوع")
        click("تسجيل الخروج")
        await("تسجيل الدخول")
        // Logout must clear the token in the view model. The cart count after the new login must
        // be back to 0.
        assertEquals(null, scenario.vm().customerToken.value)
        login("shifa", "1234")
        dashboard("صيدلية الشفاء")
        node("السلة (0)").assertExists()
    }

    @Test
    fun pushTokenReachesServer() {
        start()
        login("amal", "5678")
        val token = FirebaseMessaging.getInstance().token.result
        awaitRequest("POST /api/customers/fcm-token {\"customerId\":3,\"fcmToken\":\"$token\"}")
    }

    @Test
    fun cartRules() {
        // Runs the view model alone, with no activity. Two adds must make one line of quantity 2,
        // because single() fails if there are more lines. Two decreases then empty the cart.
        // Setting 4 on an item not in the cart adds it, and setting 0 removes it.
        val vm = AppViewModel(ApplicationProvider.getApplicationContext())
        val item = Item(1, "أدول", "", 3.5, 10, "Julphar")
        vm.addToCart(item)
        vm.addToCart(item)
        assertEquals(2, vm.getCartCount())
        vm.decreaseQty(vm.cartItems.value.single())
        vm.decreaseQty(vm.cartItems.value.single())
        assertTrue(vm.cartItems.value.isEmpty())
        vm.setItemQuantity(item, 4)
        assertEquals(4, vm.getCartCount())
        vm.setItemQuantity(item, 0)
        assertTrue(vm.cartItems.value.isEmpty())
    }
}
