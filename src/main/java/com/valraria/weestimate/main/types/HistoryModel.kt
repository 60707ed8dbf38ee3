/*
 * Turns one stored estimate into the texts shown on a history card for SortedListAdapter: a main
 * line, a secondary line, a time label and a space-joined search string. The constructor resolves
 * the estimate through HistoryX and chooses a layout from the IsCustomMode setting. Normal mode
 * uses fixed localized templates for the registration, the job number and the known metadata keys.
 * Custom mode walks the server's metadata templates in order. estId identifies a card across list
 * updates, and the three display texts decide whether its content has changed.
 */
package com.valraria.weestimate.main.types

import android.content.Context

import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.history.HistoryX
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter

/** creates a view model for the SortedListAdapter viewHolder
 */

class HistoryModel(context: Context, inputModel: EstimateModel) : SortedListAdapter.ViewModel {
    var mainText: String = ""
    var secondaryText: String = ""
    var searchKeys = ""
    var dateLong = 0L
    var estId = 0L
    var timeText = ""

    init {

        estId = inputModel.id
        dateLong = inputModel.date

        timeText = Helpers.converTime(context, inputModel.date)

        val estimate = HistoryX.getEstFromModel(context, inputModel)

        val isCustomMode = SettingTool.getBoolSetting(context, "IsCustomMode", false)

        if (!isCustomMode) setNormalText(context, estimate)
        else setCustomText(context, estimate)

    }

    private fun setNormalText(context: Context, estimate: UEstimate) {
        mainText = context.getString(R.string.card_registration).format(estimate.carRegNum)
        secondaryText = context.getString(R.string.card_job_num).format(estimate.jobNumber)
        searchKeys += estimate.carRegNum + " " + estimate.jobNumber

        for (entry in estimate.metadata.entries) {
            if (entry.value.isNotEmpty() && entry.key.isNotEmpty()) {

                val key = entry.key
                val input = entry.value

                // Unknown metadata keys fall back to a bare %s, so their values are appended with
                // no label.
                val strTemplate = when (key) {
                    "customer_name_const" ->
                        context.getString(R.string.card_customer)
                    "address_const" ->
                        context.getString(R.string.card_address)
                    "phone_number_const" ->
                        context.getString(R.string.card_phone)
                    "claim_number_const" ->
                        context.getString(R.string.card_claim)
                    "estimate_message_const" ->
                        context.getString(R.string.card_message)
                    else -> ("%s")
                }
                if (strTemplate.isNotEmpty()) {
                    secondaryText += strTemplate.format(input)
                    searchKeys += " " + input
                }

            }
        }
    }

    private fun setCustomText(context: Context, estimate: UEstimate) {
        val tpls = ServerData.getMetaTpls(context)
        mainText = ""
        secondaryText = ""

        for (metaTpl in tpls) {
            val name = metaTpl.name
            val desc = metaTpl.description

            if (estimate.metadata.containsKey(name)) {
                val value = estimate.metadata[name]
                if (value != null) {
                    if (value.isNotEmpty()) {
                        // The first non-empty template value becomes the main line, and later ones
                        // are appended to the secondary line as "desc: value. ". For example,
                        // templates A, B and C with values only for B and C give main "B: x" and
                        // secondary "C: y. ".
                        if (mainText.isEmpty()) mainText = "$desc: $value"
                        else secondaryText += "$desc: $value. "
                        searchKeys += value + " "
                    }
                }
            }
        }

        // When no value was filled, the first two template labels are shown with empty values, or
        // "First Field:" when there are no templates.
        if (mainText.isEmpty()) {
            mainText = if (tpls.size > 0) {
                "${tpls[0].description}: "
            } else "First Field:"
        }

        if (secondaryText.isEmpty()) {
            secondaryText = if (tpls.size > 1) {
                "${tpls[1].description}: "
            } else ""
        }

    }

    override fun <T : Any?> isSameModelAs(item: T): Boolean {
       return item is HistoryModel && item.estId == estId
    }

    /**
     * dateLong and searchKeys are left out here, so only the three shown texts count as content.
     */
    override fun <T : Any?> isContentTheSameAs(item: T): Boolean {
        return item is HistoryModel && mainText == item.mainText
                && secondaryText == item.secondaryText && timeText == item.timeText
    }


}
