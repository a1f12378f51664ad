/*
 * Room DAO that reads and writes WidgetInfoModel rows, looked up by widId or collectionName. Each
 * update query rewrites only its listed columns of the matching row, so callers change one setting
 * without loading and saving the whole model. Insert aborts with an error on a duplicate primary
 * key id, and the model's id defaults to 0, so a second default-id insert fails instead of
 * replacing the row.
 */
package com.cyvelia.widgetphotoframe.widgetdata.widgetDb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface WidgetInfoDao {
    /**
     * Returns an empty list when the table has no rows.
     */
    @Query("SELECT * FROM WidgetInfoModel")
    fun getAll(): List<WidgetInfoModel>

    /**
     * Keyed by widId; returns null when no row has it.
     */
    @Query("SELECT * FROM WidgetInfoModel WHERE widId= :widId")
    fun findById(widId: Int): WidgetInfoModel?

    @Query("SELECT * FROM WidgetInfoModel WHERE collectionName= :collectionName")
    fun findByCollectionName(collectionName: String): WidgetInfoModel?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(widgets: WidgetInfoModel)

    /**
     * Deleting a widId that has no row changes nothing.
     */
    @Query("DELETE FROM WidgetInfoModel WHERE widId=:widId")
    fun deleteById(widId: Int)



    /**
     * A widId with no row makes this and the other updates change nothing, without error.
     */
    @Query("UPDATE WidgetInfoModel SET isNextOrPre=:showLoading WHERE widId=:widId")
    fun updateNextOrPre(widId: Int,showLoading: Boolean)

    /**
     * Stores the shown item's index; this query does no range check against imageList.
     */
    @Query("UPDATE WidgetInfoModel SET visibleItem=:visibleItem WHERE widId=:widId")
    fun updateVisibleItem(widId: Int,visibleItem: Int)

    @Query("UPDATE WidgetInfoModel SET isActive=:isActive WHERE widId=:widId")
    fun updateActive(widId: Int,isActive: Boolean)

    /**
     * Room stores the Boolean as an integer, 0 or 1.
     */
    @Query("UPDATE WidgetInfoModel SET isClick=:click WHERE widId=:widId")
    fun updateClick(widId: Int,click: Boolean)

    /**
     * id, visibleItem, nextItem, preVisibleItem, preItem, widWidth, widHeight, isNextOrPre,
     * isClick, isActive, collectionName and copyNameCount stay untouched.
     */
    @Query("UPDATE WidgetInfoModel SET imageList=:imageList, radius=:radius , rotation=:rotation, mode=:mode, space=:space, intervalMillis=:intervalMillis, flipManually=:flipManually, showLoading=:showLoading WHERE widId=:widId")
    fun updateWidgetInfo(
        widId: Int,
        imageList: String,
        radius: Int,
        rotation: Int,
        mode: Int,
        space: Int,
        intervalMillis: Long,
        flipManually: Boolean,
        showLoading: Boolean
        )

       @Query("UPDATE WidgetInfoModel SET copyNameCount=:copyNameCount WHERE widId=:widId")
    fun updateCopyNameCount(widId: Int, copyNameCount: Int)



    @Query("UPDATE WidgetInfoModel SET nextItem=:nextItem WHERE widId=:widId")
    fun updateNextItem(widId: Int, nextItem: String)

    /**
     * Writes the visibleItem argument into the preVisibleItem column, not into visibleItem.
     */
    @Query("UPDATE WidgetInfoModel SET preVisibleItem=:visibleItem WHERE widId=:widId")
    fun updatePreVisibleItem(widId: Int, visibleItem: Int)


    /**
     * Width and height are written in one statement, so both change together.
     */
    @Query("UPDATE WidgetInfoModel SET widWidth=:widWidth, widHeight=:widHeight WHERE widId=:widId")
    fun updateSize(widId: Int, widWidth: Int, widHeight: Int)


    /**
     * preItem is stored as given, and an empty string is also the model's default.
     */
    @Query("UPDATE WidgetInfoModel SET preItem=:preItem WHERE widId=:widId")
    fun updatePreItem(widId: Int, preItem: String)


}
