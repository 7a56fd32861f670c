// Stand-in for JVerification (a sign-in service, not served here): the auth page's look, whose
// setters this app calls; the stand-in shows no auth page, so it keeps none of them.
package cn.jiguang.verifysdk.api

import android.view.View
import android.widget.Toast

class JVerifyUIConfig private constructor() {

    class Builder {
        fun setNavColor(color: Int) = this
        fun setNavReturnImgPath(path: String) = this
        fun setStatusBarColorWithNav(withNav: Boolean) = this
        fun setStatusBarDarkMode(dark: Boolean) = this
        fun setLogoWidth(width: Int) = this
        fun setLogoHeight(height: Int) = this
        fun setSloganOffsetY(offsetY: Int) = this
        fun setSloganTextSize(size: Int) = this
        fun setNumFieldOffsetY(offsetY: Int) = this
        fun setNumberSize(size: Int) = this
        fun setNumberColor(color: Int) = this
        fun setLogBtnOffsetY(offsetY: Int) = this
        fun setLogBtnText(text: String) = this
        fun setLogBtnImgPath(path: String) = this
        fun setLogBtnWidth(width: Int) = this
        fun setPrivacyCheckboxSize(size: Int) = this
        fun setPrivacyCheckboxInCenter(inCenter: Boolean) = this
        fun setCheckedImgPath(path: String) = this
        fun setUncheckedImgPath(path: String) = this
        fun setPrivacyTextCenterGravity(center: Boolean) = this
        fun setAppPrivacyOne(name: String, url: String) = this
        fun setAppPrivacyTwo(name: String, url: String) = this
        fun setAppPrivacyColor(baseColor: Int, linkColor: Int) = this
        fun setPrivacyTextSize(size: Int) = this
        fun setPrivacyState(checked: Boolean) = this
        fun setPrivacyTextWidth(width: Int) = this
        fun setPrivacyNavReturnBtnPath(path: String) = this
        fun setPrivacyNavColor(color: Int) = this
        fun setPrivacyNavTitleTextColor(color: Int) = this
        fun setNavReturnBtnWidth(width: Int) = this
        fun setPrivacyStatusBarColorWithNav(withNav: Boolean) = this
        fun setPrivacyStatusBarDarkMode(dark: Boolean) = this
        fun setNeedStartAnim(need: Boolean) = this
        fun setNeedCloseAnim(need: Boolean) = this
        fun overridePendingTransition(enterAnim: Int, exitAnim: Int) = this
        fun enableHintToast(enable: Boolean, toast: Toast) = this
        /**
         * The view and callback are dropped, so onClicked never runs in this stub; in
         * JVerification, the view is added to the auth page and clicking it calls onClicked.
         */
        fun addCustomView(view: View, finishFlag: Boolean, callback: JVerifyUIClickCallback) = this

        fun build() = JVerifyUIConfig()
    }
}
