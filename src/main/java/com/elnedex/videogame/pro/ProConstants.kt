/*
 * Holds the permission names as shared string constants, so feature entries and permission checks
 * all use one spelling instead of repeating literals.
 */
package com.elnedex.videogame.pro

/**
 * Holds no state; every member is a const String, which Kotlin inlines wherever it is used.
 */
object ProConstants {
    // permission names
    const val userPro = "user_pro"
    const val desktopApps = "desktopapps"
    const val csvDesktop = "csvdesktop"
    const val noAds = "noads"
    const val prioritySupport = "prioritysupport"
    const val liveChat = "livechat"
    const val darkModeAny = "darkmodeany"
    const val unlimitedCustom = "unlimitedcustom"
    const val colorWheelTheme = "colorwheeltheme"
    const val moreThemes = "morethemes"
    const val iconChangeTab = "iconchangetab"
    const val moreImages = "moreimages"
    /**
     * The constant name and its value differ here and for purchasePriceTotals, so search for the
     * value string when tracing where this permission is stored.
     */
    const val allAppSettingsCloud = "settingscloud"
    const val exportImages = "exportimages"
    const val filterSaves = "filtersaves"
    const val itemGraphs = "itemgraphs"
    const val wishNotif = "wishnotif"
    const val purchasePriceTotals = "pptotals"
    const val priceCompare = "pricecompare"
    const val webEdit = "webedit"
    const val bookshelf = "bookshelf"
    const val insurPDF = "insurpdf"
    const val autoValues = "autovalues"
    const val achievement = "achievement"
    const val futureVals = "futurevals"
    const val betaTest = "betatest"
    const val renameTypesTab = "renametypestab"
    const val bulkEdit = "bulkedit"
    const val cgcScanner = "cgcscanner"
    const val bulkDBAdd = "bulkdbadd"
    const val folderOrg = "folderorg"
    const val adminData = "admindata"
    /**
     * Unlike the other values, this one keeps capital letters, so any exact string comparison must
     * match that case.
     */
    const val webScreenName = "webScreenName" // an added permission setting
    const val webPrivacy = "webprivacy" // an added permission setting
    const val voting = "voting" // an added permission setting
    const val freeGift = "freegift"

}
