/*
 * Keeps one process-wide list of CardHistoryItem objects built from HistoryDbAccess.getEstModels,
 * using the stored IsCustomMode flag and a limit argument of 20. The first get builds the list
 * without sorting it. Each later get reloads the models: items whose modalId matches a model id
 * are updated and reused, new ids get new items, and items no longer returned are dropped. The
 * list is then sorted newest lastChangeDate first. clean discards the instance so the next get
 * rebuilds it from scratch. If loading fails, the error goes to ExceptionHandler; a new list
 * starts empty, while a refresh keeps the old list.
 */
package com.valraria.weestimate.main.history

import android.content.Context
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.types.CardHistoryItem

class CardHistorySingleton private constructor(context: Context) {
    var cardHistory: MutableList<CardHistoryItem>

    init {
        cardHistory = createCardHistoryInfo(context)
    }

    /**
     * Scans the list in order and returns the first item whose modalId equals id, or null when
     * none does.
     */
    private fun getById(id: Long): CardHistoryItem? {
        for (item in cardHistory)
            if (item.modalId == id)
                return item
        return null
    }

    /**
     * Lists of zero or one item are left alone. sortByDescending is stable, so items with equal
     * dates keep their load order.
     */
    private fun sort() {
        if (this.cardHistory.size > 1)
            this.cardHistory.sortByDescending { it.lastChangeDate }
    }

    companion object {
        private var sCardHistorySingleton: CardHistorySingleton? = null

        fun get(context: Context): CardHistorySingleton {
            if (sCardHistorySingleton == null) {
                sCardHistorySingleton = CardHistorySingleton(context)
            }
            else {
                // The refresh runs before sorting so that new and updated items are placed by
                // their current dates.
                updateCardHistoryInfo(context, sCardHistorySingleton!!)
                sCardHistorySingleton!!.sort()
            }
            return sCardHistorySingleton !!
        }

        fun clean() {
            sCardHistorySingleton = null
        }

        private fun createCardHistoryInfo(context: Context): MutableList<CardHistoryItem> {
            try{
                val hList = ArrayList<CardHistoryItem>()
                val isCustom = SettingTool.getBoolSetting(context, "IsCustomMode", false)
                for (estModel in HistoryDbAccess.getEstModels(context, isCustom, 20))
                    hList.add(CardHistoryItem(context, estModel))
                return hList
            } catch (e: Exception){
                ExceptionHandler.sendException(context, e)
                return ArrayList()
            }
        }

        private fun updateCardHistoryInfo(context: Context, cardSingleton: CardHistorySingleton) {
            try{
                val isCustom = SettingTool.getBoolSetting(context, "IsCustomMode", false)
                val modelList = HistoryDbAccess.getEstModels(context, isCustom, 20)
                val tempList= ArrayList<CardHistoryItem>()
                for (estModel in modelList) {
                    val tempCardItem = cardSingleton.getById(estModel.id)
                    if(tempCardItem == null){
                        tempList.add(CardHistoryItem(context, estModel))
                    }
                    else{
                        tempCardItem.update(context, estModel)
                        tempList.add(tempCardItem)
                    }
                }
                // The list is replaced only after the loop finishes. An exception partway leaves
                // the previous list in place, though items already updated keep their new state.
                cardSingleton.cardHistory = tempList
            } catch (e: Exception){
                ExceptionHandler.sendException(context, e)
            }
        }
    }
}
