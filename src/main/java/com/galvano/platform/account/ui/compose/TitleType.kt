package com.galvano.platform.account.ui.compose

/** What the title bar shows on its left: nothing, a back button or a menu button. */
enum class TitleType { None, Back, Menu }
