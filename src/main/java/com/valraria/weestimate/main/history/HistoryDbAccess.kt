/*
 * Reads and writes estimate history rows in the EstimateModel table through Anko's SQLite helpers
 * on the shared HistoryDatabase instance. Each function runs its query inside that helper's use
 * block and binds values through named {placeholders} instead of splicing them into the SQL. Read
 * functions copy the parsed rows into a local variable, and the list-returning ones sort newest
 * date first. Writes either insert or update a whole row, or change only its JSON body.
 */
package com.valraria.weestimate.main.history

import android.content.Context

import com.valraria.weestimate.main.types.EstimateDesc
import com.valraria.weestimate.main.types.EstimateModel

import org.jetbrains.anko.db.SqlOrderDirection
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.parseOpt
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update

object HistoryDbAccess {

    fun getEstDescs(
        ctx: Context,
        isCustom: Boolean,
        isUnsent: Boolean,
        limit: Int = 100
    ): List<EstimateDesc> {
        // Assigned inside the exec callback; parseList yields an empty list rather than failing
        // when no row matches, so the return below always sees a value.
        lateinit var result: List<EstimateDesc>
        HistoryDatabase.getInstance(ctx).use {
            // Only two columns are fetched, and classParser maps them to EstimateDesc's
            // constructor by position, so this list must match that constructor.
            select("EstimateModel", "id", "est_desc")
                .whereArgs(
                    "(is_custom = {isCustom}) and " +
                            "(is_unsent = {isUnsent})",
                    "isCustom" to isCustom,
                    "isUnsent" to isUnsent
                )
                .limit(limit)
                .orderBy("date", SqlOrderDirection.DESC)
                .exec {
                    result = parseList(classParser<EstimateDesc>())
                }
        }
        return result
    }

    /**
     * Returns the full row for one id.
     */
    fun getEstModel(ctx: Context, estId: Long): EstimateModel? {
        var model: EstimateModel? = null
        HistoryDatabase.getInstance(ctx).use {
            select(
                "EstimateModel",
                "id", "est_desc", "json_body",
                "date", "is_custom", "is_unsent"
            )
                .whereArgs("(id = {id})", "id" to estId)
                .exec {
                    // parseOpt leaves model null when no row has this id.
                    model = parseOpt(classParser<EstimateModel>())
                }
        }
        return model
    }

    /**
     * Filters on is_custom alone, so sent and unsent rows are both returned, up to the limit
     * newest ones.
     */
    fun getEstModels(ctx: Context, isCustom: Boolean, limit: Int = 100): List<EstimateModel> {
        lateinit var result: List<EstimateModel>
        HistoryDatabase.getInstance(ctx).use {
            select(
                "EstimateModel",
                "id", "est_desc", "json_body",
                "date", "is_custom", "is_unsent"
            )
                .whereArgs("(is_custom = {isCustom})", "isCustom" to isCustom)
                .limit(limit)
                .orderBy("date", SqlOrderDirection.DESC)
                .exec {
                    result = parseList(classParser<EstimateModel>())
                }
        }
        return result
    }

    /**
     * Like the two-argument overload but also filtered on is_unsent.
     */
    fun getEstModels(
        ctx: Context,
        isCustom: Boolean,
        isUnsent: Boolean,
        limit: Int = 100
    ): List<EstimateModel> {
        lateinit var result: List<EstimateModel>
        HistoryDatabase.getInstance(ctx).use {
            select(
                "EstimateModel",
                "id", "est_desc", "json_body",
                "date", "is_custom", "is_unsent"
            )
                .whereArgs(
                    "(is_custom = {isCustom}) and " +
                            "(is_unsent = {isUnsent})",
                    "isCustom" to isCustom,
                    "isUnsent" to isUnsent
                )
                .limit(limit)
                .orderBy("date", SqlOrderDirection.DESC)
                .exec {
                    result = parseList(classParser<EstimateModel>())
                }
        }
        return result
    }

    /**
     * No filter and no limit, so this loads the whole table.
     */
    fun getAllEstModels(ctx: Context): List<EstimateModel> {
        lateinit var result: List<EstimateModel>
        HistoryDatabase.getInstance(ctx).use {
            select(
                "EstimateModel",
                "id", "est_desc", "json_body",
                "date", "is_custom", "is_unsent"
            )
                .orderBy("date", SqlOrderDirection.DESC)
                .exec {
                    result = parseList(classParser<EstimateModel>())
                }
        }
        return result
    }

    /**
     * pass -1 to insert new estimate, otherwise id of updated estimate.
     * Returns inserted estimate id, or id of updated estimate
     */
    fun saveEstModel(ctx: Context, estModel: EstimateModel): Long {
        // Both branches overwrite this before it is returned.
        var id: Long = 0
        HistoryDatabase.getInstance(ctx).use {
            // id is left out, so an update never changes a row's key; both branches write the same
            // five columns.
            val values = listOf(
                "json_body" to estModel.json_body,
                "est_desc" to estModel.est_desc,
                "is_custom" to estModel.is_custom,
                "is_unsent" to estModel.is_unsent,
                "date" to estModel.date
            )
            // -1 is the marker for a new row; for example, id 42 updates the row whose id is 42
            // and returns 42 even if no such row exists.
            if (estModel.id != -1L) {
                update("EstimateModel", *values.toTypedArray())
                    .whereArgs("id = {id}", "id" to estModel.id)
                    .exec()
                id = estModel.id
            } else {
                // insert returns the new row id, or -1 if the insert fails.
                id =insert("EstimateModel", *values.toTypedArray())
            }
        }
        return id
    }

    fun deleteEst(ctx: Context, estId: Long) {
        HistoryDatabase.getInstance(ctx).use {
            // Deleting an id that has no row changes nothing.
            delete("EstimateModel", "id = {id}", "id" to estId)
        }
    }

    fun updateEstBody(ctx: Context, estId: Long, jsonBody: String) {
        HistoryDatabase.getInstance(ctx).use {
            // Only json_body changes; the description, date and flags keep their stored values.
            update("EstimateModel", "json_body" to jsonBody)
                .whereArgs("id = {id}", "id" to estId)
                .exec()
        }
    }

}
