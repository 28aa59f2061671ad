/*
 * Screen for setting a price alarm on a stock that arrives in the fragment arguments. onCreateView
 * reads the stock, binds the views and starts the target at the stock's mid price. The text field
 * and the four percent buttons all route through setPrice, which keeps currentPrice and
 * currentChange in step and redraws both change views. Accepting, by button or menu action, sends
 * the rounded price to the backend; on success the new alarm becomes the activity result. client
 * is set in onCreate and stock in onCreateView, so handlers rely on both having run.
 */
package de.belrovel.bestbrokers.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.OnTextChanged
import de.belrovel.bestbrokers.R
import de.belrovel.bestbrokers.backend.Backend
import de.belrovel.bestbrokers.backend.models.PriceAlarm
import de.belrovel.bestbrokers.backend.models.Stock
import de.belrovel.bestbrokers.views.ChangeIndicatorView
import de.belrovel.bestbrokers.views.ChangeTextView
import de.belrovel.global.backend.ManagedCallback
import de.belrovel.global.backend.Response
import de.belrovel.global.fragments.ContainedFragment
import retrofit.RetrofitError

class CreatePriceAlarmFragment : ContainedFragment() {

    @BindView(R.id.et_alert_price)
    lateinit var etPrice: EditText

    @BindView(R.id.tv_alert_relative)
    lateinit var tvChange: ChangeTextView

    @BindView(R.id.view_change_indicator)
    lateinit var changeView: ChangeIndicatorView


    private lateinit var stock: Stock
    private var currentPrice: Double = 0.0
    /**
     * Relative distance of currentPrice from the mid price, so 0.05 means 5% above; only setPrice
     * writes it.
     */
    private var currentChange: Double = 0.0

    private lateinit var client: Backend.BestBrokers

    private fun setPrice(price: Double) {
        currentPrice = price
        // Example: mid price 100.0 and price 105.0 give 105/100 - 1 = 0.05.
        currentChange = price / stock.priceEuros() - 1

        tvChange.setChangePercent(currentChange)
        changeView.setChangePercent(currentChange)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Needed for onCreateOptionsMenu to be called, which is what shows the accept action.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)

        client = Backend.getInstance(lifecycleActivity).client
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.create_price_alarm, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_accept) {
            createPriceAlarm()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    @OnClick(R.id.btn_alert_create)
    fun createPriceAlarm() {
        val isin = stock.isin
        // Converts back to 1/10000 units, rounding, so 12.34567 becomes 123457.
        val price = Math.round(currentPrice * Backend.EURO_FACTOR)

        client.createPriceAlarm(
                isin,
                price,
                object : ManagedCallback<PriceAlarm>(networkActivity) {
                    override fun handleSuccess(tResponse: Response<PriceAlarm>?, response: retrofit.client.Response?) {
                        // The caller receives the created PriceAlarm as a Serializable extra under
                        // the key "alarm".
                        requireActivity()
                                .setResult(Activity.RESULT_OK, Intent().putExtra("alarm", tResponse?.data!!))
                        requireActivity().finish()
                    }

                    override fun handleFailure(error: RetrofitError?): Boolean {
                        return false
                    }

                }
        )
    }

    @OnTextChanged(value = [R.id.et_alert_price], callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    fun updatePriceManual() {
        try {
            // Accepts a comma as decimal separator, so "12,5" becomes 12.5; empty or unparseable
            // text sets the price to 0.0, which is a change of -1.
            setPrice(etPrice.text.toString().replace(",", ".").toDouble())
        } catch (ignored: Exception) {
            setPrice(0.0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        stock = arguments!!.getSerializable(ATTR_STOCK) as Stock

        val view = inflater.inflate(R.layout.fragment_create_price_alarm, container, false)
        ButterKnife.bind(this, view)

        setPrice(stock.priceEuros())
        // Setting the text fires updatePriceManual through the AFTER_TEXT_CHANGED binding, so the
        // price is parsed again from the formatted string.
        etPrice.setText(Backend.PRICE_FORMAT_ET.format(currentPrice))

        return view
    }

    @OnClick(R.id.btn_alert_up_1)
    fun up1Percent() {
        // Steps the change relative to the mid price rather than compounding: a change of 0.03
        // becomes 0.04, so a mid price of 100 gives 104.
        setPrice((currentChange + 0.01 + 1) * stock.priceEuros())
        etPrice.setText(Backend.PRICE_FORMAT_ET.format(currentPrice))
    }

    @OnClick(R.id.btn_alert_up_5)
    fun up5Percent() {
        setPrice((currentChange + 0.05 + 1) * stock.priceEuros())
        etPrice.setText(Backend.PRICE_FORMAT_ET.format(currentPrice))
    }

    @OnClick(R.id.btn_alert_down_1)
    fun down1Percent() {
        // Clamping at -1.0 keeps the price from going below zero: a change of -0.995 minus 0.01
        // clamps to -1 and gives 0.
        setPrice((1 + Math.max(-1.0, currentChange - 0.01)) * stock.priceEuros())
        etPrice.setText(Backend.PRICE_FORMAT_ET.format(currentPrice))
    }

    @OnClick(R.id.btn_alert_down_5)
    fun down5Percent() {
        setPrice((1 + Math.max(-1.0, currentChange - 0.05)) * stock.priceEuros())
        etPrice.setText(Backend.PRICE_FORMAT_ET.format(currentPrice))
    }

    companion object {

        /**
         * Argument key for the Serializable Stock, read in onCreateView.
         */
        val ATTR_STOCK = "stock"
    }
}

// Mid price between bid and ask, converted from 1/10000 units to euros
private fun Stock.priceEuros(): Double {
    // The 2.0 forces floating-point division; bid 1000000 and ask 1010000 give 1005000 units,
    // which is 100.5 euros.
    return (this.bid + this.ask) / 2.0 / Backend.EURO_FACTOR
}
