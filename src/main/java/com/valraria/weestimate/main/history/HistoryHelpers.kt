/*
 * Builds the one-line history label for an estimate. The IsCustomMode setting chooses between a
 * fixed account/registration/job layout and a layout built from the estimate's metadata. The
 * metadata layout runs values through shortenString and joinCollection and keeps at most two short
 * fields.
 */
package com.valraria.weestimate.main.history

import android.content.Context
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.types.MetaTpl
import com.valraria.weestimate.main.types.UEstimate

object HistoryHelpers {
    fun estToStr(ctx: Context, est: UEstimate, strType: String) : String {
        // The setting defaults to false, so until it is saved the label reads "account | reg | job
        // | type".
        return if (!SettingTool.getBoolSetting(ctx, "IsCustomMode", false))
            String.format("%s | %s | %s | %s", SettingTool.getAccountCode(ctx), est.carRegNum, est.jobNumber, strType)
        else {
            val metaTpls = ServerData.getMetaTpls(ctx)
            String.format("%s | %s", formatMetadata(est, metaTpls), strType)
        }
    }

    private fun formatMetadata(est: UEstimate, metaTpls: List<MetaTpl>): String {
        // Values follow the template order; blank values are dropped and each kept value is cut to
        // 8 characters.
        val mdList = metaTpls
            .filter {est.metadata.containsKey(it.name)} // Only template fields present in the estimate
            .map {est.metadata[it.name]}
            .filter {it?.trim() != ""}
            .map {shortenString(it, 8)}
            .toMutableList()
        if (mdList.size == 0) { // No template values found, fall back to all metadata values
            // Fallback values come in the map's own iteration order and skip the blank filter.
            for (s in est.metadata.values) {
                mdList.add(shortenString(s, 8));
            }
        }
        // With values ["ABCDEFGHIJ", "X", "Y"] the result is "ABCDEFGH | X"; an empty list gives
        // "" and so "unknown".
        val num = 2.coerceAtMost(mdList.size)
        val result = joinCollection(mdList.subList(0, num), " | ") // Only two elems
        return if (result.isEmpty()) "unknown" else result
    }

    /**
     * The delimiter goes only between items, so one item comes back alone and no items give "".
     */
    private fun joinCollection(col: Collection<Any>, delim: String) : String {
        val iter = col.iterator();
        val builder = StringBuilder();
        if (iter.hasNext())
            builder.append(iter.next().toString());
        while (iter.hasNext()) {
            builder.append(delim);
            builder.append(iter.next().toString());
        }
        return builder.toString()
    }

    private fun shortenString(input: String?, len: Int) : String {
        if (input == null) {
            return ""
        }
        // Longer strings keep len chars: with len 8, "ABCDEFGHIJ" becomes "ABCDEFGH".
        return  if (input.length > len) input.substring(0, len) else input
    }
}
