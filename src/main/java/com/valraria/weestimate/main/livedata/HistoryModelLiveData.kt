/*
 * Builds the list of history cards for either unsent or other estimates. It reads estimate models
 * from the history database using the stored IsCustomMode setting, wraps each in a HistoryModel
 * and publishes the finished list through LiveData in one step.
 */
package com.valraria.weestimate.main.livedata

import androidx.lifecycle.LiveData
import android.content.Context

import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.history.HistoryDbAccess
import com.valraria.weestimate.main.types.HistoryModel

class HistoryModelLiveData(private val context: Context, private val isUnsent: Boolean) : LiveData<List<HistoryModel>>() {

    fun loadHistory() {
        val tempList = mutableListOf<HistoryModel>()
        val isCustomMode = SettingTool.getBoolSetting(context, "IsCustomMode", false)

        for (estModel in HistoryDbAccess.getEstModels(context, isCustomMode, isUnsent)) {
            val historyModel = HistoryModel(context, estModel)
            tempList.add(historyModel)
        }

        // Assigning value goes through setValue, so loadHistory has to run on the main thread, and
        // observers get one update per call.
        value = tempList
    }

    // exposes the protected setter publicly
    public override fun setValue(value: List<HistoryModel>?) {
        super.setValue(value)
    }
}
