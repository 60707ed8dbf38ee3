package com.valraria.weestimate.main.history

import android.content.Context
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.PolicyMan
import java.util.concurrent.TimeUnit

/**
 * Removes sent estimates (and their files) from the history once they are old. Unsent estimates
 * are never removed here.
 */
object HistoryClean {
    // A sent estimate is kept this long after its last save
    private val KeepTime = TimeUnit.DAYS.toMillis(30)
    // The home screen calls the launcher on every start; it cleans at most once in this period
    private val CleanPeriod = TimeUnit.DAYS.toMillis(1)

    /**
     * The time of the last clean is kept in the LastCleanDate setting. With the server's
     * "delete-photos" policy on, every sent estimate goes at the next clean, whatever its age.
     */
    fun clearEstimatesLauncher(context: Context) {
        try {
            val now = System.currentTimeMillis()
            val lastClean = SettingTool.getLongSetting(context, "LastCleanDate", 0)
            if (now - lastClean < CleanPeriod) return
            SettingTool.setLongSetting(context, "LastCleanDate", now)

            val keepTime = if (PolicyMan.getBool(context, PolicyMan.deletePhotosKey)) 0 else KeepTime
            for (model in HistoryDbAccess.getAllEstModels(context)) {
                if (!model.is_unsent && now - model.date >= keepTime) {
                    HistoryX.deleteEstimate(context, model.id)
                }
            }
            CardHistorySingleton.clean()
        } catch (e: Exception) {
            ExceptionHandler.processException(context, e)
        }
    }
}
