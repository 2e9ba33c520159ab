/*
 * Builds the whole app tree in three stages, each of which returns early: a splash phase timed
 * against the first category load, a connectivity gate that shows only a retry screen while
 * offline, and then the drawer-wrapped NavHost. The four view models are obtained before either
 * gate, so the same instances reach every destination that takes them. The category state
 * collected here feeds both the drawer list and the id-to-name lookups used when a category opens
 * AllProducts. Two MutableState parameters act as one-shot inboxes from the caller: an
 * order-notification status and a pending deep-link URL, each cleared by its effect once acted on.
 * The helpers at the end keep tab switches from stacking, open the shop chat, and map store URLs
 * onto routes.
 */
package com.mitatra.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.mitatra.app.data.repository.ApiResult
import com.mitatra.app.data.repository.StoreRepository
import com.mitatra.app.ui.components.BottomTab
import com.mitatra.app.ui.components.CategoryDrawerContent
import com.mitatra.app.ui.components.MitatraBottomNav
import com.mitatra.app.ui.navigation.Screen
import com.mitatra.app.ui.screens.AboutUsScreen
import com.mitatra.app.ui.screens.AccountScreen
import com.mitatra.app.ui.screens.AllCategoriesScreen
import com.mitatra.app.ui.screens.AllProductsScreen
import com.mitatra.app.ui.screens.AppSettingsScreen
import com.mitatra.app.ui.screens.CartScreen
import com.mitatra.app.ui.screens.CheckoutScreen
import com.mitatra.app.ui.screens.CouponsScreen
import com.mitatra.app.ui.screens.HomeScreen
import com.mitatra.app.ui.screens.OrdersScreen
import com.mitatra.app.ui.screens.PersonalInformationScreen
import com.mitatra.app.ui.screens.PolicyScreen
import com.mitatra.app.ui.screens.ProductDetailScreen
import com.mitatra.app.ui.screens.ProductRequestScreen
import com.mitatra.app.ui.screens.SearchScreen
import com.mitatra.app.ui.screens.SplashScreen
import com.mitatra.app.ui.screens.TrackOrderScreen
import com.mitatra.app.util.AppConfig
import com.mitatra.app.util.PrivacyPolicyContent
import com.mitatra.app.util.RefundPolicyContent
import com.mitatra.app.viewmodel.AccountViewModel
import com.mitatra.app.viewmodel.AuthViewModel
import com.mitatra.app.viewmodel.CartViewModel
import com.mitatra.app.viewmodel.CategoryViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The app shell: splash, the offline gate, the category drawer and one NavHost with a destination
 * for every route of [Screen]. The shared view models are created here once and handed on.
 */
@Composable
fun MitatraNavHost(
    openOrdersOnNotification: MutableState<String?>,
    pendingDeepLinkUrl: MutableState<String?>,
    isDarkTheme: Boolean,
    colorSchemeId: String,
    notificationPermissionRequestedFirstTime: Boolean,
    onDarkThemeChange: (Boolean) -> Unit,
    onColorSchemeChange: (String) -> Unit
) {
    val context = LocalContext.current
    // viewModel() is called here, outside the NavHost, so its owner is not a back-stack entry.
    // Every destination given one of these therefore shares one instance and its state.
    val cartViewModel: CartViewModel = viewModel()
    val categoryViewModel: CategoryViewModel = viewModel()
    val authViewModel: AuthViewModel = viewModel()
    val accountViewModel: AccountViewModel = viewModel()
    // Collected as Compose state, so the drawer and the category-name lookups below recompose when
    // categories arrive or a retry finishes.
    val categoryState by categoryViewModel.uiState.collectAsState()

    // The splash stays at least SPLASH_MIN_DURATION_MS, then until the categories have loaded or
    // SPLASH_MAX_TIMEOUT_MS has passed, whichever comes first.
    var showSplash by rememberSaveable { mutableStateOf(true) }
    // rememberSaveable keeps showSplash false across recreation, and this early return stops a
    // recreated screen from waiting through the splash again.
    LaunchedEffect(Unit) {
        if (!showSplash) return@LaunchedEffect
        delay(AppConfig.SPLASH_MIN_DURATION_MS)
        // The timeout covers only the time left after the minimum. If the minimum were 1500 ms and
        // the maximum 5000 ms, the wait here would be capped at 3500 ms. withTimeoutOrNull returns
        // null rather than throwing, so execution always reaches the line that ends the splash.
        withTimeoutOrNull(AppConfig.SPLASH_MAX_TIMEOUT_MS - AppConfig.SPLASH_MIN_DURATION_MS) {
            snapshotFlow { categoryViewModel.uiState.value.hasLoadedOnce }.first { it }
        }
        showSplash = false
    }
    // While the splash shows, nothing below exists, including the connectivity monitor and the nav
    // controller.
    if (showSplash) {
        SplashScreen()
        return
    }

    // Remembered so that one monitor lives across recompositions. The DisposableEffect keyed on it
    // starts the monitor when this part enters composition and stops it when it leaves.
    val connectivity = remember { NetworkConnectivity(context) }
    DisposableEffect(connectivity) {
        connectivity.start()
        onDispose { connectivity.stop() }
    }
    // isOnline is read as Compose state, so a change reported by the monitor recomposes this
    // function and swaps between the offline screen and the app.
    if (!connectivity.isOnline.value) {
        OfflineConnectionScreen(isLoading = false, onRetry = { connectivity.refresh() })
        return
    }
    // Reached only after both gates have passed, so OneSignalManager is never told the UI is ready
    // while the splash or the offline screen shows. The effect runs again whenever this part
    // re-enters composition, such as after coming back online.
    LaunchedEffect(Unit) { OneSignalManager.setMainUiReady() }

    val navController = rememberNavController()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()

    // An order notification opens Orders on its status; the value is cleared once acted on.
    LaunchedEffect(openOrdersOnNotification.value) {
        val status = openOrdersOnNotification.value ?: return@LaunchedEffect
        // This runs before navigating. Clearing changes the effect's key, but there is no
        // suspension point before navigate, so the navigation still happens; the restarted effect
        // then finds null and returns.
        openOrdersOnNotification.value = null
        navController.navigate(Screen.Orders.createRoute(status))
    }
    LaunchedEffect(pendingDeepLinkUrl.value) {
        val url = pendingDeepLinkUrl.value ?: return@LaunchedEffect
        // For a product or category link, this waits on a store lookup. A failed lookup still
        // yields a route (Home), so every link ends up cleared.
        val route = resolveDeepLink(StoreRepository(context), url)
        // Cleared only once resolved: clearing restarts this effect, which would cancel the lookup.
        // The navigation itself belongs on the main thread, wherever the lookup resumed. Home is
        // the start destination already, so a link that resolves to it navigates nowhere.
        withContext(Dispatchers.Main.immediate) {
            if (route != Screen.Home.route) navController.navigate(route)
            pendingDeepLinkUrl.value = null
        }
    }

    // Each tab screen calls this with its own tab so the bar highlights it. All tabs share the
    // same actions, except that WhatsApp leaves the app instead of navigating.
    val bottomNav: @Composable (BottomTab) -> Unit = { tab ->
        MitatraBottomNav(
            selectedTab = tab,
            onHomeClick = { navController.navigateTab(Screen.Home.route) },
            onAllProductsClick = { navController.navigateTab(Screen.AllProducts.createRoute()) },
            onSearchClick = { navController.navigateTab(Screen.Search.createRoute()) },
            onWhatsappClick = { openWhatsApp(context) },
            onAccountClick = { navController.navigateTab(Screen.Account.route) }
        )
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                // Drawer picks launch the close animation in a coroutine and navigate straight
                // away, without waiting for the drawer to finish closing.
                CategoryDrawerContent(
                    state = categoryState,
                    onCategorySelected = { category ->
                        scope.launch { closeNavDrawer(drawerState) }
                        navController.navigate(
                            Screen.AllProducts.createRoute(categoryId = category.id, categoryName = category.name)
                        )
                    },
                    onAllProductsSelected = {
                        scope.launch { closeNavDrawer(drawerState) }
                        navController.navigate(Screen.AllProducts.createRoute())
                    },
                    onRetry = { categoryViewModel.retry() }
                )
            }
        }
    ) {
        Box(Modifier.fillMaxSize()) {
            // Each argument name declared below is read back by the same name from
            // entry.arguments. A declared default supplies the value whenever a route leaves that
            // argument out.
            NavHost(navController = navController, startDestination = Screen.Home.route) {
                composable(Screen.Home.route) {
                    // The category name comes from the categories already loaded for the drawer.
                    // An id missing from that list passes null as the name. The on-sale entry
                    // reuses AllProducts with the sale flag and a fixed title.
                    HomeScreen(
                        cartViewModel = cartViewModel,
                        onProductClick = { id -> navController.navigate(Screen.ProductDetail.createRoute(id)) },
                        onCategorySelected = { id ->
                            val name = categoryState.categories.firstOrNull { it.id == id }?.name
                            navController.navigate(Screen.AllProducts.createRoute(categoryId = id, categoryName = name))
                        },
                        onOnSaleClick = { navController.navigate(Screen.AllProducts.createRoute(categoryName = "On Sale", onSale = true)) },
                        onAllCategoriesClick = { navController.navigate(Screen.AllCategories.route) },
                        onCartClick = { navController.navigate(Screen.Cart.route) },
                        onMenuClick = { scope.launch { openNavDrawer(drawerState) } },
                        onRequestClick = { navController.navigate(Screen.ProductRequest.route) },
                        bottomNav = { bottomNav(BottomTab.HOME) }
                    )
                }
                composable(Screen.Cart.route) {
                    CartScreen(
                        cartViewModel = cartViewModel,
                        onBack = { navController.popBackStack() },
                        onCheckout = { navController.navigate(Screen.Checkout.route) }
                    )
                }
                // The tab argument defaults to "all", so a plain Orders route opens on every
                // order, while a notification passes its status. Sign-in swaps Orders for Account,
                // popping Orders inclusively so Back from Account does not return to the
                // signed-out list.
                composable(
                    Screen.Orders.route,
                    arguments = listOf(navArgument("tab") { type = NavType.StringType; defaultValue = "all" })
                ) { entry ->
                    OrdersScreen(
                        initialTab = entry.arguments?.getString("tab") ?: "all",
                        isLoggedIn = authViewModel.uiState.value.isLoggedIn,
                        onBack = { navController.popBackStack() },
                        onSignIn = {
                            navController.navigate(Screen.Account.route) { popUpTo(Screen.Orders.route) { inclusive = true } }
                        },
                        onTrackOrder = { order -> navController.navigate(Screen.TrackOrder.createRoute(order.id.toString())) }
                    )
                }
                composable(Screen.Account.route) {
                    AccountScreen(
                        authViewModel = authViewModel,
                        onNavigate = { route -> navController.navigate(route) },
                        bottomNav = { bottomNav(BottomTab.ACCOUNT) }
                    )
                }
                composable(Screen.ProductRequest.route) {
                    ProductRequestScreen(onBack = { navController.popBackStack() })
                }
                // After an order, TrackOrder is pushed with everything above Home popped (Home
                // itself is kept), so Back goes home instead of into the finished checkout.
                composable(Screen.Checkout.route) {
                    CheckoutScreen(
                        cartViewModel = cartViewModel,
                        authViewModel = authViewModel,
                        onBack = { navController.popBackStack() },
                        onContinueShopping = { navController.navigateTab(Screen.Home.route) },
                        onTrackOrder = { orderId ->
                            navController.navigate(Screen.TrackOrder.createRoute(orderId)) { popUpTo(Screen.Home.route) }
                        }
                    )
                }
                // productId is a required Int argument; the 0 fallback only covers a missing
                // Bundle. onSelectProduct pushes another ProductDetail on top, so browsing related
                // products builds up the back stack.
                composable(
                    Screen.ProductDetail.route,
                    arguments = listOf(navArgument("productId") { type = NavType.IntType })
                ) { entry ->
                    ProductDetailScreen(
                        productId = entry.arguments?.getInt("productId") ?: 0,
                        cartViewModel = cartViewModel,
                        onBack = { navController.popBackStack() },
                        onGoToCart = { navController.navigate(Screen.Cart.route) },
                        onSelectProduct = { id -> navController.navigate(Screen.ProductDetail.createRoute(id)) },
                        authViewModel = authViewModel
                    )
                }
                // query defaults to empty, so the Search tab opens with no text. View more carries
                // the typed query into AllProducts.
                composable(
                    Screen.Search.route,
                    arguments = listOf(navArgument("query") { type = NavType.StringType; defaultValue = "" })
                ) { entry ->
                    SearchScreen(
                        initialQuery = entry.arguments?.getString("query").orEmpty(),
                        cartViewModel = cartViewModel,
                        onProductClick = { id -> navController.navigate(Screen.ProductDetail.createRoute(id)) },
                        onCartClick = { navController.navigate(Screen.Cart.route) },
                        onViewMore = { query -> navController.navigate(Screen.AllProducts.createRoute(query = query)) },
                        bottomNav = { bottomNav(BottomTab.SEARCH) }
                    )
                }
                // All four arguments are strings with defaults, so a route may carry any subset of
                // them. The sale flag is kept as a string and compared below.
                composable(
                    Screen.AllProducts.route,
                    arguments = listOf(
                        navArgument("query") { type = NavType.StringType; defaultValue = "" },
                        navArgument("category") { type = NavType.StringType; defaultValue = "" },
                        navArgument("categoryName") { type = NavType.StringType; defaultValue = "" },
                        navArgument("sale") { type = NavType.StringType; defaultValue = "0" }
                    )
                ) { entry ->
                    val args = entry.arguments
                    // A blank query or name becomes null, a category that is not a number gives a
                    // null id, and only the exact string "1" turns the sale filter on. For
                    // example, category "12", name "" and sale "1" open category 12 filtered to
                    // sale items with no title.
                    AllProductsScreen(
                        cartViewModel = cartViewModel,
                        initialQuery = args?.getString("query")?.takeIf { it.isNotBlank() },
                        initialCategoryId = args?.getString("category")?.toIntOrNull(),
                        title = args?.getString("categoryName")?.takeIf { it.isNotBlank() },
                        initialOnSale = args?.getString("sale") == "1",
                        onProductClick = { id -> navController.navigate(Screen.ProductDetail.createRoute(id)) },
                        onCartClick = { navController.navigate(Screen.Cart.route) },
                        onRequestClick = { navController.navigate(Screen.ProductRequest.route) },
                        onMenuClick = { scope.launch { openNavDrawer(drawerState) } },
                        bottomNav = { bottomNav(BottomTab.ALL_PRODUCTS) }
                    )
                }
                // Uses the same name lookup as Home, against the drawer's loaded categories.
                composable(Screen.AllCategories.route) {
                    AllCategoriesScreen(
                        categoryViewModel = categoryViewModel,
                        onBack = { navController.popBackStack() },
                        onCategorySelected = { id ->
                            val name = categoryState.categories.firstOrNull { it.id == id }?.name
                            navController.navigate(Screen.AllProducts.createRoute(categoryId = id, categoryName = name))
                        }
                    )
                }
                composable(Screen.Coupons.route) {
                    CouponsScreen(onBack = { navController.popBackStack() })
                }
                composable(Screen.PersonalInformation.route) {
                    PersonalInformationScreen(vm = accountViewModel, onBack = { navController.popBackStack() })
                }
                // Theme values come from the caller and changes go back through its callbacks.
                // This screen shows what it is given and stores nothing itself.
                composable(Screen.AppSettings.route) {
                    AppSettingsScreen(
                        isDarkTheme = isDarkTheme,
                        colorSchemeId = colorSchemeId,
                        onDarkThemeChange = onDarkThemeChange,
                        onColorSchemeChange = onColorSchemeChange,
                        onBack = { navController.popBackStack() }
                    )
                }
                composable(Screen.AboutUs.route) {
                    AboutUsScreen(
                        onBack = { navController.popBackStack() },
                        onPrivacyPolicyClick = { navController.navigate(Screen.PrivacyPolicy.route) },
                        onRefundPolicyClick = { navController.navigate(Screen.RefundPolicy.route) }
                    )
                }
                composable(Screen.PrivacyPolicy.route) {
                    PolicyScreen(
                        title = "Privacy Policy",
                        content = PrivacyPolicyContent.CONTENT,
                        onBack = { navController.popBackStack() }
                    )
                }
                composable(Screen.RefundPolicy.route) {
                    PolicyScreen(
                        title = "Refund Policy",
                        content = RefundPolicyContent.CONTENT,
                        onBack = { navController.popBackStack() }
                    )
                }
                // orderId defaults to empty, so a route without one opens the tracker with no
                // order filled in.
                composable(
                    Screen.TrackOrder.route,
                    arguments = listOf(navArgument("orderId") { type = NavType.StringType; defaultValue = "" })
                ) { entry ->
                    TrackOrderScreen(
                        initialOrderId = entry.arguments?.getString("orderId").orEmpty(),
                        // A guest tracks with the phone that the checkout form keeps.
                        defaultPhone = authViewModel.uiState.value.let { auth ->
                            if (auth.isLoggedIn) auth.loggedInPhone.orEmpty()
                            else context.getSharedPreferences("mitatra_checkout_cache", Context.MODE_PRIVATE)
                                .getString("phone", "").orEmpty()
                        },
                        onBack = { navController.popBackStack() }
                    )
                }
            }
        }
    }
}

/** Switches bottom-bar tabs without stacking a copy of a tab that is already open. */
private fun NavHostController.navigateTab(route: String) {
    // popUpTo(Home) clears every entry above Home but keeps Home, and launchSingleTop reuses the
    // top entry when it is already this route. For example, Home, then Cart, then the Search tab
    // leaves just Home and Search. Tapping Home pops back to Home without adding a second copy.
    navigate(route) {
        launchSingleTop = true
        popUpTo(Screen.Home.route)
    }
}

/** Opens a WhatsApp chat with the shop, the greeting already typed. */
internal fun openWhatsApp(context: android.content.Context) {
    // The greeting is URL-encoded, so spaces and symbols survive as the text parameter.
    val uri = Uri.parse(
        "https://wa.me/${AppConfig.WHATSAPP_NUMBER}?text=${Uri.encode(AppConfig.WHATSAPP_GREETING)}"
    )
    // runCatching discards a failure to start, such as ActivityNotFoundException when nothing can
    // open the link, so the tap does nothing instead of crashing. NEW_TASK lets a context that is
    // not an activity start the activity.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/**
 * Maps a store link to a route: a product link (/product/{slug}) opens that product, a category
 * link (/product-category/.../{slug}) its product list, and anything else Home.
 */
internal suspend fun resolveDeepLink(repository: StoreRepository, url: String): String {
    // Blank segments are dropped, the first segment picks the kind of link, and the last is taken
    // as the slug. So /product-category/fruits/apples/ gives the slug "apples". An empty path has
    // no first segment and falls through to Home.
    val segments = Uri.parse(url).pathSegments.filter { it.isNotBlank() }
    val slug = segments.lastOrNull().orEmpty()
    // An Error result from either lookup maps to Home, so a route comes back for each link kind.
    return when (segments.firstOrNull()) {
        "product" -> when (val result = repository.getProductBySlug(slug)) {
            is ApiResult.Success -> Screen.ProductDetail.createRoute(result.data.id)
            is ApiResult.Error -> Screen.Home.route
        }
        "product-category" -> when (val result = repository.getCategoryBySlug(slug)) {
            is ApiResult.Success -> Screen.AllProducts.createRoute(
                categoryId = result.data.id,
                categoryName = result.data.name
            )
            is ApiResult.Error -> Screen.Home.route
        }
        else -> Screen.Home.route
    }
}
