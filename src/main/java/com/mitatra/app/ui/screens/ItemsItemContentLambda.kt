package com.mitatra.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.mitatra.app.data.model.CartVariationAttribute
import com.mitatra.app.data.model.Product
import com.mitatra.app.ui.components.ProductCard
import com.mitatra.app.viewmodel.CartViewModel
import kotlin.jvm.internal.Lambda

/**
 * Draws one ProductCard per grid cell, with click and cart callbacks bound to that cell's product.
 */
class ItemsItemContentLambda(
    private val items: List<Any?>,
    private val onProductClick: (Int) -> Unit,
    private val cartViewModel: CartViewModel
) : Lambda<Unit>(4), Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C461@19441L22:LazyGridDsl.kt#7791vq")
        // Marks scope and index as changed unless the caller already knows their state.
        var dirty = changed
        if (changed and 0xe == 0) {
            dirty = changed or if (composer.changed(scope)) 4 else 2
        }
        if (changed and 0x70 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Skips the body only when the composer allows skipping and the dirty bits show no
        // relevant change.
        if (dirty and 0x2db == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(699646206, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:461)")
        }
        // Every element of items must be a Product, or this cast throws.
        val product = items[index] as Product
        composer.startReplaceableGroup(17359375)
        sourceInformation(
            composer,
            "C*161@7942L30,162@8024L82,163@8167L104,159@7828L477:AllProductsScreen.kt#ndsbw0"
        )
        // Each remember group keeps its callback across recompositions, so ProductCard gets the
        // same instance until its inputs change.
        composer.startReplaceableGroup(-1633490746)
        sourceInformation(composer, "CC(remember):AllProductsScreen.kt#9igjgp")
        val clickInvalid = composer.changed(onProductClick) or composer.changedInstance(product)
        var rememberedClick = composer.rememberedValue()
        if (clickInvalid || rememberedClick === Composer.Empty) {
            rememberedClick = ProductClickAction(onProductClick, product)
            composer.updateRememberedValue(rememberedClick)
        }
        val onClick = rememberedClick as Function0<Unit>
        composer.endReplaceableGroup()
        // These groups share one key, so remembered slots are matched by position; their order
        // must stay fixed.
        composer.startReplaceableGroup(-1633490746)
        sourceInformation(composer, "CC(remember):AllProductsScreen.kt#9igjgp")
        // Rebuilt whenever cartViewModel or product is a different instance.
        val addInvalid = composer.changedInstance(cartViewModel) or composer.changedInstance(product)
        var rememberedAdd = composer.rememberedValue()
        if (addInvalid || rememberedAdd === Composer.Empty) {
            rememberedAdd = AddToCartAction(cartViewModel, product)
            composer.updateRememberedValue(rememberedAdd)
        }
        val onAddToCart = rememberedAdd as Function2<Int, Function1<Boolean, Unit>, Unit>
        composer.endReplaceableGroup()
        composer.startReplaceableGroup(-1633490746)
        sourceInformation(composer, "CC(remember):AllProductsScreen.kt#9igjgp")
        val variationInvalid = composer.changedInstance(cartViewModel) or composer.changedInstance(product)
        var rememberedVariation = composer.rememberedValue()
        if (variationInvalid || rememberedVariation === Composer.Empty) {
            rememberedVariation = AddToCartWithVariationAction(cartViewModel, product)
            composer.updateRememberedValue(rememberedVariation)
        }
        val onAddToCartWithVariation =
            rememberedVariation as Function3<Int, List<CartVariationAttribute>, Function1<Boolean, Unit>, Unit>
        composer.endReplaceableGroup()
        ProductCard(
            product,
            onClick,
            onAddToCart,
            onAddToCartWithVariation,
            null,
            false,
            composer,
            0,
            48
        )
        // Closes the group opened by startReplaceableGroup(17359375); the two must stay paired.
        composer.endReplaceableGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
