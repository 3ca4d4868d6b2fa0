/*
 * Shows a list of priced products in a RecyclerView backed by a DonateAdapter. The adapter is
 * built in onViewCreated with the type and listener set beforehand. The adapter starts empty, and
 * its list is replaced by the first CloudSync query. Only after that query succeeds can a second
 * query, for type 0, append more rows. Failed queries leave the list unchanged.
 */
package idv.kuma.app.komica.fragments.market

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import idv.kuma.app.komica.R
import idv.kuma.app.komica.ViewIds
import idv.kuma.app.komica.auth.AccountManager
import idv.kuma.app.komica.auth.CloudSync
import idv.kuma.app.komica.entities.PriceInfo

/**
 * The listener and type are read only when onViewCreated builds the adapter, so setType and
 * setListener must be called before the view is created.
 */
class PointsFragment : Fragment() {

    private var purchaseListener: PurchaseListener? = null
    /**
     * Stays -1 when setType is never called; loadMorePoints then does nothing, so only the first
     * batch loads.
     */
    private var pointType = -1

    fun setType(type: Int) {
        pointType = type
    }

    fun setListener(listener: PurchaseListener?) {
        purchaseListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_points, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerPoints)
        // The adapter starts with an empty list; the rows arrive later from loadInitialPoints.
        recyclerView.adapter = DonateAdapter(ArrayList(), purchaseListener, pointType)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        loadInitialPoints()
    }

    private fun loadInitialPoints() {
        // Queries with arguments 1 and 4; the second batch is requested only from inside this
        // success path, so it never loads if this call fails.
        CloudSync.instance.queryProducts(1, 4, object : ProductsCallback {
            override fun onSuccess(products: List<PriceInfo>) {
                val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerPoints)
                // Looks the adapter up again at callback time and stops quietly if the
                // RecyclerView has none.
                val adapter = recyclerView.adapter as DonateAdapter? ?: return
                // Replaces the whole list, so a full notifyDataSetChanged is used rather than a
                // ranged notify.
                adapter.items = products
                adapter.notifyDataSetChanged()
                // Chained here so that the appended rows always land after the first batch.
                loadMorePoints()
            }

            override fun onFailure(e: Exception) {
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Type 0 loads a second batch unless its stored value is 1.
    private fun loadMorePoints() {
        if (this.pointType == 0) {
            // Reads the entry keyed by pointType, here 0, and casts it to Long?; a missing entry
            // gives null, which still triggers the load.
            val value = AccountManager.instance.userProfile.page7daysAccessList[this.pointType] as Long?
            if (value == null || value != 1L) {
                // Second query, with arguments 11 and 14, runs only for type 0 and only after the
                // first batch was shown.
                CloudSync.instance.queryProducts(11, 14, object : ProductsCallback {
                    override fun onSuccess(products: List<PriceInfo>) {
                        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.recyclerPoints)
                        val adapter = recyclerView.adapter as DonateAdapter? ?: return
                        // Builds a new list from the old rows plus the new ones instead of editing
                        // the existing list in place.
                        adapter.items = adapter.items + products
                        // The second batch is inserted after the rows already shown.
                        adapter.notifyItemRangeInserted(adapter.items.size - products.size, products.size)
                    }

                    override fun onFailure(e: Exception) {
                    }
                })
            }
        }
    }
}
