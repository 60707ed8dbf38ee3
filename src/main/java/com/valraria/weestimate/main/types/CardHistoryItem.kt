/*
 * Builds the text and photo shown on a history card from an EstimateModel. The constructor sets
 * defaults, reads the custom-mode setting once and then runs update, so status and time text are
 * set as soon as a card exists. Each update refreshes status, time, date and the unsent flag. It
 * reloads the estimate through HistoryX, picks a photo and rebuilds both text lines only when the
 * CRC32 of the model's JSON body differs from the stored one.
 */
package com.valraria.weestimate.main.types

import android.content.Context
import com.valraria.weestimate.main.R
import com.valraria.weestimate.main.core.ServerData
import com.valraria.weestimate.main.core.SettingTool
import com.valraria.weestimate.main.helpers.Helpers
import com.valraria.weestimate.main.history.HistoryX
import java.util.zip.CRC32

class CardHistoryItem (context: Context, inputModel: EstimateModel) {

    //vars
    var photoPath: String
    var mainText: String
    var secondaryText: String
    var statusText: String
    var timeText: String

    var modalId: Long
    /**
     * CRC32 of the last JSON body that triggered a rebuild in update; it starts at zero.
     */
    private var mEstCrc: Long
    var lastChangeDate: Long
    var isUnsent: Boolean
    val isCustom: Boolean

    init {
        photoPath = ""
        mainText = ""
        secondaryText = ""
        statusText = context.getString(R.string.status_template)
        timeText = context.getString(R.string.nowaday_abbr)
        modalId = -1
        mEstCrc = 0
        lastChangeDate = Long.MAX_VALUE
        isUnsent = true
        // Read only here, so a later change to the setting does not affect cards that already
        // exist.
        isCustom = SettingTool.getBoolSetting(context, "IsCustomMode", false)
        update(context, inputModel = inputModel)
    }


    fun update(context: Context, inputModel: EstimateModel) {
        statusText = String.format(
            context.getString(R.string.status_template),
            context.getString(if (inputModel.is_unsent) R.string.title_unsent else R.string.title_history)
        )
        timeText = Helpers.converTime(context, inputModel.date)
        lastChangeDate = inputModel.date
        isUnsent = inputModel.is_unsent

        val myCRC32 = CRC32()
        myCRC32.update(inputModel.json_body.toByteArray())

        val last = myCRC32.value
        // An unchanged body skips the reload, so modalId, photoPath and both text lines keep the
        // values from the last body that changed.
        if (last != mEstCrc) {

            modalId = inputModel.id
            mEstCrc = last

            val estimate = HistoryX.getEstFromModel(context, inputModel)
            val previewList = estimate.getPreviewList(context)
            if (previewList.isNotEmpty())
                // An empty preview list leaves the earlier path in place.
                photoPath = previewList.last()

            setText(context, estimate = estimate, isCustom = isCustom)
        }
    }

    private fun setText(context: Context, estimate: UEstimate, isCustom: Boolean){
        if (!isCustom) {
            mainText =  String.format(context.getString(R.string.card_registration), estimate.carRegNum) // registration value_
            secondaryText =  String.format(context.getString(R.string.card_job_num), estimate.jobNumber) // job num value
        }
        else {
            val tpls = ServerData.getMetaTpls(context)
            mainText = ""
            secondaryText = ""
            // The first template with a non-empty metadata value fills mainText, the next one
            // fills secondaryText, and any later ones are ignored; for example, templates A, B and
            // C where only B and C have values give B as the main line and C as the secondary
            // line.
            for (tpl in tpls){
                if (estimate.metadata.containsKey(tpl.name)){
                    val value = estimate.metadata[tpl.name]
                    if (!value.isNullOrEmpty()){
                        if (mainText.isNullOrEmpty()){
                            mainText = String.format("%s: %s", tpl.description, value)
                            continue
                        }

                        if (secondaryText.isNullOrEmpty()){
                            secondaryText = String.format("%s: %s", tpl.description, value)
                        }
                    }
                }
            }

            // With no values found, the lines fall back to bare labels from the first two
            // templates.
            if (mainText.isNullOrEmpty())
                mainText = if (tpls.size > 0) String.format("%s: ", tpls[0].description) else "First Field:"

            if (secondaryText.isNullOrEmpty())
                secondaryText = if (tpls.size > 1) String.format("%s: ", tpls[1].description) else ""
        }
    }

}
