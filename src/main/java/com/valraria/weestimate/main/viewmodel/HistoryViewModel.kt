package com.valraria.weestimate.main.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.valraria.weestimate.main.EstimateActivity
import com.valraria.weestimate.main.adapters.HistoryAdapter
import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.history.HistoryX
import com.valraria.weestimate.main.livedata.HistoryModelLiveData
import com.valraria.weestimate.main.service.HistoryService
import com.valraria.weestimate.main.types.EstHistoryType
import com.valraria.weestimate.main.types.EstimateActivityType
import com.valraria.weestimate.main.types.Event
import com.valraria.weestimate.main.types.HistoryModel

/**
 * ViewModel for the estimate history.
 */
class HistoryViewModel(application: Application) : AndroidViewModel(application), LifecycleObserver {

    /**
     * Stays null until start() runs, so the receiver and updateHistoryModels do nothing before
     * then.
     */
    private var mHistoryModelLiveData: HistoryModelLiveData? = null
    private var mHistoryType = EstHistoryType.UNSENT
    private var mOriginalHistoryModels: MutableList<HistoryModel> = mutableListOf()
    /**
     * Id of a swiped estimate whose deletion is still pending. It is deleted from the database on
     * pause unless the snackbar action clears it first. Only one id is kept, so a second swipe
     * replaces the first.
     */
    private var mDeleteEstId: Long? = null
    private var mFilterText = ""
    private val mSnackbarLiveData = MutableLiveData<Event<DeletedElement>>()
    private val mStartActivityLiveData = MutableLiveData<Event<Intent>>()

    /**
     * Reloads history when the update broadcast arrives. Failures go to the handler instead of
     * escaping onReceive.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                mHistoryModelLiveData?.let { liveData ->
                    liveData.loadHistory()
                    liveData.value?.let { mOriginalHistoryModels = it.toMutableList() }
                }
            } catch (e: Exception) {
                ExceptionHandler.processException(context, e)
            }
        }
    }

    /**
     * Get [mHistoryModelLiveData].
     * Return value of [mHistoryModelLiveData], or a new one if it isn't created yet.
     */
    fun getHistoryModelLiveData(): HistoryModelLiveData = mHistoryModelLiveData
            ?: HistoryModelLiveData(context, mHistoryType == EstHistoryType.UNSENT)

    /**
     * Get [mSnackbarLiveData].
     * Return value of [mSnackbarLiveData].
     */
    fun getSnackbarLiveData(): LiveData<Event<DeletedElement>> = mSnackbarLiveData

    /**
     * Get [mStartActivityLiveData].
     * Return value of [mStartActivityLiveData].
     */
    fun getStartActivityLiveData(): LiveData<Event<Intent>> = mStartActivityLiveData

    /**
     * Start: when activity where this viewModel is using starts.
     * [historyType] is type of history which will shown.
     * Set [historyType] to [mHistoryType], start loading of history, and save loaded
     * value of history models to [mOriginalHistoryModels].
     */
    fun start(historyType: EstHistoryType) {
        // Must be set before getHistoryModelLiveData(), which builds the live data with the unsent
        // flag taken from mHistoryType.
        mHistoryType = historyType
        mHistoryModelLiveData = getHistoryModelLiveData()
        mHistoryModelLiveData?.loadHistory()
        // If the live data has no value yet, the working copy starts as an empty list.
        mOriginalHistoryModels = mHistoryModelLiveData?.value?.toMutableList()
                ?: mutableListOf()
    }

    /**
     * Start update service: service for send unsaved mEstimates.
     */
    fun startUpdateService() {
        context.startService(HistoryService.newIntent(context))
    }

    /**
     * On swipe: when user swiped mEstimate from his display.
     * [historyHolder] is a HistoryHolder which was swiped.
     * Get model from mOriginalHistoryModels, delete him from array, and save index,
     * update history models, save estId to mDeleteEstId, and show snackbar.
     */
    fun onSwipe(historyHolder: HistoryAdapter.HistoryHolder) {
        try {
            // The lookup uses the full, unfiltered list, so the saved index is a position in that
            // list and not in the filtered view.
            val deleteModel = mOriginalHistoryModels
                    .firstOrNull { it.estId == historyHolder.estId }

            // If no model has this id, nothing is removed and no snackbar is shown.
            deleteModel?.let {
                val index = mOriginalHistoryModels.indexOf(deleteModel)
                mOriginalHistoryModels.removeAt(index)
                updateHistoryModels()
                mDeleteEstId = deleteModel.estId
                mSnackbarLiveData.value = Event(DeletedElement(deleteModel, index))
            }
        } catch (e: Exception) {
            ExceptionHandler.processException(context, e)
            // Republishes the list so a row that was swiped but not removed shows again.
            updateHistoryModels()
        }
    }

    /**
     * Snackbar action: when user click on snackbar action button.
     * [delete] is a Boolean which define - is mEstimate need delete or no.
     * [deletedElement] is a DeletedElement which needs to delete.
     * Clear [mDeleteEstId] if it belongs to [deletedElement].
     * If [delete] is true - delete element from history.
     * In another case - return element to it's place.
     */
    fun snackbarAction(deletedElement: DeletedElement, delete: Boolean) {
        try {
            // The pending id is cleared only when it belongs to this element, so a newer swipe's
            // pending deletion is kept.
            if (mDeleteEstId?.let { deletedEstId -> deletedEstId == deletedElement.historyModel.estId } == true) {
                mDeleteEstId = null
            }

            if (!delete) {
                // Puts the model back at its old index in the full list. add() throws if that
                // index is now past the end of the list, and the catch below handles it.
                mOriginalHistoryModels.add(deletedElement.arrayIndex, deletedElement.historyModel)
                updateHistoryModels()
            } else {
                HistoryX.deleteEstimate(context, deletedElement.historyModel.estId)
            }
        } catch (e: Exception) {
            ExceptionHandler.processException(context, e)
        }

    }

    /**
     * On recycler item click: when user click on element(mEstimate) in list.
     * [historyModel] is a HistoryModel which was clicked.
     * Define activity type, start activity and show it.
     */
    fun onRecyclerItemClick(historyModel: HistoryModel) {
        // The custom mode flag is written at login. When it is absent it defaults to false, which
        // opens REPAIR.
        val activityType =
                if (SettingTool.getBoolSetting(context, "IsCustomMode", false))
                    EstimateActivityType.CUSTOM_PHOTO
                else EstimateActivityType.REPAIR

        val intent = EstimateActivity.newIntent(
                context,
                activityType,
                historyModel.estId,
                mHistoryType
        )

        mStartActivityLiveData.value = Event(intent)
    }

    /**
     * Change filter text: when text for filtering updated in searchView.
     * [filterText] is a String with text for filtering.
     * set [filterText] to [mFilterText], and call [updateHistoryModels]
     */
    fun changeFilterText(filterText: String) {
        mFilterText = filterText
        updateHistoryModels()
    }

    /**
     * Update history models: update [mHistoryModelLiveData] with new filter value.
     * Set new [mHistoryModelLiveData] value with filtered [mOriginalHistoryModels] values
     * by [mFilterText].
     */
    private fun updateHistoryModels() {
        // Publishes a new filtered list, so later edits to mOriginalHistoryModels never change a
        // value observers already hold.
        mHistoryModelLiveData?.value = mOriginalHistoryModels.filter(mFilterText)
    }

    /**
     * Filter: return filtered models for searching.
     * [this] is a List of HistoryModel which needs to be filtered.
     * [text] is a String with text for filtering.
     * Rewrite [text] to lower case, and then filter models by it and return them.
     */
    private fun List<HistoryModel>.filter(text: String): List<HistoryModel> {
        // Both sides are lower-cased, so matching ignores case: "Ford" matches searchKeys "ford
        // focus". An empty query matches every model.
        val query = text.toLowerCase()
        val filteredHistoryModels = arrayListOf<HistoryModel>()
        filteredHistoryModels += filter { it.searchKeys.toLowerCase().contains(query) }

        return filteredHistoryModels
    }

    /**
     * Activity on resume: when activity was resumed.
     * Register update history listener.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun connectListener() {
        // Registered on resume and unregistered on pause, so reload broadcasts are handled only
        // while the screen is active.
        context.registerReceiver(mReceiver, IntentFilter("com.valraria.weestimate.UPDATE_HISTORY"))
    }

    /**
     * Activity on pause: when activity was paused.
     * Unregister update history listener,
     * delete estimate from database by mDeleteEstId (or -1 if it is null),
     * and set mDeleteEstId to null.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun disconnectListener() {
        try {
            // unregisterReceiver throws if the receiver is not registered. The pending delete
            // below is then skipped and the error goes to the handler.
            context.unregisterReceiver(mReceiver)

            // -1 is passed when no deletion is pending.
            HistoryX.deleteEstimate(context, mDeleteEstId ?: -1)
            mDeleteEstId = null
        } catch (e: Exception) {
            ExceptionHandler.processException(context, e)
        }
    }

    /**
     * Get context.
     * Return applicationContext.
     */
    private val context get() = getApplication<Application>().applicationContext

    /**
     * arrayIndex is the position in mOriginalHistoryModels at the moment of removal.
     */
    inner class DeletedElement(var historyModel: HistoryModel, var arrayIndex: Int)
}
