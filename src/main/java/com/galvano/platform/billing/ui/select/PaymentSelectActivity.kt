/*
 * Shows a Compose screen offering two ways to pay for one product. It returns the choice to the
 * caller as the name of a PaymentUIEvent in the "payment_ui_event" extra. The product's name,
 * price and benefit texts come from intent extras, each "" when absent. A CANCEL result is set
 * before any content is shown, so leaving by the back key ends with CANCEL. A tap on the close
 * text, the external button or the store button overwrites that result and finishes.
 */
package com.galvano.platform.billing.ui.select

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.galvano.platform.R
import com.galvano.platform.account.ui.compose.theme.JoypleTheme
import com.galvano.platform.account.ui.compose.theme.LocalAppColors
import com.galvano.platform.account.ui.compose.theme.LocalAppTypography
import com.galvano.platform.billing.ui.select.event.PaymentUIEvent
import com.galvano.platform.billing.ui.select.model.PaymentProductInfo

/**
 * The SDK's payment choice: the product, the benefit of paying outside the store, and a button
 * for each way to pay. It always answers payment_ui_event = MARKET, EXTERNAL or CANCEL (closed,
 * or the back key).
 */
class PaymentSelectActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras become "", which hides the badge and description below and leaves a blank
        // part in the name and price line.
        val product = PaymentProductInfo(
            intent.getStringExtra("product_name") ?: "",
            intent.getStringExtra("product_price") ?: "",
            intent.getStringExtra("external_benefit_badge") ?: "",
            intent.getStringExtra("external_benefit_description") ?: ""
        )
        answer(PaymentUIEvent.CANCEL)
        setContent {
            JoypleTheme {
                PaymentSelectScreen(product) { event ->
                    answer(event)
                    finish()
                }
            }
        }
    }

    private fun answer(event: PaymentUIEvent) {
        // resultCode is RESULT_OK for every event, CANCEL included, so the caller has to read the
        // extra; for example, a tap on the store button returns "MARKET".
        setResult(RESULT_OK, Intent().putExtra("payment_ui_event", event.name))
    }
}

@Composable
fun PaymentSelectScreen(product: PaymentProductInfo, onSelect: (PaymentUIEvent) -> Unit) {
    val colors = LocalAppColors.current.payment
    val typography = LocalAppTypography.current
    Column(
        modifier = Modifier.fillMaxSize().background(colors.background).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.payment_select_title), style = typography.externalPaymentTitle, modifier = Modifier.weight(1f))
            // The close text reports CANCEL through the same path as the buttons, so it also
            // finishes the activity.
            Text(stringResource(R.string.payment_select_close), color = colors.btnClose, modifier = Modifier.clickable { onSelect(PaymentUIEvent.CANCEL) })
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(colors.line))
        // Name and price are joined with two spaces; with an empty price, only the name and the
        // spaces show.
        Text("${product.productName}  ${product.productPrice}", style = typography.externalPaymentNamePrice)
        // Badge and description are each drawn only when non-empty, so a product without an
        // external benefit shows just the name, the price and the buttons.
        if (product.externalBenefitBadge.isNotEmpty()) {
            Text(
                product.externalBenefitBadge, style = typography.externalPaymentBenefitBadge,
                modifier = Modifier.background(colors.externalBenefitBadgeBg, RoundedCornerShape(4.dp)).padding(horizontal = 6.dp, vertical = 2.dp)
            )
        }
        if (product.externalBenefitDescription.isNotEmpty()) {
            Text(product.externalBenefitDescription, style = typography.externalPaymentBenefitDescription)
        }
        // The external button comes first and is filled with the button background; the store
        // button below has no background.
        Box(
            modifier = Modifier.fillMaxWidth().height(48.dp).background(colors.btnExternalBackground, RoundedCornerShape(6.dp))
                .clickable { onSelect(PaymentUIEvent.EXTERNAL) },
            contentAlignment = Alignment.Center
        ) {
            Text(stringResource(R.string.payment_select_external), style = typography.externalPaymentBtn)
        }
        Text(stringResource(R.string.payment_select_or), style = typography.externalPaymentOr)
        Box(
            modifier = Modifier.fillMaxWidth().height(48.dp).clickable { onSelect(PaymentUIEvent.MARKET) },
            contentAlignment = Alignment.Center
        ) {
            Text(stringResource(R.string.payment_select_market), style = typography.externalPaymentInAppBtn)
        }
    }
}
