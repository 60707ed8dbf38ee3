package com.valraria.weestimate.main.history

import android.content.Context
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateDesc
import com.valraria.weestimate.main.types.EstimateModel
import com.valraria.weestimate.main.types.UEstimate
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * The estimate history (Estimates.db through HistoryDbAccess). An estimate is stored as its JSON
 * body with a one-line description, its date of last save and two flags: unsent (UNSENT) or sent
 * (HISTORY), and custom mode or not (the IsCustomMode setting when it is saved).
 */
object HistoryX {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    fun getEstimate(context: Context, estId: Long): UEstimate? {
        // -1 is the id of an estimate not saved yet: the screens open a new one with it
        if (estId == -1L) return UEstimate()
        val model = HistoryDbAccess.getEstModel(context, estId) ?: return null
        return getEstFromModel(context, model)
    }

    /**
     * Saves the estimate under the given type (NEW counts as unsent) and now as its date. A new
     * estimate (id -1) gets its id here.
     */
    fun saveEstimate(context: Context, est: UEstimate, histType: EstHistoryType) {
        val isCustom = SettingTool.getBoolSetting(context, "IsCustomMode", false)
        saveEstimate(context, est, histType != EstHistoryType.HISTORY, isCustom, System.currentTimeMillis())
    }

    fun saveEstimate(context: Context, est: UEstimate, isUnsent: Boolean, isCustom: Boolean, date: Long) {
        val estDesc = HistoryHelpers.estToStr(context, est, if (isUnsent) "UNSENT" else "SENT")
        val model = EstimateModel(est.id, estDesc, json.encodeToString(est), date, isCustom, isUnsent)
        est.id = HistoryDbAccess.saveEstModel(context, model)
    }

    /**
     * The newest first, of the current mode (IsCustomMode).
     */
    fun getEstimates(context: Context, histType: EstHistoryType): List<UEstimate> {
        val isCustom = SettingTool.getBoolSetting(context, "IsCustomMode", false)
        return HistoryDbAccess.getEstModels(context, isCustom, histType != EstHistoryType.HISTORY)
            .map { getEstFromModel(context, it) }
    }

    fun getAllEstimates(context: Context): List<UEstimate> {
        return HistoryDbAccess.getAllEstModels(context).map { getEstFromModel(context, it) }
    }

    fun getEstFromModel(context: Context, model: EstimateModel): UEstimate {
        val est = json.decodeFromString<UEstimate>(model.json_body)
        est.id = model.id
        return est
    }

    /**
     * With cleanFiles the estimate's files go too; callers that cleaned it already pass false.
     */
    fun deleteEstimate(context: Context, estId: Long, cleanFiles: Boolean = true) {
        if (cleanFiles) getEstimate(context, estId)?.clean(context)
        HistoryDbAccess.deleteEst(context, estId)
    }

    fun getEstimateDescs(context: Context, histType: EstHistoryType): List<EstimateDesc> {
        val isCustom = SettingTool.getBoolSetting(context, "IsCustomMode", false)
        return HistoryDbAccess.getEstDescs(context, isCustom, histType != EstHistoryType.HISTORY)
    }
}
