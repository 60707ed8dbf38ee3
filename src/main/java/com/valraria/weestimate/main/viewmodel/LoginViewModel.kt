package com.valraria.weestimate.main.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.valraria.weestimate.main.core.ExceptionHandler
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.network.NetworkTools
import com.valraria.weestimate.main.types.Event

import org.json.JSONObject

/**
 * Checks account details with the server, stores them and the returned settings, and reports the
 * outcome through live data.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val mLoginStateLiveData = MutableLiveData<Event<LoginState>>()
    private val mErrorLiveData = MutableLiveData<Event<Exception>>()


    enum class LoginState {
        SUCCSESSFUL_LOGIN,
        INCORRECT_LOGIN,
        NO_INTERNET,
    }

    /**
     * Get [mLoginStateLiveData].
     * Return value of [mLoginStateLiveData].
     */
    fun getLoginStateLiveData() : LiveData<Event<LoginState>> = mLoginStateLiveData

    /**
     * Get [mErrorLiveData].
     * Return value of [mErrorLiveData].
     */
    fun getErrorLiveData() : LiveData<Event<Exception>> = mErrorLiveData

    /**
     * Start login: when start to check user's params.
     * [accCode] is a String with account code,
     * [appPassword] is a String with appliction password,
     * [email] is a String with email,
     * [owner] is a String with owner account.
     * Start checking to server, or finish with NO_INTERNET state if no net connection.
     */
    fun startLogin(accCode: String, appPassword: String, email: String, owner: String) {
        try {
            // With no network, no request is made and NO_INTERNET is reported.
            if(NetworkTools.isNetworkAvailable(context)) {
                smartAccountCheck(accCode, appPassword, email, owner)
            } else {
                mLoginStateLiveData.value = Event(LoginState.NO_INTERNET)
            }
        } catch (e: Exception) {
            ExceptionHandler.processException(context, e)
            mErrorLiveData.postValue(Event(e))
        }
    }

    /**
     * Smart account check: request to server for checking account data.
     * [accCode] is a String with account code,
     * [appPassword] is a String with appliction password,
     * [email] is a String with email,
     * [owner] is a String with owner account.
     */
    private fun smartAccountCheck(accCode: String, appPassword: String, email: String, owner: String) {
        ServerData.smartAccountCheck(
                context,
                accCode,
                appPassword,
                { respJson -> saveResponseParams(respJson, accCode, appPassword, email, owner) },
                { error -> ExceptionHandler.processException(context, error)
                        // postValue may be called from any thread, so it works whichever thread
                        // runs this callback.
                        mErrorLiveData.postValue(Event(error)) }
        )
    }

    /**
     * Save response params: save params after check it.
     * [respJson] is a JSONObject response from server with data,
     * [accCode] is a String with account code,
     * [appPassword] is a String with appliction password,
     * [email] is a String with email,
     * [owner] is a String with owner account.
     * Save [respJson] params to [SettingTool]. If some value in [respJson]
     * is needs to be boolean - then save value to [SettingTool] as is.
     * In the end set loginStateLiveData value to SUCCSESSFUL_LOGIN.
     */
    private fun saveResponseParams(respJson: JSONObject, accCode: String, appPassword: String,
                                   email: String, owner: String) {
        // The account code is stored upper-cased and trimmed: " ab12 " becomes "AB12". The
        // password is stored exactly as typed.
        SettingTool.setAccountCode(context, accCode.toUpperCase().trim())
        SettingTool.setSetting(context, "AppPassword", appPassword)
        SettingTool.setSetting(context, "Email", email.trim())
        SettingTool.setSetting(context, "CreatedBy", owner.trim())

        // Each setting is written only when its key is present, so keys missing from the response
        // leave the stored value unchanged.
        if (respJson.has("isCustomMode")) {
            // optBoolean gives false unless the value is boolean true or the string "true".
            SettingTool.setBoolSetting(context, "IsCustomMode", respJson.optBoolean("isCustomMode"))
        }

        if (respJson.has("timestampPhotos")) {
            SettingTool.setBoolSetting(context, "IsTimestamp", respJson.optBoolean("timestampPhotos"))
        }

        if (respJson.has("signOnGlass")) {
            // The server key signOnGlass is stored under "ApexPdf".
            SettingTool.setBoolSetting(context, "ApexPdf", respJson.optBoolean("signOnGlass"))
        }

        if (respJson.has("country")) {
            SettingTool.setSetting(context, "Country", respJson.optString("country", "nz"))
        }

        if (respJson.has("webUi")) {
            SettingTool.setBoolSetting(context, "MainWebView", respJson.optBoolean("webUi", false))
        }

        // Posted last, so observers see success only after every setting has been written.
        mLoginStateLiveData.postValue(Event(LoginState.SUCCSESSFUL_LOGIN))
    }

    private val context get() = getApplication<Application>().applicationContext
}
