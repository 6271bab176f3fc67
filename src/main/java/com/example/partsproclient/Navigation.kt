/*
 * Builds the app's whole screen flow as a single back stack that starts at the login key, mapping
 * each key to a screen and wiring that screen's callbacks to one shared AppViewModel. View-model
 * state flows are collected here and passed down, so every screen reads the same state. Navigation
 * callbacks change the back stack, and NavDisplay renders its top entry. Login, password change,
 * order submission and logout clear the stack before pushing, so Back cannot return to a screen
 * the user has left.
 */
package com.example.partsproclient

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.example.partsproclient.ui.cart.CartScreen
import com.example.partsproclient.ui.changepassword.ChangePasswordScreen
import com.example.partsproclient.ui.confirm.OrderConfirmScreen
import com.example.partsproclient.ui.dashboard.DashboardScreen
import com.example.partsproclient.ui.login.LoginScreen
import com.example.partsproclient.ui.orders.OrdersScreen
import com.example.partsproclient.ui.pricelist.PriceListScreen

@Composable
fun MainNavigation(vm: AppViewModel = viewModel()) {
    // The stack starts holding only Login. Popping from that state leaves an empty stack, and
    // NavDisplay then has nothing to show.
    val backStack = rememberNavBackStack(Login)
    
    // These flows are collected with lifecycle awareness. Each change recomposes this function, so
    // the entries built below get fresh values.
    val customerName by vm.customerName.collectAsStateWithLifecycle()
    val cartItems by vm.cartItems.collectAsStateWithLifecycle()
    val serverIp by vm.serverIp.collectAsStateWithLifecycle()
    val itemsList by vm.itemsList.collectAsStateWithLifecycle()
    val requirePasswordChange by vm.requirePasswordChange.collectAsStateWithLifecycle()
    
    val companyName by vm.companyName.collectAsStateWithLifecycle()
    val promoText1 by vm.promoText1.collectAsStateWithLifecycle()
    val promoText2 by vm.promoText2.collectAsStateWithLifecycle()

    // removeLastOrNull returns null rather than throwing on an empty stack. The same lambda serves
    // system Back through NavDisplay and the back buttons on screens.
    val onBack: () -> Unit = { backStack.removeLastOrNull() }

    val entryProvider = entryProvider {
        entry<Login> {
            LoginScreen(
                currentIp = serverIp,
                onIpChange = { vm.updateServerIp(it) },
                onLogin = { name, pass, onError, onSuccess ->
                    vm.performLogin(name, pass, { cust, reqPassChg ->
                        onSuccess(cust)
                        // Login is cleared first, so Back from the next screen cannot reopen the
                        // login form.
                        backStack.clear()
                        // When a password change is required, the user lands on ChangePassword and
                        // reaches Dashboard only after a change succeeds.
                        if (reqPassChg) backStack.add(ChangePassword) else backStack.add(Dashboard)
                    }, { error ->
                        onError(error)
                    })
                }
            )
        }

        entry<ChangePassword> {
            ChangePasswordScreen(
                onChangePassword = { current, new, onResult ->
                    vm.changePassword(current, new) { success, msg ->
                        if (success) {
                            // On failure the stack is left as it is. onResult is called either
                            // way, after any navigation.
                            backStack.clear()
                            backStack.add(Dashboard)
                        }
                        onResult(success, msg)
                    }
                },
                onLogout = {
                    vm.logout()
                    backStack.clear()
                    backStack.add(Login)
                }
            )
        }

        entry<Dashboard> {
            // This state is collected inside the entry, so it is read only while Dashboard is part
            // of the composition.
            val updateInfo by vm.appUpdateInfo.collectAsStateWithLifecycle()
            DashboardScreen(
                customerName = customerName ?: "الزبون",
                companyName = companyName,
                promoText1 = promoText1,
                promoText2 = promoText2,
                cartCount = vm.getCartCount(),
                updateInfo = updateInfo,
                onDismissUpdate = { vm.dismissUpdate() },
                onNavigateToPriceList = { backStack.add(PriceList) },
                onNavigateToCart = { backStack.add(Cart) },
                onNavigateToOrders = { backStack.add(OrdersList) },
                onNavigateToLogout = {
                    vm.logout()
                    backStack.clear()
                    backStack.add(Login)
                }
            )
        }

        entry<PriceList> {
            // The context is captured during composition because the Toast callback runs later,
            // outside any composable scope.
            val context = LocalContext.current
            PriceListScreen(
                itemsList = itemsList,
                cartCount = vm.getCartCount(),
                addedItemIds = vm.addedItemIds,
                cartItems = cartItems,
                serverIp = serverIp,
                onAddToCart = { vm.addToCart(it) },
                onIncreaseQty = { vm.increaseQty(it) },
                onDecreaseQty = { vm.decreaseQty(it) },
                onSetQty = { item, qty -> vm.setItemQuantity(item, qty) },
                onNavigateToCart = { backStack.add(Cart) },
                onBack = onBack,
                onRequestShortage = { item ->
                    vm.requestShortage(item, 1) { success, msg ->
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                    }
                }
            )
        }

        entry<Cart> {
            val context = LocalContext.current
            CartScreen(
                cartItems = cartItems,
                onIncreaseQty = { vm.increaseQty(it) },
                onDecreaseQty = { vm.decreaseQty(it) },
                onRemoveItem = { vm.removeItem(it) },
                onSubmitOrder = { comment ->
                    vm.submitOrder(comment, { orderNo ->
                        backStack.clear()
                        // Dashboard is pushed beneath the confirmation so Back leads home instead
                        // of to the emptied cart. For example, [Dashboard, PriceList, Cart]
                        // becomes [Dashboard, OrderConfirm(n)].
                        backStack.add(Dashboard)
                        backStack.add(OrderConfirm(orderNo))
                    }, { error ->
                        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
                    })
                },
                onBack = onBack
            )
        }

        // The key is the pushed OrderConfirm instance, and its orderNumber carries the number
        // returned by submitOrder. An empty list is passed for cartItems.
        entry<OrderConfirm> { key ->
            OrderConfirmScreen(
                customerName = customerName ?: "الزبون",
                cartItems = emptyList(),
                orderNumber = key.orderNumber,
                onGoHome = {
                    backStack.clear()
                    backStack.add(Dashboard)
                }
            )
        }

        entry<OrdersList> {
            // Orders and loading state are collected per entry, so they are observed only while
            // this screen is shown. onRefresh asks the view model to reload them.
            val orders by vm.customerOrders.collectAsStateWithLifecycle()
            val isLoading by vm.isLoadingOrders.collectAsStateWithLifecycle()
            OrdersScreen(
                orders = orders,
                isLoading = isLoading,
                onRefresh = { vm.refreshOrders() },
                onBack = onBack
            )
        }
    }

    // NavDisplay resolves the top key through entryProvider, and it routes system Back to onBack.
    NavDisplay(
        backStack = backStack,
        onBack = onBack,
        entryProvider = entryProvider
    )
}
