/*
 * Adds one RadioButton to the holder for each name in the region array, checking the one that
 * equals the stored region. A tap writes that name to Config and asks the activity to refresh its
 * region UI. The name written here is the same string that VpnApplication.gateway looks up.
 */
package com.selvolio.android.features.main.card

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.selvolio.android.R
import com.selvolio.android.features.main.AbstractMainActivity
import com.selvolio.android.shared.data.Config

/**
 * Lists the regions of `R.array.core_region_names`. Picking one stores it as `Config.region`, whose
 * gateway the next connection uses.
 */
class RegionSelectionCard(private val activity: AbstractMainActivity) : BottomCard {

    /**
     * Both views are lazy so they are looked up after the activity has set its layout.
     */
    val allRegionsContainer: View by lazy {
        activity.findViewById<View>(R.id.all_regions_container)
    }
    val availableRegionHolder: ViewGroup by lazy {
        activity.findViewById<ViewGroup>(R.id.available_region_holder)
    }

    override fun initialize() {
        val picked = Config.getInstance(activity).region
        // Buttons are appended without clearing the holder, so each call adds a further full set.
        for (name in activity.resources.getStringArray(R.array.core_region_names)) {
            availableRegionHolder.addView(RadioButton(activity).apply {
                text = name
                // If the stored region is absent or not in the array, no button is checked, and
                // VpnApplication.gateway falls back to the default gateway.
                isChecked = name == picked
                setOnClickListener {
                    Config.getInstance(activity).write(activity, "region", name)
                    activity.updateRegionUi()
                }
            })
        }
        // The container is shown only after it has been filled.
        allRegionsContainer.visibility = View.VISIBLE
    }
}
