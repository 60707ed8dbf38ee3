/*
 * Holds the string keys under which settings are stored and read, as SettingTool does with the
 * photo quality keys, plus fixed log, version, country and storage bucket values.
 */
package com.valraria.weestimate.main.helpers

object Consts {
    /**
     * Each key's text must be unique, because two constants with the same text would read and
     * write the same stored value.
     */
    const val kPreferenceName  = "WeEstimate"
    const val kOfflineMode     = "OfflineMode"
    const val kAutoLogin       = "AutoLogin"
    const val kEmail           = "Email"
    const val kAccessKey       = "AccessKey"
    const val kSecretKey       = "SecretKey"
    const val kPhotoRegNum     = "PhotoRegNum"
    const val kIsAutoSend      = "IsAutoSend"
    const val kIsOrderedTake   = "IsOrderedTake"
    /**
     * The key text differs from the constant name; stored values are found by the text, so
     * renaming the constant keeps them, while changing the text does not.
     */
    const val kIsBetterPhotos  = "IsBetterQuality"
    const val kIsSlowConnection = "IsSlowConnection"
    const val kIsSmallerImages  = "IsSmallerImages"
    const val kIsTimestamp     = "IsTimestamp"
    const val kIsCustomMode    = "IsCustomMode"
    const val kAppPassword     = "AppPassword"
    const val kCameraTextList  = "TextList"
    const val kNewDesign       = "NewDesign"
    const val kIsCustomCamera  = "IsCustomCamera"
    const val kShowPreview     = "ShowPreview"
    const val kAddImageText    = "ImageText"
    const val kWebUiUrl        = "WebUiUrl"
    const val kMainWebView     = "MainWebView"
    const val kChangeAppMode   = "ChangeAppMode"
    const val kRestartApp      = "RestartApp"
    const val kCreatedBy       = "CreatedBy"
    const val kCountry         = "Country"
    const val kIsAltAwsUpload  = "IsAltAwsUpload"
    const val kOrmLogin        = "OrmLogin"
    const val kOrmPassword     = "OrmPassword"
    const val kPartsTraderLogin   = "PartsTraderLogin"
    const val kPartsTraderPassword  = "PartsTraderPassword"
    const val kAltUploadUrl    = "AltUploadUrl"
    const val kFetchPlateUrl   = "FetchPlateUrl"
    const val kRegistrationBarcode = "RegistrationBarcode"
    const val kAccountCode       = "AccountCode"
    const val kDeviceSerial    = "DeviceSerial"
    const val kRecognitionKey  = "RecognitionKey"
    const val kRecognizeReg  = "RecognizeRegistration"
    const val kUseCameraPreviewFix = "UseCameraPreviewFix"
    const val kLastCleanDate   = "LastCleanDate"
    const val kDefaultSettingsVersion = "DefaultSettingsVersion"
    /**
     * This key's text also does not match its constant name, and the text is what stored settings
     * use.
     */
    const val kSignOnGlass  = "ApexPdf"
    const val kBackupCameraStorage = "BackupCameraStorage"
    const val kUsePtTestUrl = "UsePtTestUrl"

    /**
     * LogTag uses the same text as kPreferenceName but is not a setting key.
     */
    const val LogTag         = "WeEstimate"
    const val AppVersion     = 123
    const val ausCountryNum  = "1"
    const val nzCountryNum   = "0"

    /**
     * The three bucket names differ only in their suffix, and the Australian one has none.
     */
    const val usBucket       = "photo-system-us"
    const val gbBucket       = "photo-system-eu"
    const val auBucket       = "photo-system"
    const val ptLoginErrorText = "Invalid UserName or Password"
}
