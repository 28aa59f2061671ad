/*
 * Shows the price alarms of one stock in a list and lets the user add, delete or reactivate them.
 * The stock arrives as a fragment argument, and onCreateView loads its alarms from the backend
 * into a PriceAlarmAdapter. An options menu entry opens a separate screen for a new alarm, and
 * onActivityResult appends whatever alarm that screen returns. Tapping a row opens a dialog whose
 * choice becomes a delete or reactivate request. After each change the empty view is shown or
 * hidden to match the adapter's contents.
 */
package de.belrovel.bestbrokers.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import butterknife.BindView
import butterknife.ButterKnife

import de.belrovel.bestbrokers.R
import de.belrovel.bestbrokers.activities.IntentFactory
import de.belrovel.bestbrokers.adapters.PriceAlarmAdapter
import de.belrovel.bestbrokers.backend.Backend
import de.belrovel.bestbrokers.backend.models.PriceAlarm
import de.belrovel.bestbrokers.backend.models.Stock
import de.belrovel.bestbrokers.dialogs.DialogFactory
import de.belrovel.global.backend.ManagedCallback
import de.belrovel.global.backend.Response
import de.belrovel.global.fragments.ContainedFragment

import java.util.Collections

import retrofit.RetrofitError

/**
 * Gets row taps back from the adapter, because it is passed to PriceAlarmAdapter as its
 * ClickListener.
 */
class PriceAlarmListFragment : ContainedFragment(), PriceAlarmAdapter.ClickListener {
    @BindView(R.id.list)
    lateinit var list: ListView
    @BindView(R.id.emptyview)
    lateinit var emptyview: View
    /**
     * adapter and client are first set in onCreateView, so every later callback and handler
     * depends on the view having been created.
     */
    internal lateinit var adapter: PriceAlarmAdapter
    internal lateinit var client: Backend.BestBrokers

    /**
     * Read from the arguments in onCreateView; onOptionsItemSelected uses it to build the new
     * alarm intent.
     */
    private lateinit var stock: Stock

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without this flag, onCreateOptionsMenu is not called and the new alarm action is never
        // shown.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.price_alarm_list, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The ATTR_STOCK argument is required; if the arguments are missing, the !! throws, and a
        // value of another type makes the cast fail.
        stock = arguments!!.getSerializable(ATTR_STOCK) as Stock
        setActivityTitle(getString(R.string.title_fragment_price_alarm_list) + " " + stock.safeName)

        val view = inflater.inflate(R.layout.fragment_list_price_alarms, container, false)
        ButterKnife.bind(this, view)

        adapter = PriceAlarmAdapter(this)
        list.adapter = adapter

        // The client is stored because onClick reuses it for its delete and reactivate calls.
        client = Backend.getInstance(lifecycleActivity).client

        client.getPriceAlarms(stock.isin, object : ManagedCallback<List<PriceAlarm>>(networkActivity) {
            override fun handleSuccess(result: Response<List<PriceAlarm>>?, response: retrofit.client.Response?) {
                // A response that is null or has no data fills the list with nothing, which makes
                // the empty view appear.
                adapter.set(result?.data ?: Collections.emptyList())
                emptyview.visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
            }

            override fun handleFailure(error: RetrofitError?): Boolean {
                // On failure the list is cleared, so the empty view is shown instead of stale
                // rows.
                adapter.clear()
                emptyview.visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
                return false
            }
        })

        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 4242: result of the "new price alarm" screen started from the options menu
        if (requestCode == 4242) {
            // The safe cast yields null for a missing or differently typed extra, and nothing is
            // added in that case.
            val alarm = data?.extras?.get("alarm") as? PriceAlarm
            if (alarm != null) {
                adapter.add(Collections.singletonList(alarm))
                emptyview.visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.action_new_price_alarm) {
            // This request code must match the one tested in onActivityResult, or the new alarm
            // never reaches the list.
            startActivityForResult(IntentFactory.createPriceAlarmIntent(requireContext(), stock), 4242)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onClick(alarm: PriceAlarm) {
        // An alarm with no reached_at time is treated as still active.
        val isActive = alarm.reached_at == null
        DialogFactory.getDeletePriceAlertDialog(context, isActive, object : DialogFactory.DialogCallback<Int>() {
            override fun selected(value: Int?) {
                // For an active alarm the dialog's selected value is ignored, and any selection
                // deletes the alarm.
                if (isActive) {
                    client.deletePriceAlarm(alarm.ID, object : ManagedCallback<Void>(networkActivity) {
                        override fun handleSuccess(response: Response<Void>?, retrofitResponse: retrofit.client.Response?) {
                            adapter.remove(alarm)
                            emptyview.visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
                        }

                        override fun handleFailure(error: RetrofitError?): Boolean {
                            return false
                        }
                    })
                } else when (value) {
                    // reached alarm: 0 reactivates it, 1 deletes it
                    0 -> client.reactivatePriceAlarm(alarm.ID, object : ManagedCallback<PriceAlarm>(networkActivity) {
                        override fun handleSuccess(response: Response<PriceAlarm>?, retrofitResponse: retrofit.client.Response?) {
                            // The old row is swapped for the alarm the server returns, so the row
                            // count stays the same and the empty view is left unchanged.
                            adapter.remove(alarm)
                            adapter.add(listOf(response?.data!!))
                        }

                        override fun handleFailure(error: RetrofitError?): Boolean {
                            return false
                        }
                    })
                    1 -> client.deletePriceAlarm(alarm.ID, object : ManagedCallback<Void>(networkActivity) {
                        override fun handleSuccess(response: Response<Void>?, retrofitResponse: retrofit.client.Response?) {
                            adapter.remove(alarm)
                            emptyview.visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
                        }

                        override fun handleFailure(error: RetrofitError?): Boolean {
                            return false
                        }
                    })
                }
            }
        }).show()
    }

    companion object {
        /**
         * The argument key under which callers must put the Stock that onCreateView reads.
         */
        val ATTR_STOCK = "stock"
    }
}
