/*
 * Callback contract that receives an updated, possibly null, list of estimate descriptions.
 */
package com.valraria.weestimate.olddesign.helpers

import com.valraria.weestimate.main.types.EstimateDesc

interface IHistoryReceiver {
    fun onHistoryUpdate(ests: List<EstimateDesc>?)
}
