/*
 * Photo screen contract for send-button visibility, a clear-photos flag, capture and gallery
 * selection.
 */
package com.valraria.weestimate.olddesign.helpers

interface IPhotoTakeUi {
    fun setSendBtnVisibility(visible:Boolean)
    fun setClearPhotos(clearPhotos:Boolean)
    fun shouldClearPhotos() : Boolean
    fun startPhotoCapture()
    fun selectFromGallery()
}
