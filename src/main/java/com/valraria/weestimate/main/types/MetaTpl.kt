/*
 * Holds one input-field template (label, help text, length limits, capitalisation style, input
 * kind, preset choices) that kotlinx.serialization reads and writes under the listed keys.
 * Construction derives the input kind from its raw code and cleans the presets. capType maps the
 * style to an Android InputType flag: null for CAP_NO and word capitalisation for any unrecognised
 * style.
 */
package com.valraria.weestimate.main.types

import android.text.InputType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class MetaTpl() {
    @SerialName("id")              var id : Int = 0
    @SerialName("name")            var name : String = ""
    @SerialName("description")     var description : String = ""
    @SerialName("dateFormat")      var dateFormat : String = ""
    @SerialName("capStyle")        var capStyle : String = CAP_SENT
    @SerialName("compulsory")      var compulsory : Int = 0
    @SerialName("length")          var length : Int = 30
    @SerialName("minLength")       var minLength : Int = 0
    @SerialName("metaInputType")   var metaInputType : MetaTplInputType = MetaTplInputType.TEXT
    /**
     * Raw input-kind code; only init reads it, to derive metaInputType.
     */
    @SerialName("inputType")       private var inputTypeStr : String = ""
    @SerialName("preOptions")      var tips: MutableList<String> = mutableListOf()

    constructor(name: String, description: String) : this()
    {
        this.name = name
        this.description = description
    }

    companion object {
        const val FREE_TEXT_CONST = "Free Text"

        const val CAP_SENT = "sent_cap"
        const val CAP_WORD = "word_cap"
        const val CAP_ALL  = "all_cap"
        const val CAP_NO   = "no_cap"
    }


    init {
        // A missing or unknown code yields TEXT here.
        metaInputType = MetaTplInputType.getEnum(inputTypeStr)
        // Drop blank tips; when any remain, offer a free-text choice as well
        tips = tips.filter { it.isNotEmpty() && it != " " }.toMutableList()
        // Example: ["A", "", " "] becomes ["A", "Free Text"], while a list of only blanks stays
        // empty.
        if (tips.isNotEmpty()) tips.add("Free Text")
    }

    val capType: Int?
        get() =
            when (capStyle) {
                CAP_ALL -> InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                CAP_SENT -> InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                CAP_NO -> null
                else -> InputType.TYPE_TEXT_FLAG_CAP_WORDS
            }
}
